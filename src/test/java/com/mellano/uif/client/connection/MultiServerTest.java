package com.mellano.uif.client.connection;

import static com.mellano.uif.client.connection.StandIns.call;
import static com.mellano.uif.client.connection.StandIns.xdo;
import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.BackendNotAvailableException;
import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.mellano.uif.common.datatype.SvcDefVo;
import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.server.StandInServer;

import java.io.IOException;
import java.io.Writer;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two servers: s1 holds the backends demo and east, s2 stock and west; the logical backend
 * region is east, or else west. One StandInServer command starts both, from a settings file each,
 * and they stop with this JVM.
 */
@Timeout(30)
class MultiServerTest
{
	private static final char[] PWD = "admin".toCharArray();
	/**
	 * Holds the two settings files that StandInServer.main reads.
	 */
	@TempDir
	static Path s_Dir;
	private static String s_Url1, s_Url2;
	/**
	 * Kept per test so logoutEndsTheTicketOfEachServer can read each connection's own ticket.
	 */
	private ConnectionVo m_C1, m_C2;

	@BeforeAll
	static void start() throws Exception
	{
		// Besides these keys, each Properties holds the http.port that is read back below to build
		// the URLs.
		Properties[] settings = { StandIns.settings(0, "server.id", "s1", "backends", "demo,east", "backend.east.svc.Demo", "Upper"),
				StandIns.settings(1, "server.id", "s2", "backends", "stock,west", "backend.stock.svc.Demo", "Add,Echo",
						"backend.west.svc.Demo", "Upper") };
		String[] files = new String[2];
		for (int i = 0; i < 2; i++)
		{
			// Writing the settings to files is needed because main takes file names, not
			// Properties.
			files[i] = s_Dir.resolve("s" + i + ".properties").toString();
			try (Writer out = Files.newBufferedWriter(Path.of(files[i])))
			{
				settings[i].store(out, null);
			}
		}
		Thread main = new Thread(() -> {
			try
			{
				StandInServer.main(files);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		// A daemon thread cannot keep the JVM alive, so the servers end when the tests do.
		main.setDaemon(true);
		main.start();
		String port1 = settings[0].getProperty("http.port"), port2 = settings[1].getProperty("http.port");
		s_Url1 = "http://127.0.0.1:" + port1 + "/uif";
		s_Url2 = "http://127.0.0.1:" + port2 + "/uif";
		// the second starts after the first
		assertTrue(StandIns.await(() -> {
			// The try-with-resources closes the probe socket at once; a successful connect only
			// shows the port is listening.
			try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port2)))
			{
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
		}, 10000));
	}

	@AfterEach
	void shutdown()
	{
		RequestResponseMgr.shutdown();
	}

	private void initialize(Map<String, List<String>> logical) throws Exception
	{
		// The id "s1" is what login and setServerAvailability name, and the backend list decides
		// which requests go to this connection.
		m_C1 = ConnectionVo.buildHttpConnection(s_Url1, "", TransportMode.UNSECURED, null, 0, false, 0,
				false, true, "s1", List.of("demo", "east"), null);
		m_C2 = ConnectionVo.buildHttpConnection(s_Url2, "", TransportMode.UNSECURED, null, 0, false, 0,
				false, true, "s2", List.of("stock", "west"), null);
		RequestResponseMgr.initialize(new ConnectionVo[] { m_C1, m_C2 }, logical);
	}

	private static Object upper(String backend) throws Throwable
	{
		return call(backend, "Demo", "Upper", xdo("Text", "up")).getResponseData().getValue("Text");
	}

	private static Object add(int a, int b) throws Throwable
	{
		return call("stock", "Demo", "Add", xdo("A", a, "B", b)).getResponseData().getValue("Sum");
	}

	@Test
	void requestsGoToTheServerOfTheirBackendAndASpanningPayloadIsMerged() throws Throwable
	{
		initialize(null);
		RequestResponseMgr.login("admin", PWD, null);
		assertEquals("UP", upper("demo"));
		// Sum comes back as a long, hence 5L.
		assertEquals(5L, add(2, 3));

		// s1 works 300 ms, s2 about nothing: the merged server time counts each once
		RequestHandle rh = RequestResponseMgr.doRequest(new RequestItemVo[] {
				new RequestItemVo("demo", "Demo", "Sleep", xdo("Millis", 300L)),
				new RequestItemVo("stock", "Demo", "Echo", xdo("Echo", "e")) });
		ResponsePayloadVo resp = rh.getResponse(10000);
		ResponseItemVo[] items = resp.getResponseItems();
		assertEquals(300L, items[0].getResponseData().getValue("Slept"));
		assertEquals("e", items[1].getResponseData().getValue("Echo"));
		// s1 sleeps 300 and s2 takes about 0, so counting each server once gives at least 300;
		// counting s1 twice would reach 600, above the 550 bound.
		assertTrue(resp.getServerElapsedTime() >= 300 && resp.getServerElapsedTime() < 550,
				Long.toString(resp.getServerElapsedTime()));

		// interleaved backends: each lookup gets its own answer, in order
		SvcDefVo[] svcs = RequestResponseMgr.findService(new String[] { "demo", "stock", "demo" },
				new String[] { "Demo", "Demo", "Demo" }, new String[] { "Upper", "Add", "Sleep" }, true);
		assertEquals("Upper", svcs[0].getName());
		assertEquals("Add", svcs[1].getName());
		assertEquals("Sleep", svcs[2].getName());

		RequestResponseMgr.setServerAvailability("s2", false);
		// With s2 marked unavailable, stock fails straight away while demo on s1 still works.
		assertThrows(ServerNotAvailableException.class, () -> add(1, 1));
		assertEquals("UP", upper("demo"));
		RequestResponseMgr.setServerAvailability("s2", true);
		assertEquals(2L, add(1, 1));
	}

	@Test
	void logoutEndsTheTicketOfEachServer() throws Throwable
	{
		initialize(Map.of("region", List.of("east", "west")));
		// Logging in per server id gives each connection its own ticket.
		RequestResponseMgr.login("admin", PWD, null, "s1");
		RequestResponseMgr.login("admin", PWD, null, "s2");
		String t1 = m_C1.getTicket(), t2 = m_C2.getTicket();
		assertNotEquals(t1, t2);
		assertEquals("UP", upper("demo"));
		assertEquals(5L, add(2, 3));

		// One logout ends both tickets, so a ticket login to either server fails.
		RequestResponseMgr.logout();
		assertThrows(AuthenticationFailedException.class, () -> RequestResponseMgr.login("admin", t1, null, "s1", false));
		assertThrows(AuthenticationFailedException.class, () -> RequestResponseMgr.login("admin", t2, null, "s2", false));
	}

	@Test
	void aDisabledBackendRefusesAndItsLogicalBackendFailsOver() throws Throwable
	{
		initialize(Map.of("region", List.of("east", "west")));
		RequestResponseMgr.login("admin", PWD, null);
		assertEquals("UP", upper("region"));
		// Before any failure, region resolves to east, the first in its list.
		assertEquals("east", RequestResponseMgr.getMultiServerHelper().getDefaultPhysicalBackendId("region"));

		// Disabling east makes direct requests to it fail, while region moves to west on s2.
		RequestResponseMgr.disableBackend("east", true);
		assertThrows(BackendNotAvailableException.class, () -> upper("east"));
		assertEquals("UP", upper("region"));
		assertEquals("west", RequestResponseMgr.getMultiServerHelper().getDefaultPhysicalBackendId("region"));

		// Enabling east again makes direct requests to it work.
		RequestResponseMgr.disableBackend("east", false);
		assertEquals("UP", upper("east"));
	}
}
