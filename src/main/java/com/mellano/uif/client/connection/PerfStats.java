/*
 * Summarises a set of round trips. Sizes, item counts, total elapsed time and overlap count are
 * stored as passed, while four time totals are summed once from the round-trip list in the
 * constructor. The list itself is kept by reference, not copied.
 */
package com.mellano.uif.client.connection;

import java.util.List;

public class PerfStats
{
	long rqs = 0;
	long rps = 0;
	long rqc = 0;
	long rpc = 0;
	long et = 0;
	long bt = 0;
	long nt = 0;
	long cot = 0;
	long sot = 0;
	int trips = 0;
	List<Time> times;
	int numOverlaps;

	PerfStats(List<Time> roundTrips, long elapsedTime, long reqSize, long respSize,
			long reqItemCount, long respItemCount, int overlaps)
	{
		this.times = roundTrips;
		this.numOverlaps = overlaps;
		// roundTrips must be non-null, and the trip count is its size at construction, even if the
		// list changes later.
		this.trips = roundTrips.size();
		this.rqs = reqSize;
		this.rps = respSize;
		this.rqc = reqItemCount;
		this.rpc = respItemCount;
		this.et = elapsedTime;
		this.calculateElapsedTimes();
	}

	private void calculateElapsedTimes()
	{
		for (Time rt : times)
		{
			// For example, two round trips with backend times 3 and 5 give bt of 8; the other
			// three totals add up the same way.
			this.bt += rt.getBackendElapsedTime();
			this.nt += rt.getProtocolElapsedTime();
			this.cot += rt.getClientOverheadElapsedTime();
			this.sot += rt.getServerOverheadElapsedTime();
		}
	}

	public List<Time> getRoundTripTimes()
	{
		return this.times;
	}

	public int getOverlappingRequestCount()
	{
		return this.numOverlaps;
	}

	public int getTotalRoundTrips()
	{
		return this.trips;
	}

	public long getTotalRequestElapsedTime()
	{
		return this.et;
	}

	public long getTotalBackendElapsedTime()
	{
		return this.bt;
	}

	public long getTotalProtocolElapsedTime()
	{
		return this.nt;
	}

	public long getTotalClientOverheadElapsedTime()
	{
		return this.cot;
	}

	public long getTotalServerOverheadElapsedTime()
	{
		return this.sot;
	}

	public long getTotalRequestSize()
	{
		return this.rqs;
	}

	public long getTotalResponseSize()
	{
		return this.rps;
	}

	public long getTotalRequestItemCount()
	{
		return this.rqc;
	}

	public long getTotalResponseItemCount()
	{
		return this.rpc;
	}
}
