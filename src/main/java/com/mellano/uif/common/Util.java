/*
 * Moves bytes from input streams into arrays or other streams, links exceptions through their
 * cause chains, and converts elapsed times to milliseconds. Every method is static and the class
 * keeps no state between calls, so the methods can be called in any order.
 */
package com.mellano.uif.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util
{
	/**
	 * Collects the stream into separate chunks and joins them only at the end, so no single array
	 * is grown by copying on every read. An empty round marks the end of the stream and stops the
	 * loop.
	 */
	private static byte[] getBytes_(InputStream is)
		throws IOException
	{

		// Pick a reasonable initial size for the results
		// This will enable small streams to be proccessed w/o
		// going through the byte[][] shuffle
		final int MIN_BUFFER_SIZE = 1024;
		byte[][] buffer = new byte[MIN_BUFFER_SIZE][];
		int bufferIndex = 0;
		final int BUFFER_INC_SIZE = 1024;
		final int MAX_BUFFER_SIZE = (BUFFER_INC_SIZE * BUFFER_INC_SIZE);
		int bufferSize = 0;
		int i = 0;
		for(;;)
		{
			int offset = 0;
			int read = 0;
			// Each round's chunk is 1024 bytes larger than the last, capped at 1 MiB: rounds 0, 1
			// and 2 give 1024, 2048 and 3072 bytes.
			byte[] b = new byte[
				Math.min(
					(MIN_BUFFER_SIZE + (i * BUFFER_INC_SIZE)),
					MAX_BUFFER_SIZE
				)
			];
			for(;;)
			{
				if(offset + read >= b.length)
				{
					break;
				}
				read = is.read(b, offset, b.length - offset);
				if(read == -1)
				{
					break;
				}
				offset += read;
			}
			if(offset <= 0)
			{
				break;
			}
			bufferSize += offset;
			if(bufferIndex == buffer.length)
			{
				// When the chunk table is full, it is copied into a table with 1024 more slots.
				byte[][] copy = new byte[buffer.length + BUFFER_INC_SIZE][];
				System.arraycopy(
					buffer,
					0,
					copy,
					0,
					buffer.length
				);
				buffer = copy;
			}
			buffer[bufferIndex++] = b;
			i++;
		}
		byte[] bytes = new byte[bufferSize];
		int index = 0;
		for(int i_ = 0; i_ < (bufferIndex - 1); i_++)
		{
			byte[] b = buffer[i_];
			System.arraycopy(b, 0, bytes, index, b.length);
			index += b.length;
			bufferSize -= b.length;
		}
		// Earlier chunks are copied whole, and the last chunk contributes only the byte count
		// still left in bufferSize.
		if(bufferIndex > 0)
		{
			System.arraycopy(
				buffer[bufferIndex - 1],
				0,
				bytes,
				index,
				bufferSize
			);
		}
		return bytes;
	}

	public static byte[] getBytes(InputStream is) throws IOException
	{
		return getBytes(is, Integer.MAX_VALUE, false);
	}

	/**
	 * Buffers are 10240 bytes, or maxSize if that is smaller. Only the output side is closed, so
	 * the caller keeps ownership of the input stream.
	 */
	public static byte[] getBytes(InputStream is, int maxSize, boolean bAllOrNothing) throws IOException
	{
		ByteArrayOutputStream baos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			int size = 10240; // default size for buffer

			if (size > maxSize)
			{
				size = maxSize; // we are not interested in more, then size allowed
			}

			baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos, size);
			bis = new BufferedInputStream(is);
			byte buffer[] = new byte[size];
			int read = 0;
			int totalRead = 0;
			boolean bTruncated = false;
			while ((read = (bis.read(buffer))) != -1)
			{
				// On the read that would pass maxSize, only the bytes that fit are written. With
				// maxSize 15000, two full reads total 20480, so 4760 bytes of the second read are
				// kept.
				if (totalRead + read > maxSize)
				{
					bos.write(buffer, 0, maxSize - totalRead);
					bTruncated = true; // not all was read
					break;
				}
				else
				{
					bos.write(buffer, 0, read);
					totalRead += read;
				}
			}

			bos.flush();
			buffer = baos.toByteArray();

			// A truncated read returns an empty array only when bAllOrNothing is set. Otherwise
			// the first maxSize bytes are returned.
			if (bTruncated && bAllOrNothing) // valid only for truncated option
			{
				return new byte[0];	// rollback
			}

			return buffer;
		}
		finally
		{
			if (bos != null)
			{
				try
				{
					bos.close();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Neither stream is flushed or closed here; that is left to the caller.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException
	{
		int read = 0;
		int size = 10240; // default size for buffer
		BufferedInputStream bis = new BufferedInputStream(is);
		byte buffer[] = new byte[size];
		while ((read = (bis.read(buffer))) != -1)
		{
			os.write(buffer, 0, read);
		}
	}

	/**
	 * Sets bottom as the cause of the last exception in top's cause chain. A null bottom does
	 * nothing, and top must not be null.
	 */
	public static void appendException(Exception top, Exception bottom)
	{
		if (bottom == null)
			return;
		Throwable t = top;
		// Walk to the end of the cause chain.
		for (; t != null && t.getCause() != null; t = t.getCause());

		t.initCause(bottom);
	}

	public static long convertElapsedTimeToMillis(
		long elapsedTime
	) {
		// Divides by 1,000,000 and rounds half up: 2,500,000 becomes 3, and 2,499,999 becomes 2.
		return ((long) ((elapsedTime / 1000000.0) + 0.5));
	}

}
