package com.mellano.uif.client.connection;

import static com.mellano.uif.client.connection.StandIns.call;
import static com.mellano.uif.client.connection.StandIns.xdo;
import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.server.StandInServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.httpclient.Cookie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The cookies of the HTTP connection: the server's session cookie, preset ones and a storage. */
@Timeout(30)
class CookiesTest
{
	private StandInServer m_Server;

	/** A caller's storage: keeps the latest cookie of each name. */
	private static final class Storage implements UifCookieStorage
	{
		final Map<String, Cookie> m_Cookies = new ConcurrentHashMap<String, Cookie>();
		volatile boolean m_Open;

		public void addCookies(Cookie[] cookies)
		{
			for (Cookie c : cookies)
				m_Cookies.put(c.getName(), c);
		}

		public Cookie[] getCookies(String url)
		{
			return m_Cookies.values().toArray(new Cookie[0]);
		}

		public void open()
		{
			m_Open = true;
		}

		public boolean isOpened()
		{
			return m_Open;
		}
	}

	@AfterEach
	void stop()
	{
		RequestResponseMgr.shutdown();
		if (m_Server != null)
			m_Server.stop();
	}

	@Test
	void presetAndServerCookiesGoWithEveryRequestAndReachTheStorage() throws Throwable
	{
		m_Server = StandIns.start(0, "cookie.name", "STANDIN");
		ConnectionVo conn = ConnectionVo.buildHttpConnection(m_Server.getUrl("http"), "", TransportMode.UNSECURED);
		conn.setCookies(List.of("APP=one"));
		Storage storage = new Storage();
		conn.setCookieStorage(storage);
		RequestResponseMgr.initialize(conn);
		RequestResponseMgr.activateCookieStorage();
		assertTrue(storage.isOpened());
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
		call("demo", "Demo", "Echo", xdo("A", 1));

		List<String> received = m_Server.getCore().getReceivedCookies();
		// initialize's HEAD, login's HEAD and POST, the request
		assertEquals(4, received.size(), received.toString());
		for (String header : received)
			assertTrue(header.contains("APP=one"), header);
		// the session cookie the server set last is what the storage holds and the client sends
		Cookie session = storage.m_Cookies.get("STANDIN");
		assertNotNull(session, storage.m_Cookies.toString());
		assertTrue(received.get(3).contains("STANDIN=" + session.getValue()), received.toString());
		assertFalse(received.get(0).contains("STANDIN"), received.get(0));
	}
}
