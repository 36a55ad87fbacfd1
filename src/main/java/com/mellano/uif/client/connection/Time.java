package com.mellano.uif.client.connection;

import com.mellano.uif.common.Util;

/**
 * Statistics info pertaining to the measured times is accessible via this
 *   class.
 *
 */
public class Time
	implements Comparable<Time>
{
	//=====================================================================
	//
	//				DATA MEMBERS
	//
	//=====================================================================

	long stime;		// start time measurement
	long etime;		// end time measurement

	long server;	// duration of time passed on the server
	long backend;	// duration of time passed on the backend
	long network;	// duration of time passed over the network
	long clientOverhead;	// duration of time passed on the client

	long reqCnt;	// number of items being requested
	long respCnt;	// number of items returned as a response

	/**
	 * Arguments follow the field order: start, end, server, backend, network, client overhead,
	 * request count, response count.
	 */
	Time(
		long start,
		long end,
		long st,
		long bt,
		long nt,
		long cot,
		long rqCnt,
		long rpCnt
	)
	{
		stime = start;
		etime = end;
		server = st;
		backend = bt;
		network = nt;
		clientOverhead = cot;
		reqCnt = rqCnt;
		respCnt = rpCnt;
	}

	/**
	 * Orders by start time, then by end time; equal times compare as 0.
	 */
	public int compareTo(Time t)
	{
		if (stime < t.stime || (stime == t.stime && etime < t.etime))
		{
			return -1;
		}
		else if (stime == t.stime && etime == t.etime)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	/**
	 * @return Elapsed time of the request.
	 */
	public long getRequestElapsedTime()
	{
		// Only this duration is built from the raw start and end marks and converted. The other
		// getters return their stored values unchanged.
		return Util.convertElapsedTimeToMillis(etime - stime);
	}

	/**
	 * @return Elapsed time on the server side.
	 */
	public long getServerElapsedTime()
	{
		return server;
	}

	/**
	 * @return Elapsed time on the backend side.
	 */
	public long getBackendElapsedTime()
	{
		return backend;
	}

	/**
	 * @return Elapsed time of communication protocol.
	 */
	public long getProtocolElapsedTime()
	{
		return network;
	}

	/**
	 * @return Elapsed time in the client API.
	 */
	public long getClientOverheadElapsedTime()
	{
		return clientOverhead;
	}

	/**
	 * @return Elapsed time of the total server overhead.
	 */
	public long getServerOverheadElapsedTime()
	{
		// Derived value, for example server 120 and backend 90 give 30. It is negative when
		// backend exceeds server.
		return server - backend;
	}

	/**
	 * @return Total number of all requested items.
	 */
	public long getRequestItemCount()
	{
		return reqCnt;
	}

	/**
	 * @return Total number of all non partial fetched items.
	 */
	public long getResponseItemCount()
	{
		return respCnt;
	}
}
