package com.mellano.uif.client.connection;

import com.mellano.uif.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DynamicReqRespPerfs are the request/response performance statistics maintained for keeping track 
 * of the connection to the server.
 * They track the most recent F (default = 80) request/response pairs.
 * When new statistics are added after the limit (F) is reached, the oldest
 * is dropped.
 * 
 */
public class DynamicReqRespPerfs
{ 
	private ArrayList<Time> timesList = new ArrayList<Time>();
	private long m_reqSize = 0L;
	private long m_respSize = 0L;
	private long m_reqCnt = 0L;
	private long m_respCnt = 0L;
	private static int	MAX_TRACK_COUNT = 80;
			
	/**
	 * Gets protocol perfromance stats.
	 * @param clear if true the statistics are reset.
	 * @return PerfStats object.
	 */

	@SuppressWarnings("unchecked")
	public synchronized PerfStats getPerfStats(boolean clear)
	{
		List<Time> times = (List<Time>) this.timesList.clone();
		Collections.sort(times);
		
		Integer[] numOverlaps = { new Integer(0) };
		PerfStats p = new PerfStats(times, getTotalRoundTripTime(times, numOverlaps), m_reqSize, m_respSize, m_reqCnt, m_respCnt, numOverlaps[0]);
		
		if (clear) clearPerfStats();
		
		return p;
	}

	public synchronized void clearPerfStats()
	{
		this.timesList.clear();
		this.clearSizesAndCounts();
	}
	
	private synchronized void clearSizesAndCounts()
	{
		m_reqSize = 0L;
		m_respSize = 0L;
		m_reqCnt = 0L;
		m_respCnt = 0L;
	}

	synchronized void addRoundTrip(long start, long end, long st, long bt, long nt, long cot, int rqSize, int rpSize, long rqItemCnt, long rpItemCnt)
	{
		int c = this.timesList.size();
		if (c >= MAX_TRACK_COUNT)
		{
			/**
			 * This check could be done sparingly
			 */
			this.timesList.remove(0); 
		}
		
		this.timesList.add(new Time(start, end, st, bt, nt, cot, rqItemCnt, rpItemCnt));
		m_reqSize += rqSize;
		m_respSize+= rpSize;
		m_reqCnt += rqItemCnt;
		m_respCnt += rpItemCnt;
		
	}
 
	/**
	 * Sums the round trip times, merging overlapping round trips into one span.
	 */
	private static synchronized long getTotalRoundTripTime(List<Time> times, Integer[] numOverlaps)
	{
		int c = times.size();
		long st = 0L;
		long et = 0L;
		long tt = 0L;
		
		for (int i = 0; i < c; i++)
		{
			Time t1 = times.get(i);
			st = t1.stime;
			et = t1.etime;
			int first = i;

			for (int j = i + 1; j < c; j++)
			{
				Time t2 = times.get(j);
				if (t2.stime >= et) break;

				// t2 start time is before t1 end time => t1 and t2 overlap.
				i = j;
				if (t2.etime > et) et = t2.etime;
				// The first overlap of a group counts both round trips.
				if (j == first + 1) numOverlaps[0] = new Integer(numOverlaps[0].intValue() + 2);
				else numOverlaps[0] = new Integer(numOverlaps[0].intValue() + 1);
			}
			
			tt += Util.convertElapsedTimeToMillis(et - st);
		}

		return tt;
	}

	private static long toNano(long num)
	{
		if (num == 0L) return 1L;
		else return num * 1000 * 1000;
	}

	private void dumpStats(boolean clear)
	{
		PerfStats ps = getPerfStats(clear);
		
		System.out.println("Round trip time: " + ps.getTotalRequestElapsedTime());
		
		if (ps.getOverlappingRequestCount() > 0)
			System.out.println("Has " + ps.getOverlappingRequestCount() + " requests that overlap, so backend/network/overhead won't add up to round trip time.");
		else
			System.out.println("Has no requests that overlap");
		
		System.out.println("Backend time: " + ps.getTotalBackendElapsedTime());
		System.out.println("Network time: " + ps.getTotalProtocolElapsedTime());
		System.out.println("Overhead time: " + ps.getTotalClientOverheadElapsedTime() + " (client), " + ps.getTotalServerOverheadElapsedTime() + " (server)");
		System.out.println();
	}
	
	public static void main(String[] args)
	{

		DynamicReqRespPerfs perfs = new DynamicReqRespPerfs();

		perfs.addRoundTrip(toNano(10), toNano(30), 12, 9, 8, 9, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(15), toNano(25), 4, 1, 1, 8, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(20), toNano(40), 16, 9, 4, 7, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(50), toNano(60), 5, 3, 5, 6, 0, 0, 3, 0);
		perfs.dumpStats(true);

		perfs.addRoundTrip(toNano(10), toNano(80), 60, 50, 8, 5, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(20), toNano(30), 9, 7, 1, 4, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(30), toNano(40), 7, 6, 2, 3, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(5), toNano(90), 76, 70, 7, 2, 0, 0, 3, 0);
		perfs.dumpStats(true);

		perfs.addRoundTrip(toNano(10), toNano(20), 9, 4, 1, 1, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(20), toNano(30), 9, 7, 1, 0, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(30), toNano(40), 7, 6, 3, 0, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(40), toNano(50), 5, 3, 5, 1, 0, 0, 3, 0);
		perfs.dumpStats(true);

		perfs.addRoundTrip(toNano(0), toNano(0), 0, 0, 0, 2, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(0), toNano(10), 9, 7, 1, 3, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(11), toNano(21), 7, 6, 3, 4, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(32), toNano(42), 8, 6, 2, 5, 0, 0, 3, 0);
		perfs.addRoundTrip(toNano(43), toNano(53), 5, 3, 5, 6, 0, 0, 3, 0);
		perfs.dumpStats(true);
	}
}
