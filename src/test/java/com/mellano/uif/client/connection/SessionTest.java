/*
 * Tests the session's lifetime against a new server for each test: saving and restoring the
 * connection state, a ticket expiring on the server and then being renewed by a session listener
 * or cancelling the request, and the client logging itself out when idle. login starts the server
 * with the given setting overrides and logs in as admin; AfterEach shuts the manager down and
 * stops that server.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.RequestCancelledException;
import com.mellano.uif.server.StandInServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The session's life: restoring it, its ticket expiring on the server, the client's idle time-out. */
@Timeout(30)
class SessionTest
{
	private StandInServer m_Server;

	@AfterEach
	void stop()
	{
		RequestResponseMgr.shutdown();
		// Each test starts its own server in login, so it is stopped after every test rather than
		// once per class.
		m_Server.stop();
	}

	private void login(String... settings) throws Throwable
	{
		m_Server = StandIns.start(0, settings);
		RequestResponseMgr.initialize(RequestResponseMgr.HTTP, m_Server.getUrl("http"));
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
	}

	private static String echo(String word) throws Throwable
	{
		return (String) RequestResponseMgr.doRequest("demo", "Demo", "Echo", StandIns.xdo("Word", word))
				.getResponseItems()[0].getResponseData().getValue("Word");
	}

	@Test
	void restoreConnection() throws Throwable
	{
		login();
		String ticket = RequestResponseMgr.getTicket();
		String state = RequestResponseMgr.getConnectionStateAsString();
		// The state string is read before shutdown, and the connection is later rebuilt from that
		// string alone.
		RequestResponseMgr.shutdown(false);

		RequestResponseMgr.restoreConnection(state);
		// Restoring keeps the same ticket, and a request works afterwards without a new login.
		assertEquals(ticket, RequestResponseMgr.getTicket());
		assertEquals("restored", echo("restored"));
	}

	@Test
	void expiredTicketReachesTheSessionListener() throws Throwable
	{
		// With a ticket lifetime of 1 s, the 1.3 s sleep below lets the ticket expire before the
		// next request.
		login("ticket.lifetime.secs", "1");
		String ticket = RequestResponseMgr.getTicket();
		List<SessionEvent> events = new CopyOnWriteArrayList<SessionEvent>();
		RequestResponseMgr.registerSessionListener(e -> {
			events.add(e);
			try
			{
				// login throws a checked Throwable, so a failure is rethrown as an AssertionError
				// from inside the listener.
				RequestResponseMgr.login(e.getUserName(), "admin".toCharArray(), null);
			}
			catch (Throwable t)
			{
				throw new AssertionError(t);
			}
		});
		Thread.sleep(1300);
		// the deferred request goes through after the listener's login
		assertEquals("again", echo("again"));
		assertEquals(1, events.size());
		assertEquals("admin", events.get(0).getUserName());
		// The listener's login gives a new ticket.
		assertNotEquals(ticket, RequestResponseMgr.getTicket());
	}

	@Test
	void expiredTicketWithoutListenerCancels() throws Throwable
	{
		login("ticket.lifetime.secs", "1");
		Thread.sleep(1300);
		// With no listener to log in again, the request is cancelled.
		assertThrows(RequestCancelledException.class, () -> echo("lost"));
	}

	@Test
	void idleClientLogsItselfOut() throws Throwable
	{
		// An idle time-out of 1 s logs the client out; await polls for up to 5 s until the ticket
		// is gone.
		login("timeout.secs", "1");
		String ticket = RequestResponseMgr.getTicket();
		assertNotNull(ticket);
		assertTrue(StandIns.await(() -> RequestResponseMgr.getTicket() == null, 5000));
		// logged out on the stand-in too
		assertThrows(AuthenticationFailedException.class, () -> RequestResponseMgr.login("admin", ticket, null));

		// shutdown stops the idle-timeout thread of a new login
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
		// The wait of 900 ms is shorter than the 1 s idle time-out, so the timer is seen before it
		// can log the client out.
		assertTrue(StandIns.await(SessionTest::idleTimers, 900));
		RequestResponseMgr.shutdown();
		assertTrue(StandIns.await(() -> !idleTimers(), 2000));
	}

	/** Whether a thread of an unnamed scheduled executor (the idle-timeout one) is alive. */
	private static boolean idleTimers()
	{
		// Executor threads with default names start with "pool-", and a
		// ScheduledThreadPoolExecutor frame in a thread's stack marks a scheduled one.
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().startsWith("pool-")
				&& Arrays.toString(e.getValue()).contains("ScheduledThreadPoolExecutor"));
	}
}
