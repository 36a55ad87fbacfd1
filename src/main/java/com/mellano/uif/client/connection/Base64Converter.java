/*
 * Serializes a Serializable object with VoUtil and Base64-encodes the bytes to text, and decodes
 * such text back into an object. CalendarConverter uses it to carry a whole Calendar as a node
 * value.
 */
package com.mellano.uif.client.connection;

import mellano.core.util.VoUtil;

import com.mellano.uif.common.UifRuntimeException;
import com.thoughtworks.xstream.core.util.Base64Encoder;

import java.io.IOException;
import java.io.Serializable;

class Base64Converter
{
	public static String encodeToString(Object obj)
	{
		assert (Serializable.class.isInstance(obj));
		Serializable ser = (Serializable) obj;
		try
		{
			byte[] byteArr = VoUtil.serializeVo(ser);
			Base64Encoder enc = new Base64Encoder();
			return enc.encode(byteArr);
		}
		catch (IOException ioe)
		{
			// I/O failures during serialization are rethrown unchecked.
			throw new UifRuntimeException(ioe);
		}
	}

	public static Object decodeFromString(String str)
	{
		if (str == null)
		{
			// A null string yields a null object, with no exception.
			return null;
		}
		try
		{
			Base64Encoder enc = new Base64Encoder();
			byte[] byteArr = enc.decode(str);
			return VoUtil.deserializeVo(byteArr);
		}
		catch (Exception ex)
		{
			// Any decoding or deserialization failure is wrapped the same way.
			throw new UifRuntimeException(ex);
		}
	}
}
