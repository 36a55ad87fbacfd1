package mellano.core.util;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds hash codes field by field: each call folds one value into the running hash.
 * <pre>
 * int hash = 23;
 * hash = HashCodeUtil.hash(hash, m_Name);
 * hash = HashCodeUtil.hash(hash, m_bFlag);
 * </pre>
 */
public final class HashCodeUtil
{
	private static final int ODD_PRIME = 37;

	private HashCodeUtil()
	{
	}

	public static int hash(int seed, boolean value)
	{
		return firstTerm(seed) + (value ? 1 : 0);
	}

	/**
	 * Null-safe. Arrays, primitive ones too, hash by content element by element, and a Map by its
	 * entries with array values by content, so objects compared with Arrays.equals hash alike.
	 * Anything else uses its own hashCode.
	 */
	public static int hash(int seed, Object value)
	{
		if (value == null)
		{
			return firstTerm(seed);
		}
		if (value.getClass().isArray())
		{
			int result = seed;
			int len = Array.getLength(value);
			for (int i = 0; i < len; i++)
			{
				result = hash(result, Array.get(value, i));
			}
			return result;
		}
		if (value instanceof Map)
		{
			int sum = 0;
			Iterator iter = ((Map) value).entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				sum += hash(0, entry.getKey()) ^ hash(0, entry.getValue());
			}
			return firstTerm(seed) + sum;
		}
		return firstTerm(seed) + value.hashCode();
	}

	private static int firstTerm(int seed)
	{
		return ODD_PRIME * seed;
	}
}
