/*
 * Checks that one real request records its timings and sizes both on its response and in the
 * statistics ReqRespPerfs gathers, over HTTP, over RMI, with XML serialization and through a
 * redirected path. One server is shared by the class. Each test calls measure, which initializes
 * the manager, logs in, clears the statistics, sends one Sleep request and compares the response's
 * figures with the totals. The AfterEach shutdown resets the manager so that the next measure can
 * initialize it again.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.mellano.uif.server.StandInServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The timings of real requests, on each response and in ReqRespPerfs: HTTP, RMI, XML, a redirect. */
@Timeout(30)
class PerfTest
{
	/**
	 * The sleep in milliseconds, so every elapsed time measured around the backend call must reach
	 * at least this value.
	 */
	private static final long SLEEP = 150;

	private static StandInServer s_Server;

	@BeforeAll
	static void start() throws Exception
	{
		// Server 0 gets RMI as well as HTTP, so overRmi can reach it; the value "on" only has to
		// be present.
		s_Server = StandIns.start(0, "rmi.port", "on");
	}

	@AfterAll
	static void stop()
	{
		s_Server.stop();
	}

	@AfterEach
	void shutdown()
	{
		// Without this shutdown the manager would still be initialized when the next test's
		// measure initializes it.
		RequestResponseMgr.shutdown();
	}

	private static void measure(int protocol, String url) throws Throwable
	{
		RequestResponseMgr.initialize(protocol, url);
		RequestResponseMgr.login("guest", "guest".toCharArray(), null);
		// Clearing after login leaves only the Sleep request in the totals checked below.
		ReqRespPerfs.clearPerfStats();

		ResponsePayloadVo resp = RequestResponseMgr.doRequest("demo", "Demo", "Sleep", StandIns.xdo("Millis", SLEEP))
				.getResponse();
		assertTrue(resp.getBackendElapsedTime() >= SLEEP, "backend " + resp.getBackendElapsedTime());
		assertTrue(resp.getServerElapsedTime() >= SLEEP, "server " + resp.getServerElapsedTime());
		assertTrue(resp.getClientElapsedTime() >= SLEEP, "client " + resp.getClientElapsedTime());
		assertTrue(resp.getRequestSize() > 0 && resp.getResponseSize() > 0);
		// Network time is only required not to be negative.
		assertTrue(resp.getProtocolElapsedTime() >= 0, "network " + resp.getProtocolElapsedTime());

		// getPerfStats(true) returns the totals and resets them, as the check on zero round trips
		// at the end shows.
		PerfStats ps = ReqRespPerfs.getPerfStats(true);
		assertEquals(1, ps.getTotalRoundTrips());
		assertEquals(1, ps.getTotalRequestItemCount());
		assertEquals(1, ps.getTotalResponseItemCount());
		assertEquals(resp.getRequestSize(), ps.getTotalRequestSize());
		assertEquals(resp.getResponseSize(), ps.getTotalResponseSize());
		// With a single round trip, each total equals that response's own figure.
		assertEquals(resp.getBackendElapsedTime(), ps.getTotalBackendElapsedTime());
		// the round trip is measured around the remote call
		assertTrue(ps.getTotalRequestElapsedTime() >= SLEEP, "round trip " + ps.getTotalRequestElapsedTime());
		assertTrue(ps.getTotalProtocolElapsedTime() >= 0, "network " + ps.getTotalProtocolElapsedTime());
		assertEquals(0, ReqRespPerfs.getPerfStats(false).getTotalRoundTrips());
	}

	@Test
	void overHttp() throws Throwable
	{
		measure(RequestResponseMgr.HTTP, s_Server.getUrl("http"));
	}

	@Test
	void overRmi() throws Throwable
	{
		measure(RequestResponseMgr.RMI, s_Server.getUrl("rmi"));
	}

	/** Directly and through a redirect. */
	@Test
	void overHttpInXml() throws Throwable
	{
		// Server 1 has ports one above server 0's, so both can run at once, and it serializes
		// payloads as XML.
		StandInServer xml = StandIns.start(1, "xml.serialize", "true");
		try
		{
			measure(RequestResponseMgr.HTTP, xml.getUrl("http"));
			// The manager must be shut down before measure initializes it again for the redirected
			// URL.
			RequestResponseMgr.shutdown();
			measure(RequestResponseMgr.HTTP, xml.getUrl("http") + "-old");
		}
		finally
		{
			RequestResponseMgr.shutdown();
			xml.stop();
		}
	}

	@Test
	void throughARedirect() throws Throwable
	{
		// the settings file marks /uif-old as moved to /uif
		measure(RequestResponseMgr.HTTP, s_Server.getUrl("http") + "-old");
	}
}
