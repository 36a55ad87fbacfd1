package com.mellano.uif.client.connection;

import static com.mellano.uif.client.connection.StandIns.call;
import static com.mellano.uif.client.connection.StandIns.xdo;
import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.server.StandInServer;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** https to a server with a self-signed certificate: the registered SecurityListener decides. */
@Timeout(60)
class HttpsTest
{
	private static StandInServer s_Server;

	@BeforeAll
	static void start() throws Exception
	{
		s_Server = StandIns.start(0, "https.port", "on");
	}

	@AfterAll
	static void stop()
	{
		// The singleton is shut down here and not after each test, since the class has one test
		// that initializes several times.
		RequestResponseMgr.shutdown();
		s_Server.stop();
	}

	@Test
	void anUntrustedCertificateIsUsedOnlyWhenTheListenerAcceptsIt() throws Throwable
	{
		// The https URL sits in the unsecured slot, so TLS comes from the URL's scheme alone.
		ConnectionVo conn = ConnectionVo.buildHttpConnection(s_Server.getUrl("https"), "", TransportMode.UNSECURED);
		// refused before any session is made: an accepted TLS session could be resumed unasked
		assertThrows(ServerNotAvailableException.class, () -> RequestResponseMgr.initialize(conn));

		List<String> asked = new CopyOnWriteArrayList<String>();
		// Returning false refuses the certificate; the subject is recorded first so the test can
		// check what was asked.
		RequestResponseMgr.registerSecurityListener(e ->
		{
			asked.add(e.getSubjectName());
			return false;
		});
		assertThrows(ServerNotAvailableException.class, () -> RequestResponseMgr.initialize(conn));
		// the stand-in's certificate, made for the host it listens on
		assertEquals("CN=" + new URL(s_Server.getUrl("https")).getHost(), asked.get(0));

		// List.add returns true, so this listener accepts every certificate while it records the
		// subject.
		RequestResponseMgr.registerSecurityListener(e -> asked.add(e.getSubjectName()));
		RequestResponseMgr.initialize(conn);
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
		assertEquals("SECURE", call("demo", "Demo", "Upper", xdo("Text", "secure")).getResponseData().getValue("Text"));
		// The refused attempt put one entry in the list already, so more than one entry means the
		// accepting listener was asked too.
		assertTrue(asked.size() > 1, asked.toString());
	}
}
