/*
 * Serializes an ArrayList and a Date with the standard ObjectOutputStream, then reads them back
 * through LookAheadObjectInputStream with a black list of regular expressions over class names.
 * The list is expected to come back equal, and the Date to be refused with InvalidClassException.
 */
package com.mellano.uif.common.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LookAheadObjectInputStreamTest
{
	@Test
	void refusesBlacklistedClassesAndReadsTheOthers() throws Exception
	{
		ArrayList<Object> list = new ArrayList<Object>();
		list.add("text");
		byte[] listBytes = serialize(list);
		byte[] dateBytes = serialize(new Date(5));
		// The pattern is anchored and its dots escaped, so it matches only the exact name
		// java.util.Date; ArrayList and String do not match.
		String[] blackList = { "^java\\.util\\.Date$" };

		assertEquals(list, new LookAheadObjectInputStream(new ByteArrayInputStream(listBytes), blackList).readObject());
		InvalidClassException e = assertThrows(InvalidClassException.class,
			() -> new LookAheadObjectInputStream(new ByteArrayInputStream(dateBytes), blackList).readObject());
		assertEquals("The Deserialization of object of class 'java.util.Date' is blocked because of security concerns", e.getMessage());
	}

	private static byte[] serialize(Object obj) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		// Closing the stream flushes it, so toByteArray returns the whole serialized object.
		oos.close();
		return bos.toByteArray();
	}
}
