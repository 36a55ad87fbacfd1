package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mellano.uif.common.NotYetInitializedException;
import com.mellano.uif.server.StandInServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Two DynamicRequestResponseMgr instances against two stand-ins at once. */
@Timeout(30)
class DynamicMgrTest
{
	/**
	 * Reads the Word value back from the first response item of the manager's own Echo request.
	 */
	private static String echo(DynamicRequestResponseMgr mgr, String word) throws Throwable
	{
		return (String) mgr.doRequest("demo", "Demo", "Echo", StandIns.xdo("Word", word)).getResponseItems()[0]
				.getResponseData().getValue("Word");
	}

	@Test
	void twoManagersTwoServers() throws Throwable
	{
		// two starts as null and is started inside the try, so finally can still stop one if
		// starting two throws.
		StandInServer one = StandIns.start(0), two = null;
		DynamicRequestResponseMgr m1 = new DynamicRequestResponseMgr(), m2 = new DynamicRequestResponseMgr();
		try
		{
			two = StandIns.start(1, "server.id", "second");
			m1.initialize(RequestResponseMgr.HTTP, one.getUrl("http"));
			m2.initialize(RequestResponseMgr.HTTP, two.getUrl("http"));
			m1.login("admin", "admin".toCharArray(), null);
			m2.login("guest", "guest".toCharArray(), null);
			assertNotEquals(m1.getTicket(), m2.getTicket());
			assertEquals("standin", m1.getLoginMap().get("ServerId"));
			assertEquals("admin", m1.getLoginMap().get("UserName"));
			assertEquals("second", m2.getLoginMap().get("ServerId"));
			assertEquals("guest", m2.getLoginMap().get("UserName"));

			// The counters are cleared after login so that only the echoes below count: 2 for m1
			// and 1 for m2.
			m1.getReqRespPerfs().clearPerfStats();
			m2.getReqRespPerfs().clearPerfStats();
			assertEquals("a", echo(m1, "a"));
			assertEquals("b", echo(m1, "b"));
			assertEquals("c", echo(m2, "c"));
			assertEquals(2, m1.getReqRespPerfs().getPerfStats(false).getTotalRoundTrips());
			assertEquals(1, m2.getReqRespPerfs().getPerfStats(false).getTotalRoundTrips());
			// Requests made through instances leave the static ReqRespPerfs statistics at zero.
			assertEquals(0, ReqRespPerfs.getPerfStats(false).getTotalRoundTrips());

			// one not initialized refuses, whatever the others (and the singleton) are
			RequestResponseMgr.initialize(RequestResponseMgr.HTTP, one.getUrl("http"));
			DynamicRequestResponseMgr m3 = new DynamicRequestResponseMgr();
			assertThrows(NotYetInitializedException.class, () -> m3.login("admin", "admin".toCharArray(), null));
			assertThrows(NotYetInitializedException.class, () -> m3.getConnectionState());
			assertThrows(NotYetInitializedException.class, () -> m3.doRequest("demo", "Demo", "Echo", null));

			// shut down, with or without its logout, it refuses a request
			m1.shutdown();
			// shutdown(false) skips the logout, yet the instance still refuses requests
			// afterwards.
			m2.shutdown(false);
			assertThrows(NotYetInitializedException.class, () -> m1.doRequest("demo", "Demo", "Echo", null));
			assertThrows(NotYetInitializedException.class, () -> m2.doRequest("demo", "Demo", "Echo", null));
		}
		finally
		{
			// The same shutdowns are repeated in finally to cover a failure before the ones in the
			// try.
			RequestResponseMgr.shutdown();
			m1.shutdown();
			m2.shutdown();
			one.stop();
			if (two != null)
				two.stop();
		}
	}
}
