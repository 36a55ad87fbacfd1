package com.mellano.uif.client.connection;

import com.mellano.uif.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class with static methods that gathers request/response performance data. It is used
 * by connections to track performance information of requests.
 *
 */

public class ReqRespPerfs {
	private static ArrayList<Time> timesList = new ArrayList<Time>();
	private static long m_reqSize = 0;
	private static long m_respSize = 0;
	private static long m_reqCnt = 0;
	private static long m_respCnt = 0;

	/**
	 * Returns statistics about the recorded requests/response data since the last call to {@link ReqRespPerfs#clearPerfStats()}.
	 * @param clear A boolean indicating whether to clear the recorded data after fetching the data.
	 * @return A {@link PerfStats} instance with statistics about the recorded requests
	 */
	public static synchronized PerfStats getPerfStats(boolean clear)
	{
		@SuppressWarnings("unchecked")
		List<Time> times = (List<Time>)timesList.clone();
		
		Collections.sort(times);
		
		Integer[] numOverlaps = { new Integer(0) };
		PerfStats p = new PerfStats(times, getTotalRoundTripTime(times, numOverlaps), 
									m_reqSize, m_respSize, m_reqCnt, m_respCnt, numOverlaps[0]);

		if (clear) clearPerfStats();
		return p;
	}
	
	/**
	 * Resets recorded performance data (including traffic size).
	 */
	public static synchronized void clearPerfStats()
	{
		timesList.clear();
		clearSizesAndCounts();
	}
	
	private static synchronized void clearSizesAndCounts()
	{
		m_reqSize = 0;
		m_respSize = 0;
		m_reqCnt = 0;					
		m_respCnt = 0;					
	}
	
	static synchronized void addRoundTrip(long start, long end, 
										  long st, long bt, long nt, long cot, 
										  int rqSize, int rpSize, 
										  long rqItemCnt, long rpItemCnt)
	{
		int c = timesList.size();
		
		if (c > 24)
		{
			timesList.remove(0);
		}

		timesList.add(new Time(start, end, st, bt, nt, cot, rqItemCnt, rpItemCnt));
		
		m_reqSize += rqSize; 
		m_respSize += rpSize;
		m_reqCnt += rqItemCnt;					
		m_respCnt += rpItemCnt;
	}
	
	private static synchronized long getTotalRoundTripTime(List<Time> times, Integer[] numOverlaps)
	{
		int c = times.size();
		
		long st = 0;
		long et = 0;
		long tt = 0;
		
		for (int i=0;i<c;++i)
		{
			Time t1 = times.get(i);
			st = t1.stime;
			et = t1.etime;
			int first = i;
			
			for (int j=i+1;j<c;++j)
			{
				Time t2 = times.get(j);
				
				if (t2.stime >= et) break;
				
				//at this point its possible that the start of the second roundtrip
				//happens to be within the first roundtrip.
				//so lets extend the etime to the latest 2nd time
				
				i = j;
				
				if (t2.etime > et) et = t2.etime;
				//the first overlap of a group counts both round trips
				if (j == first + 1)
				{
					numOverlaps[0] += 2;
				}
				else
				{
					numOverlaps[0]++;
				}
			}

			tt += Util.convertElapsedTimeToMillis(et - st);
		}

		return tt;
	}
	
	
	/**
	 * Test code ...
	 */
	private static long toNano(long num) { if (num == 0) return 1; return num*1000000; }
	
	private static void dumpStats(boolean clear)
	{
		PerfStats ps = getPerfStats(clear);
		System.out.println("Round trip time: " + ps.getTotalRequestElapsedTime());
		
		if (ps.getOverlappingRequestCount() > 0)
		{
			System.out.println("Has " + ps.getOverlappingRequestCount() + " requests that overlap, so backend/network/overhead won't add up to round trip time.");
		}
		else
		{
			System.out.println("Has no requests that overlap");
		}
		System.out.println("Backend time: " + ps.getTotalBackendElapsedTime());
		System.out.println("Network time: " + ps.getTotalProtocolElapsedTime());
		System.out.println("Overhead time: " + ps.getTotalClientOverheadElapsedTime() + " (client), " +  ps.getTotalServerOverheadElapsedTime()  + " (server)"); 
		System.out.println();
	}
	
	public static void main(String[] args)
	{
		addRoundTrip(toNano(10), toNano(30), 12, 9, 8, 9, 0, 0, 3, 0);
		addRoundTrip(toNano(15), toNano(25), 4, 1, 1, 8, 0, 0, 3, 0);
		addRoundTrip(toNano(20), toNano(40), 16, 9, 4, 7, 0, 0, 3, 0);
		addRoundTrip(toNano(50), toNano(60), 5, 3, 5, 6, 0, 0, 3, 0);
		
		dumpStats(true);
		
		//Overlap
		addRoundTrip(toNano(10), toNano(80), 60, 50, 8, 5, 0, 0, 3, 0);
		addRoundTrip(toNano(20), toNano(30), 9, 7, 1, 4, 0, 0, 3, 0);
		addRoundTrip(toNano(30), toNano(40), 7, 6, 2, 3, 0, 0, 3, 0);
		addRoundTrip(toNano(5), toNano(90), 76, 70, 7, 2, 0, 0, 3, 0);
		
		dumpStats(true);
				
		//No Overlap
		addRoundTrip(toNano(10), toNano(20), 9, 4, 1, 1, 0, 0, 3, 0);
		addRoundTrip(toNano(20), toNano(30), 9, 7, 1, 0, 0, 0, 3, 0);
		addRoundTrip(toNano(30), toNano(40), 7, 6, 3, 0, 0, 0, 3, 0);
		addRoundTrip(toNano(40), toNano(50), 5, 3, 5, 1, 0, 0, 3, 0);
		
		dumpStats(true);

		//Same start time
		addRoundTrip(toNano(0), toNano(0), 0, 0, 0, 2, 0, 0, 3, 0);
		addRoundTrip(toNano(0), toNano(10), 9, 7, 1, 3, 0, 0, 3, 0);
		addRoundTrip(toNano(11), toNano(21), 7, 6, 3, 4, 0, 0, 3, 0);
		addRoundTrip(toNano(32), toNano(42), 8, 6, 2, 5, 0, 0, 3, 0);
		addRoundTrip(toNano(43), toNano(53), 5, 3, 5, 6, 0, 0, 3, 0);
		
		dumpStats(true);
	}

}
