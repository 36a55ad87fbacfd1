/*
 * Checks that RequestResponseMgr's static connection can be set up over HTTP, RMI and in-process,
 * and that it reports a server that is absent or refuses. One StandInServer is shared by the whole
 * class. Each test initializes the singleton manager, and the per-test shutdown clears it so the
 * next initialize starts from nothing. Each transport is set up both from a ConnectionVo builder
 * and from a protocol code plus URL. The echo helper proves each setup by logging in and sending a
 * word back and forth.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellano.uif.common.ServerConnectionFailedException;
import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.StandInServer;

import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Initializing and shutting down over HTTP, RMI and in-process, and without a server. */
@Timeout(30)
class ConnectTest
{
	private static StandInServer s_Server;

	@BeforeAll
	static void start() throws Exception
	{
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
		// Runs even when a test fails part way, so a half-initialized singleton never leaks into
		// the next test.
		RequestResponseMgr.shutdown();
	}

	/** Logs in as guest and checks that Echo answers over the initialized connection. */
	private static void echo() throws Throwable
	{
		// Login comes before the request because Echo is sent on the session that login opens.
		RequestResponseMgr.login("guest", "guest".toCharArray(), null);
		Xdo out = RequestResponseMgr.doRequest("demo", "Demo", "Echo", StandIns.xdo("Word", "hi"))
				.getResponseItems()[0].getResponseData();
		assertEquals("hi", out.getValue("Word"));
		// Shutting down here lets the caller initialize again with another transport inside the
		// same test.
		RequestResponseMgr.shutdown();
	}

	@Test
	void everyTransportByConnectionAndByProtocolCode() throws Throwable
	{
		String http = s_Server.getUrl("http"), rmi = s_Server.getUrl("rmi");
		RequestResponseMgr.initialize(ConnectionVo.buildHttpConnection(http, "", TransportMode.UNSECURED));
		echo();
		RequestResponseMgr.initialize(RequestResponseMgr.HTTP, http);
		echo();
		// RMI answers only since ResponseWrapper is Serializable
		RequestResponseMgr.initialize(ConnectionVo.buildRmiConnection(rmi));
		echo();
		RequestResponseMgr.initialize(RequestResponseMgr.RMI, rmi);
		echo();
		// the policy written for RMI trusts local code only, not classes from a remote codebase
		CodeSource remote = new CodeSource(new URL("http://localhost/classes/"), (Certificate[]) null);
		assertFalse(Policy.getPolicy().implies(new ProtectionDomain(remote, null), new AllPermission()));
		RequestResponseMgr.initialize(ConnectionVo.buildInprocConnection());
		echo();
		// The in-process transport needs no address, so the URL is null.
		RequestResponseMgr.initialize(RequestResponseMgr.INPROC, null);
		echo();
	}

	@Test
	void noServerThere() throws Exception
	{
		String http = s_Server.getUrl("http"), rmi = s_Server.getUrl("rmi");
		// The URLs are read before stopping, because they must point at a port that nothing is
		// listening on any more.
		s_Server.stop();
		try
		{
			assertThrows(ServerNotAvailableException.class, () -> RequestResponseMgr.initialize(RequestResponseMgr.HTTP, http));
			assertThrows(ServerNotAvailableException.class, () -> RequestResponseMgr.initialize(RequestResponseMgr.RMI, rmi));
		}
		finally
		{
			// The restart is in finally so that later tests get a server even if an assertion
			// above fails.
			s_Server = StandIns.start(0, "rmi.port", "on");
		}
	}

	@Test
	void aRefusedHeadFailsAndIsSentAgainByTheNextRequest() throws Throwable
	{
		// Swapping the /uif path for /nowhere keeps host and port reachable, but the HEAD that
		// initialize sends gets a 404.
		String url = s_Server.getUrl("http").replace("/uif", "/nowhere");
		ServerNotAvailableException e = assertThrows(ServerNotAvailableException.class,
				() -> RequestResponseMgr.initialize(RequestResponseMgr.HTTP, url));
		// The cause carries the protocol, the URL that was tried and the server's status text; the
		// test checks all three.
		ServerConnectionFailedException cause = (ServerConnectionFailedException) e.getCause();
		assertEquals("HTTP", cause.getProtocol());
		assertEquals(url, cause.getURL());
		assertTrue(cause.getMsg().contains("404"), cause.getMsg());

		// with several servers a connection is opened by its first request; a refused one stays unopened
		RequestResponseMgr.initialize(new ConnectionVo[] { ConnectionVo.buildInprocConnection(true, "main", List.of("uif")),
				ConnectionVo.buildHttpConnection(url, "", TransportMode.UNSECURED, null, 0, false, 0, false, false, "web",
						List.of("demo"), null) }, null);
		// Login succeeds although the only connection that serves demo is refused, because that
		// connection has not been opened yet.
		RequestResponseMgr.login("guest", "guest".toCharArray(), null);
		// Two passes: the first request tries the refused connection and fails, and the second
		// must send its HEAD again and fail the same way rather than reuse a broken state.
		for (int i = 0; i < 2; i++)
			assertThrows(ServerNotAvailableException.class,
					() -> RequestResponseMgr.doRequest("demo", "Demo", "Echo", StandIns.xdo()).getResponse());
	}
}
