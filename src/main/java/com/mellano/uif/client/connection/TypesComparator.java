package com.mellano.uif.client.connection;

import mellano.core.strings.LocalizableString;
import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.common.UifRuntimeException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Value equality for arrays, HashMaps and registered types, used where plain equals is not enough.
 */
class TypesComparator
{

	/**
	 * Check minimum conditions with given object that are preset before
	 *  executing the equals method.
	 *
	 * @param a - first object to check.
	 * @param b - second object to check.
	 * @return true if minimum conditions are valid; otherwise false.
	 */
	static boolean checkMinEquality(Object a, Object b)
	{
		// Two nulls never reach here from the callers, which test identity first.
		if ((a == null) || (b == null))
		{
			return false;
		}
		else
		{
			// Exact class match, so an instance of a subclass never equals an instance of its base
			// class.
			if (a.getClass() != b.getClass())
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Check equality of a and b.
	 *
	 * @param a - first object.
	 * @param b - second object.
	 * @return true if a and b are equal; otherwise false.
	 */
	static boolean checkEquality(Object a, Object b)
	{
		if (a == b)
		{
			return true; // same object and can be both null
		}

		if (!checkMinEquality(a, b))
		{
			return false;
		}

		boolean bRet = false;
		Class clazz = a.getClass();

		// Arrays of references are compared element by element, primitive arrays by content.
		if (clazz.isArray())
		{
			bRet = (a instanceof Object[]) ? checkIfArraysEqual((Object[]) a, (Object[]) b)
				: java.util.Objects.deepEquals(a, b);
		}
		else if (HashMap.class.equals(clazz))
		{
			bRet = checkIfHashMapsEqual((HashMap) a, (HashMap) b);
		}
		else
		{
			// Lookup order is the exact registration, then the derived-type cache, then a scan of
			// the registered types. A miss is not cached, so the scan repeats on every call for
			// that class.
			TypeInfo typeInfo = XStreamUtil.mapTypeToTypeInfo.get(clazz);

			if (typeInfo == null)
			{
				typeInfo = XStreamUtil.mapDerivedTypeToTypeInfo.get(clazz);

				if (typeInfo == null)
				{
					// find a registered base type and cache it for this class
					for (Class cls : XStreamUtil.mapTypeToTypeInfo.keySet())
					{
						// When several registered types are assignable, the winner depends on the
						// keySet iteration order.
						if (cls.isAssignableFrom(clazz))
						{
							typeInfo = XStreamUtil.mapTypeToTypeInfo.get(cls);
							XStreamUtil.mapDerivedTypeToTypeInfo.put(clazz, typeInfo);
							break;
						}
					}
				}
			}

			boolean bUseEquals = true;

			if (typeInfo != null)
			{
				// isSameAsMeth is called on a with b. chkIfEqualMeth is called statically with (a,
				// b). Both must return Boolean, and any failure is rethrown unchecked.
				if (typeInfo.isSameAsMeth != null)
				{
					try
					{
						bUseEquals = false;
						bRet = (Boolean) typeInfo.isSameAsMeth.invoke(a, b);
					}
					catch (Exception ex)
					{
						throw new UifRuntimeException(ex);
					}
				}
				else if (typeInfo.chkIfEqualMeth != null)
				{
					try
					{
						bUseEquals = false;
						bRet = (Boolean) typeInfo.chkIfEqualMeth.invoke(null, a, b);
					}
					catch (Exception ex)
					{
						throw new UifRuntimeException(ex);
					}
				}
			}

			if (bUseEquals)
			{
				if (clazz.getPackage().toString().startsWith("package mellano"))
				{
					System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx" +
						"\nCHECKING EQUALITY FOR " + clazz.getName() + " " +
						"\nxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
				}

				// Only a is normalised, so "a\tb" equals "a b" but "a b" does not equal "a\tb".
				if (a instanceof String)
				{
					// newlines and tabs in the first string are compared as spaces
					String sa = (String) a;

					if (sa.indexOf('\n') > -1)
					{
						sa = sa.replaceAll("\n", " ");
					}
					if (sa.indexOf('\t') > -1)
					{
						sa = sa.replaceAll("\t", " ");
					}

					bRet = sa.equals((String) b);
				}
				else
				{
					bRet = a.equals(b);
				}
			}
		}

		return bRet;
	}

	/**
	 * Checks equality of the two (possibly multi-dim) object arrays.
	 *
	 * @param a1 - first array to check.
	 * @param a2 - second array to check.
	 * @return true if a1 and a2 are equal otherwise false.
	 */
	private static boolean checkIfArraysEqual(Object[] a1, Object[] a2)
	{
		// must only be called when a1 and a2 are not null and of the same type

		// Check for length of the arrays
		int length = a1.length;
		if (a2.length != length)
		{
			return false;
		}

		// Check equality of array elements
		Class compType = a1.getClass().getComponentType();
		// Nested arrays recurse level by level through checkEquality, which also takes a null or
		// primitive row. Leaf elements go through checkEquality too.
		if ((compType.isArray()))
		{
			for (int i = 0; i < length; i++)
			{
				Object o1 = a1[i];
				Object o2 = a2[i];
				if (!checkEquality(o1, o2))
				{
					return false;
				}
			}

		}
		else
		{
			for (int i = 0; i < length; i++)
			{
				Object o1 = a1[i];
				Object o2 = a2[i];
				if (!(checkEquality(o1, o2)))
				{
					return false;
				}
			}

		}

		return true;
	}

	/**
	 * Checks fast equality of HashMap objects ignoring the same check of keys.
	 *
	 * @param h1 - first HashMap to check.
	 * @param h2 - second HashMap to check.
	 * @return true if h1 and h2 are equal otherwise false.
	 */
	public static boolean checkIfHashMapsEqual(HashMap h1, HashMap h2)
	{
		// After the sizes match, each value in h1 is compared with the value in h2 under the same
		// key.
		if (h1.size() != h2.size())
		{
			return false;
		}

		Iterator iter = h1.keySet().iterator();
		while (iter.hasNext())
		{
			Object key = iter.next();
			Object val1 = h1.get(key);
			Object val2 = h2.get(key);

			if (!(checkEquality(val1, val2)))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Compared only by their toString text.
	 */
	public static boolean checkIfEqual(LocalizableString lstr1, LocalizableString lstr2)
	{
		if (lstr1 == lstr2)
			return true; // same object and can be both null

		if (!checkMinEquality(lstr1, lstr2))
			return false;

		String strText1 = lstr1.toString();
		String strText2 = lstr2.toString();
		if (!strText1.equals(strText2))
			return false;
		return true;
	}

	public static boolean checkIfEqual(VoMetaData vom1, VoMetaData vom2)
	{
		if (vom1 == vom2)
			return true; // same object and can be both null

		if (!checkMinEquality(vom1, vom2))
			return false;

		// The type is compared with != before the remaining properties go through checkEquality.
		if (vom1.getType() != vom2.getType())
			return false;
		if (!(checkEquality(vom1.getName(), vom2.getName())))
			return false;
		if (!(checkEquality(vom1.getTableName(), vom2.getTableName())))
			return false;
		if (!(checkEquality(vom1.getBaseTableName(), vom2.getBaseTableName())))
			return false;
		if (!(checkEquality(vom1.getBackendId(), vom2.getBackendId())))
			return false;
		if (!(checkEquality(vom1.getVoClassName(), vom2.getVoClassName())))
			return false;
		if (!(checkEquality(vom1.getPrimaryKeys(), vom2.getPrimaryKeys())))
			return false;
		if (!(checkEquality(vom1.getFields(), vom2.getFields())))
			return false;
		return true;
	}

	public static boolean checkIfEqual(VoFieldDef fld1, VoFieldDef fld2)
	{
		if (fld1 == fld2)
			return true; // same object and can be both null

		if (!checkMinEquality(fld1, fld2))
			return false;

		// The cheap boolean flags are compared before the value fields.
		boolean res = (fld1.isChoice() == fld2.isChoice());
		if (!res)
			return false;
		res = fld1.isForeignKey() == fld2.isForeignKey();
		if (!res)
			return false;
		if (!(checkEquality(fld1.getName(), fld2.getName())))
			return false;
		if (!(checkEquality(fld1.getDataType(), fld2.getDataType())))
			return false;
		if (!(checkEquality(fld1.getMinimum(), (fld2.getMinimum()))))
			return false;
		if (!(checkEquality(fld1.getMaximum(), fld2.getMaximum())))
			return false;
		if (!(checkEquality(fld1.getDefaultVal(), fld2.getDefaultVal())))
			return false;
		if (!(checkEquality(fld1.getOrigTableName(), fld2.getOrigTableName())))
			return false;
		if (!(checkEquality(fld1.getOrigFieldName(), fld2.getOrigFieldName())))
			return false;
		if (!(checkEquality(fld1.getRelation(), fld2.getRelation())))
			return false;
		return true;
	}
}
