/*
 * Keeps the start and end times of recent round trips and running request and response byte totals
 * in static state, and hands them out as a PerfStats snapshot. addRoundTrip feeds the shared list
 * and totals. getPerfStats merges overlapping trips into one total elapsed time and can reset
 * everything. Every read or write of that state happens inside a method synchronized on the class.
 */
package com.mellano.uif.client.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class with static methods that gathers roundtrip performance data 
 * 
 *
 */

public class ReqRespPerfsOld {
	/**
	 * Kept in insertion order so that the eviction in addRoundTrip drops the oldest entry; sorting
	 * only ever happens on a copy.
	 */
	private static ArrayList<Time> timesList = new ArrayList<Time>();
	/**
	 * Both totals grow on every addRoundTrip since the last clear, so unlike the list they have no
	 * cap.
	 */
	private static long reqSize = 0;
	private static long respSize = 0;
	
	/**
	 * A class to hold roundtrip stats of server requests. 
	 */
	public static class PerfStats
	{
		long rqs = 0;
		long rps = 0;
		long et = 0;
		int trips = 0;
		
		/**
		 * Only getPerfStats builds these, so each instance holds the values as they were at that
		 * call.
		 */
		private PerfStats(int tr, long time, long rqSize, long rpSize)
		{
			trips = tr;
			rqs = rqSize;
			rps = rpSize;
			et = time;
		}
		
		public int getTotalRoundTrips() { return trips; }
		
		public long getTotalClientElapsedTime()
		{
			return et;
		}
		
		public long getTotalRequestSize()
		{
			return this.rqs;
		}

		public long getTotalResponseSize()
		{
			return this.rps;
		}
		
	}
	
	/**
	 * The trip count is capped by the list limit, while the sizes cover every trip; the optional
	 * clear runs under the same class lock.
	 */
	public static synchronized PerfStats getPerfStats(boolean clear)
	{
		PerfStats p = new PerfStats(timesList.size(), getTotalRoundTripTime(), reqSize, respSize);
		if (clear) clearPerfStats();
		return p;
	}
	
	public static synchronized void clearPerfStats()
	{
		timesList.clear();
		clearSizes();
	}
	
	private static synchronized void clearSizes()
	{
		reqSize = 0;
		respSize = 0;
	}
	
	private static class Time implements Comparable<Time>
	{
		long stime = 0;
		long etime = 0;
		
		Time(long st, long et)
		{
			this.stime = st;
			this.etime = et;
		}
		
		/**
		 * Orders by start time only and never returns 0, so trips with equal start times come out
		 * in no fixed order; the merge gives the same total either way.
		 */
		@Override
		public int compareTo(Time other)
		{
			Time t = other;
			
			return stime < t.stime ? -1 : 1; 
		}
	}
	
	static synchronized void addRoundTrip(long st, long et, int rqSize, int rpSize)
	{
		int c = timesList.size();
		
		// At 26 entries one is removed before the add, so the list never holds more than 26.
		if (c > 25)
		{
			timesList.remove(0);
		}

		timesList.add(new Time(st, et));
		reqSize += rqSize;
		respSize += rpSize;
	}
	
	private static synchronized long getTotalRoundTripTime()
	{
		int c = timesList.size();
		
		// Sorting a clone leaves the stored list in insertion order for eviction.
		@SuppressWarnings("unchecked")
		List<Time> times = (List<Time>)timesList.clone();
		
		Collections.sort(times);
		
		long st = 0;
		long et = 0;
		long tt = 0;
		
		for (int i=0;i<c;++i)
		{
			Time t1 = times.get(i);
			st = t1.stime;
			et = t1.etime;

			for (int j=i+1;j<c;++j)
			{
				Time t2 = times.get(j);
				
				// Uses > rather than >=, so a trip that starts exactly when the span ends joins
				// it: 10-20 and 20-30 merge into one span of 20.
				if (t2.stime > et) break;
				
				//at this point its possible that the start of the second roundtrip is within the first roundtrip
				//so lets extend the etime to the latest 2nd time
				
				i = j;
				
				// Only a later end grows the span; a trip nested inside it, such as 20-30 within
				// 10-80, adds nothing.
				if (t2.etime > et) et = t2.etime;
			}
			
			// Adds in whatever units were passed to addRoundTrip. For 10-30, 15-25, 20-40 and
			// 50-60 the spans are 10-40 and 50-60, giving 40.
			tt += (et - st);
		}
		
		return tt;
	}
	
	/**
	 * Expected printed totals are 40, 85, 40 and 40.
	 */
	public static void main(String[] args)
	{
		addRoundTrip(10, 30, 0, 0);
		addRoundTrip(15, 25, 0, 0);
		addRoundTrip(20, 40, 0, 0);
		addRoundTrip(50, 60, 0, 0);
		
		System.out.println(getTotalRoundTripTime());
		clearPerfStats();
		
		//overlap
		addRoundTrip(10, 80, 0, 0);
		addRoundTrip(20, 30, 0, 0);
		addRoundTrip(30, 40, 0, 0);
		addRoundTrip(5, 90, 0, 0);
				
		System.out.println(getTotalRoundTripTime());
		clearPerfStats();
				
		//adjacent, no gaps
		addRoundTrip(10, 20, 0, 0);
		addRoundTrip(20, 30, 0, 0);
		addRoundTrip(30, 40, 0, 0);
		addRoundTrip(40, 50, 0, 0);
		
		System.out.println(getTotalRoundTripTime());
		clearPerfStats();

		//start overlap
		addRoundTrip(0, 0, 0, 0);
		addRoundTrip(0, 10, 0, 0);
		addRoundTrip(11, 21, 0, 0);
		addRoundTrip(32, 42, 0, 0);
		addRoundTrip(43, 53, 0, 0);
		
		System.out.println(getTotalRoundTripTime());
	}
}
