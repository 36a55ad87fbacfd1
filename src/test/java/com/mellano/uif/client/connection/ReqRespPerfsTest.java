/*
 * Checks how ReqRespPerfs counts overlapping requests and sums elapsed time, the same overlap
 * count in DynamicReqRespPerfs, that Time compares equal round trips as 0, and what the main
 * methods of three statistics classes print.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ReqRespPerfsTest
{
	/**
	 * Nanoseconds per millisecond: round-trip start and end times go in as nanoseconds, and totals
	 * come back in milliseconds.
	 */
	private static final long MS = 1000000L;

	@Test
	void twoSeparateOverlappingPairsCountFourRequests()
	{
		ReqRespPerfs.clearPerfStats();
		// The spans 10 to 30 and 20 to 40 ms overlap, as do 50 to 70 and 60 to 80, so all four
		// requests count as overlapping.
		ReqRespPerfs.addRoundTrip(10 * MS, 30 * MS, 0, 0, 0, 0, 0, 0, 1, 1);
		ReqRespPerfs.addRoundTrip(20 * MS, 40 * MS, 0, 0, 0, 0, 0, 0, 1, 1);
		ReqRespPerfs.addRoundTrip(50 * MS, 70 * MS, 0, 0, 0, 0, 0, 0, 1, 1);
		ReqRespPerfs.addRoundTrip(60 * MS, 80 * MS, 0, 0, 0, 0, 0, 0, 1, 1);
		PerfStats ps = ReqRespPerfs.getPerfStats(true);
		assertEquals(4, ps.getOverlappingRequestCount());
		// Overlapping spans are merged: 10 to 40 gives 30 ms and 50 to 80 gives 30 ms, so the
		// total is 60 and not the sum of 80.
		assertEquals(60, ps.getTotalRequestElapsedTime());

		DynamicReqRespPerfs perfs = new DynamicReqRespPerfs();
		perfs.addRoundTrip(10 * MS, 30 * MS, 0, 0, 0, 0, 0, 0, 1, 1);
		perfs.addRoundTrip(20 * MS, 40 * MS, 0, 0, 0, 0, 0, 0, 1, 1);
		perfs.addRoundTrip(50 * MS, 70 * MS, 0, 0, 0, 0, 0, 0, 1, 1);
		perfs.addRoundTrip(60 * MS, 80 * MS, 0, 0, 0, 0, 0, 0, 1, 1);
		assertEquals(4, perfs.getPerfStats(true).getOverlappingRequestCount());

		// the sort order is a total order: equal round trips compare as 0, each way
		Time a = new Time(10 * MS, 30 * MS, 0, 0, 0, 0, 1, 1), b = new Time(10 * MS, 30 * MS, 0, 0, 0, 0, 1, 1);
		assertEquals(0, a.compareTo(b));
		assertEquals(0, b.compareTo(a));
	}

	@Test
	void theMainsPrintTheirStatistics()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The main methods print to System.out, so their output is captured here, and the finally
		// block restores System.out even if one of them throws.
		System.setOut(new PrintStream(buf, true));
		try
		{
			ReqRespPerfs.main(new String[0]);
			DynamicReqRespPerfs.main(new String[0]);
			ReqRespPerfsOld.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String text = buf.toString();
		assertTrue(text.contains("Has 4 requests that overlap"), text);
		assertTrue(text.contains("Has no requests that overlap"), text);
		String nl = System.lineSeparator();
		assertTrue(text.endsWith("40" + nl + "85" + nl + "40" + nl + "40" + nl), text);
	}
}
