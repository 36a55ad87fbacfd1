package mellano.core.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Type tests for simple values: primitives, their wrappers, String, the Big* numbers and Date.
 */
public final class ConvertType
{
	/** Result of canConvert: the value already fits the target, up to boxing. */
	private static final int CONVERT_EXACT = 100;
	/** Result of canConvert: the value fits a primitive target by a widening conversion. */
	private static final int CONVERT_WIDENING = 1;
	/** Result of canConvert: no conversion. */
	private static final int CONVERT_NONE = 0;

	private static final Map<String, Class> s_mapPrimitives = new HashMap<String, Class>();
	private static final Map<Class, Class> s_mapWrapper2Primitive = new HashMap<Class, Class>();
	/** For each primitive, the primitives it widens to (JLS 5.1.2). */
	private static final Map<Class, Class[]> s_mapWidening = new HashMap<Class, Class[]>();

	static
	{
		Class[] prims = { boolean.class, char.class, byte.class, short.class, int.class, long.class,
				float.class, double.class };
		Class[] wrappers = { Boolean.class, Character.class, Byte.class, Short.class, Integer.class,
				Long.class, Float.class, Double.class };
		for (int i = 0; i < prims.length; i++)
		{
			s_mapPrimitives.put(prims[i].getName(), prims[i]);
			s_mapWrapper2Primitive.put(wrappers[i], prims[i]);
		}
		s_mapWidening.put(byte.class, new Class[] { short.class, int.class, long.class, float.class, double.class });
		s_mapWidening.put(short.class, new Class[] { int.class, long.class, float.class, double.class });
		s_mapWidening.put(char.class, new Class[] { int.class, long.class, float.class, double.class });
		s_mapWidening.put(int.class, new Class[] { long.class, float.class, double.class });
		s_mapWidening.put(long.class, new Class[] { float.class, double.class });
		s_mapWidening.put(float.class, new Class[] { double.class });
	}

	private ConvertType()
	{
	}

	/**
	 * True for primitives, their wrappers, String, BigDecimal, BigInteger and java.util.Date.
	 */
	public static boolean isSimpleType(Class cls)
	{
		if (cls == null)
		{
			return false;
		}
		return cls.isPrimitive() || s_mapWrapper2Primitive.containsKey(cls) || cls == String.class
				|| cls == BigDecimal.class || cls == BigInteger.class || cls == Date.class;
	}

	/**
	 * True for the name of a primitive type, such as "int" or "boolean".
	 */
	public static boolean isPrimitiveType(String typeName)
	{
		return s_mapPrimitives.containsKey(typeName);
	}

	/**
	 * The primitive class of that name (int.class for "int"), or null for any other name.
	 */
	public static Class getClassFromNameForPrimitiveTypes(String typeName)
	{
		return s_mapPrimitives.get(typeName);
	}

	/**
	 * Whether a src value can stand where dst is expected without being changed: CONVERT_EXACT
	 * when dst is src, a supertype of it, or its primitive/wrapper counterpart; CONVERT_WIDENING
	 * when dst is a primitive that src's primitive widens to (reflective calls and Array.set do
	 * that widening); CONVERT_NONE otherwise.
	 */
	public static int canConvert(Class src, Class dst)
	{
		if (dst.isAssignableFrom(src))
		{
			return CONVERT_EXACT;
		}
		Class srcPrim = src.isPrimitive() ? src : s_mapWrapper2Primitive.get(src);
		Class dstPrim = dst.isPrimitive() ? dst : s_mapWrapper2Primitive.get(dst);
		if (srcPrim == null || dstPrim == null)
		{
			return CONVERT_NONE;
		}
		if (srcPrim == dstPrim)
		{
			return CONVERT_EXACT;
		}
		Class[] widened = s_mapWidening.get(srcPrim);
		if (dst.isPrimitive() && widened != null)
		{
			for (int i = 0; i < widened.length; i++)
			{
				if (widened[i] == dst)
				{
					return CONVERT_WIDENING;
				}
			}
		}
		return CONVERT_NONE;
	}
}
