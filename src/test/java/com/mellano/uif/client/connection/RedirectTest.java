/*
 * Checks how the HTTP client follows a chain of moved paths ending at /uif: a registered listener
 * is told each target and the running count, and a chain one step too long is refused. start turns
 * the chain into moved.<path> settings before starting one server shared by both tests. at builds
 * a connection to any hop, each test initializes the manager there, and the AfterEach shutdown
 * resets it.
 */
package com.mellano.uif.client.connection;

import static com.mellano.uif.client.connection.StandIns.call;
import static com.mellano.uif.client.connection.StandIns.xdo;
import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.server.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mellano.core.CoreRuntimeException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Paths the server marks as moved: /hop1 -> /hop2 -> ... -> /hop6 -> /uif. */
@Timeout(30)
class RedirectTest
{
	private static StandInServer s_Server;

	@BeforeAll
	static void start() throws Exception
	{
		// Key and value pairs "moved./hop1" to "/hop2" through "moved./hop6" to "/uif", passed to
		// StandIns.start as setting overrides.
		List<String> moved = new ArrayList<String>();
		for (int i = 1; i <= 6; i++)
			moved.addAll(List.of("moved./hop" + i, i < 6 ? "/hop" + (i + 1) : "/uif"));
		s_Server = StandIns.start(0, moved.toArray(new String[0]));
	}

	@AfterAll
	static void stop()
	{
		s_Server.stop();
	}

	@AfterEach
	void shutdown()
	{
		RequestResponseMgr.shutdown();
	}

	/** The URL of a moved path, "hop<n>": 7 - n redirects from /uif. */
	private static ConnectionVo at(String path)
	{
		String url = s_Server.getUrl("http");
		// Replaces the URL's last path segment, so a URL ending in "/uif" becomes one ending in
		// "/hop2".
		return ConnectionVo.buildHttpConnection(url.substring(0, url.lastIndexOf('/') + 1) + path, "",
				TransportMode.UNSECURED);
	}

	@Test
	void fiveRedirectsAreFollowedAndTheListenerIsToldTheirCount() throws Throwable
	{
		RequestResponseMgr.initialize(at("hop2"));
		List<Integer> counts = new CopyOnWriteArrayList<Integer>();
		List<String> locations = new CopyOnWriteArrayList<String>();
		RequestResponseMgr.registerHttpReqRedirectListener(new HttpReqRedirectListener(null)
		{
			public ReqRedirAction requestRedirected(String location, int redirects)
			{
				locations.add(location);
				counts.add(redirects);
				return ReqRedirAction.ALLOW_REDIRECT;
			}
		});
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
		// Starting at hop2 gives five redirects (hop3 to hop6, then /uif), and the count starts at
		// 1 for the first.
		assertEquals(List.of(1, 2, 3, 4, 5), counts);
		assertEquals(List.of("/hop3", "/hop4", "/hop5", "/hop6", "/uif"), locations);
		// more requests than the connection pool holds: each redirect gives its connection back
		for (int i = 0; i < 12; i++)
			assertEquals("R" + i, call("demo", "Demo", "Upper", xdo("Text", "r" + i)).getResponseData().getValue("Text"));
		// Thirteen requests, the login and twelve calls, each redirected five times, make 65
		// listener calls.
		assertEquals(13 * 5, counts.size());
	}

	@Test
	void theSixthRedirectIsRefused() throws Throwable
	{
		// hop1 needs six redirects, and the sixth is refused, so login fails with a message naming
		// it.
		RequestResponseMgr.initialize(at("hop1"));
		CoreRuntimeException e = assertThrows(CoreRuntimeException.class,
				() -> RequestResponseMgr.login("admin", "admin".toCharArray(), null));
		assertTrue(e.getMessage().contains("redirect 6"), e.getMessage());
	}
}
