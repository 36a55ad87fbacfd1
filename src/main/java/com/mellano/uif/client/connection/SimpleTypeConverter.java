/*
 * Converts values of twenty simple types (primitives, their wrappers, String, BigInteger,
 * BigDecimal and Date) to and from text, matching the class by identity against the types
 * registered in XStreamUtil. canConvert, toString and fromString test the same twenty types.
 * toString can prefix the text with the type's alias and a colon, and fromString with a null type
 * reads that alias back through XStreamUtil.mapAliasToType. The output of toString(val, true) is
 * therefore the input that fromString(str, null) expects.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.UifRuntimeException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class SimpleTypeConverter
{
	/**
	 * Uses reference equality on Class objects, so a subclass of a listed type is rejected unless
	 * it is itself registered.
	 */
	public static boolean canConvert(Class pType)
	{
		if (pType == XStreamUtil.charType.type || pType == XStreamUtil.booleanType.type ||
			pType == XStreamUtil.byteType.type || pType == XStreamUtil.shortType.type ||
			pType == XStreamUtil.intType.type || pType == XStreamUtil.longType.type ||
			pType == XStreamUtil.floatType.type || pType == XStreamUtil.doubleType.type ||
			pType == XStreamUtil.StringType.type ||
			pType == XStreamUtil.CharacterType.type || pType == XStreamUtil.ByteType.type ||
			pType == XStreamUtil.BooleanType.type || pType == XStreamUtil.ShortType.type ||
			pType == XStreamUtil.IntegerType.type || pType == XStreamUtil.LongType.type ||
			pType == XStreamUtil.FloatType.type || pType == XStreamUtil.DoubleType.type ||
			pType == XStreamUtil.BigIntType.type || pType == XStreamUtil.BigDecType.type ||
			pType == XStreamUtil.DateType.type
		)
		{
			return true;
		}

		return false;
	}

	/**
	 * When pObjForm is true the result is "alias:text", for example an Integer 42 gives its alias,
	 * a colon, then "42". A value whose class matches no branch yields null rather than an
	 * exception.
	 */
	public static String toString(Object val, boolean pObjForm)
	{
		String ret = null;

		// A null val throws NullPointerException here, before any branch is tested.
		Class type = val.getClass();

		if (type == XStreamUtil.charType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.charType.alias + ":" + (Character) val;
			}
			else
			{
				ret = "" + (Character) val;
			}
		}
		else if (type == XStreamUtil.booleanType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.booleanType.alias + ":" + (Boolean) val;
			}
			else
			{
				ret = "" + (Boolean) val;
			}
		}
		else if (type == XStreamUtil.byteType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.byteType.alias + ":" + (Byte) val;
			}
			else
			{
				ret = "" + (Byte) val;
			}
		}
		else if (type == XStreamUtil.shortType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.shortType.alias + ":" + (Short) val;
			}
			else
			{
				ret = "" + (Short) val;
			}
		}
		else if (type == XStreamUtil.intType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.intType.alias + ":" + (Integer) val;
			}
			else
			{
				ret = "" + (Integer) val;
			}
		}
		else if (type == XStreamUtil.longType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.longType.alias + ":" + (Long) val;
			}
			else
			{
				ret = "" + (Long) val;
			}
		}
		else if (type == XStreamUtil.floatType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.floatType.alias + ":" + (Float) val;
			}
			else
			{
				ret = "" + (Float) val;
			}
		}
		else if (type == XStreamUtil.doubleType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.doubleType.alias + ":" + (Double) val;
			}
			else
			{
				ret = "" + (Double) val;
			}
		}
		else if (type == XStreamUtil.StringType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.StringType.alias + ":" + (String) val;
			}
			else
			{
				ret = (String) val;
			}
		}
		else if (type == XStreamUtil.CharacterType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.CharacterType.alias + ":" + ((Character) val).toString();
			}
			else
			{
				ret = ((Character) val).toString();
			}
		}
		else if (type == XStreamUtil.ByteType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.ByteType.alias + ":" + ((Byte) val).toString();
			}
			else
			{
				ret = ((Byte) val).toString();
			}
		}
		else if (type == XStreamUtil.BooleanType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.BooleanType.alias + ":" + ((Boolean) val).toString();
			}
			else
			{
				ret = ((Boolean) val).toString();
			}
		}
		else if (type == XStreamUtil.ShortType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.ShortType.alias + ":" + ((Short) val).toString();
			}
			else
			{
				ret = ((Short) val).toString();
			}
		}
		else if (type == XStreamUtil.IntegerType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.IntegerType.alias + ":" + ((Integer) val).toString();
			}
			else
			{
				ret = ((Integer) val).toString();
			}
		}
		else if (type == XStreamUtil.LongType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.LongType.alias + ":" + ((Long) val).toString();
			}
			else
			{
				ret = ((Long) val).toString();
			}
		}
		else if (type == XStreamUtil.FloatType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.FloatType.alias + ":" + ((Float) val).toString();
			}
			else
			{
				ret = ((Float) val).toString();
			}
		}
		else if (type == XStreamUtil.DoubleType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.DoubleType.alias + ":" + ((Double) val).toString();
			}
			else
			{
				ret = ((Double) val).toString();
			}
		}
		else if (type == XStreamUtil.BigIntType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.BigIntType.alias + ":" + ((BigInteger) val).toString();
			}
			else
			{
				ret = ((BigInteger) val).toString();
			}
		}
		else if (type == XStreamUtil.BigDecType.type)
		{
			if (pObjForm)
			{
				ret = XStreamUtil.BigDecType.alias + ":" + ((BigDecimal) val).toString();
			}
			else
			{
				ret = ((BigDecimal) val).toString();
			}
		}
		else if (type == XStreamUtil.DateType.type)
		{
			// The zone letter in the pattern lets fromString parse the text back to the same
			// instant. A new formatter is built on every call because SimpleDateFormat keeps
			// mutable state and must not be shared between threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS z");
			if (pObjForm)
			{
				// Dates take their prefix from DateAlias rather than from DateType.alias.
				ret = XStreamUtil.DateAlias + ":" + sdf.format((Date) val);
			}
			else
			{
				ret = sdf.format((Date) val);
			}
		}

		return ret;
	}

	/**
	 * A non-null type is used as given, and str must then carry no alias prefix.
	 */
	public static Object fromString(String str, Class type)
	{
		if (type == null)
		{
			// Only the first colon splits the text, so colons in the value survive: "alias:12:30"
			// gives the alias "alias" and the value "12:30". Text with no colon makes substring(0,
			// -1) throw StringIndexOutOfBoundsException.
			int idx = str.indexOf(':');
			String alias = str.substring(0, idx);
			// An alias that is not in the map leaves type null, so no branch matches and null is
			// returned.
			type = XStreamUtil.mapAliasToType.get(alias);
			str = str.substring(idx + 1);
		}

		Object ret = null;

		if (type == XStreamUtil.charType.type)
		{
			// Only the first character is kept, and an empty string throws
			// StringIndexOutOfBoundsException.
			ret = str.charAt(0);
		}
		else if (type == XStreamUtil.booleanType.type)
		{
			// Any text other than "true", in any letter case, gives false and never fails.
			ret = Boolean.parseBoolean(str);
		}
		else if (type == XStreamUtil.byteType.type)
		{
			// Malformed or out-of-range numbers throw NumberFormatException from these parse and
			// valueOf calls.
			ret = Byte.parseByte(str);
		}
		else if (type == XStreamUtil.shortType.type)
		{
			ret = Short.parseShort(str);
		}
		else if (type == XStreamUtil.intType.type)
		{
			ret = Integer.parseInt(str);
		}
		else if (type == XStreamUtil.longType.type)
		{
			ret = Long.parseLong(str);
		}
		else if (type == XStreamUtil.floatType.type)
		{
			ret = Float.parseFloat(str);
		}
		else if (type == XStreamUtil.doubleType.type)
		{
			ret = Double.parseDouble(str);
		}
		else if (type == XStreamUtil.StringType.type)
		{
			ret = str;
		}
		else if (type == XStreamUtil.CharacterType.type)
		{
			ret = str.charAt(0);
		}
		else if (type == XStreamUtil.ByteType.type)
		{
			ret = Byte.valueOf(str);
		}
		else if (type == XStreamUtil.BooleanType.type)
		{
			ret = Boolean.valueOf(str);
		}
		else if (type == XStreamUtil.ShortType.type)
		{
			ret = Short.valueOf(str);
		}
		else if (type == XStreamUtil.IntegerType.type)
		{
			ret = Integer.valueOf(str);
		}
		else if (type == XStreamUtil.LongType.type)
		{
			ret = Long.valueOf(str);
		}
		else if (type == XStreamUtil.FloatType.type)
		{
			ret = Float.valueOf(str);
		}
		else if (type == XStreamUtil.DoubleType.type)
		{
			ret = Double.valueOf(str);
		}
		else if (type == XStreamUtil.BigIntType.type)
		{
			ret = new BigInteger(str);
		}
		else if (type == XStreamUtil.BigDecType.type)
		{
			ret = new BigDecimal(str);
		}
		else if (type == XStreamUtil.DateType.type)
		{
			// Must use the same pattern as toString, or text written there cannot be parsed here.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS z");
			try
			{
				ret = sdf.parse(str);
			}
			catch (ParseException pe)
			{
				// The checked ParseException is wrapped so that callers do not have to declare it.
				throw new UifRuntimeException(pe);
			}
		}

		return ret;
	}
}
