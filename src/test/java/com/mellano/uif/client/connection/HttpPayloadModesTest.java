package com.mellano.uif.client.connection;

import static com.mellano.uif.client.connection.StandIns.call;
import static com.mellano.uif.client.connection.StandIns.xdo;
import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The payload forms the server can ask for or the connection can choose: XML and gzip. */
@Timeout(30)
class HttpPayloadModesTest
{
	private StandInServer m_Server;

	@AfterEach
	void stop()
	{
		RequestResponseMgr.shutdown();
		if (m_Server != null)
			m_Server.stop();
	}

	@Test
	void loginAndRequestGoAsXmlWhenTheServerAsksForIt() throws Throwable
	{
		m_Server = StandIns.start(0, "xml.serialize", "true", "xml.compare", "true", "xml.print", "true");
		RequestResponseMgr.initialize(ConnectionVo.buildHttpConnection(m_Server.getUrl("http"), "", TransportMode.UNSECURED));
		// System.out is swapped only around the calls, and restored in finally before any
		// assertion, so a failure never leaves output redirected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		Xdo data;
		try
		{
			RequestResponseMgr.login("guest", "guest".toCharArray(), null);
			data = call("demo", "Demo", "Upper", xdo("Text", "xml mode")).getResponseData();
			RequestResponseMgr.logout();
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("XML MODE", data.getValue("Text"));
		// The login map still holds the user name after the logout above.
		assertEquals("guest", RequestResponseMgr.getLoginMap().get("UserName"));
		// XML-Print: the client printed the XML it sent
		String xml = printed.toString();
		// The captured output begins with a ===== separator and holds both the uif.Login call and
		// the request text.
		assertTrue(xml.contains("uif.Login") && xml.contains("xml mode") && xml.trim().startsWith("====="), xml);
	}

	@Test
	void compressedRequestsAndRepliesGoThroughAndMultipartBodiesAreNotMarkedGzip() throws Throwable
	{
		m_Server = StandIns.start(0, "compress.response", "true");
		List<String> headers = new CopyOnWriteArrayList<String>();
		// The header lines the HTTP client logs under this name are gathered here to show which
		// bodies carried Content-Encoding.
		Logger wire = Logger.getLogger("httpclient.wire.header");
		Handler h = new Handler()
		{
			public void publish(LogRecord r)
			{
				// Lowercased so the match does not depend on how the header name is cased.
				headers.add(r.getMessage().toLowerCase());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		// FINE turns the wire header lines on, and cutting the parent handlers keeps them off the
		// console.
		wire.setUseParentHandlers(false);
		wire.setLevel(Level.FINE);
		wire.addHandler(h);
		try
		{
			// The extended builder turns request compression on for this connection.
			RequestResponseMgr.initialize(ConnectionVo.buildHttpConnection(m_Server.getUrl("http"), "",
					TransportMode.UNSECURED, null, 0, true, 9, true));
			RequestResponseMgr.login("admin", "admin".toCharArray(), null);
			// 12 characters times 5000 gives a 60000-character body, which fills both the request
			// and the echoed reply.
			String text = "compress me ".repeat(5000);
			assertEquals(text, call("demo", "Demo", "Echo", xdo("Text", text)).getResponseData().getValue("Text"));
			// ">>" marks a header the client sent and "<<" one it received; the log shows the line
			// ending as [\r][\n].
			assertTrue(headers.contains(">> \"content-encoding: gzip[\\r][\\n]\""), headers.toString());
			assertTrue(headers.contains("<< \"content-encoding: gzip[\\r][\\n]\""), headers.toString());

			// the stand-in gunzips any body marked gzip, so a plain multipart body must not be marked
			byte[] file = text.getBytes(StandardCharsets.UTF_8);
			RequestItemVo item = new RequestItemVo("demo", "File", "UploadInfo", null);
			item.setAttachment(new AttachmentVo("big.txt", new ByteArrayInputStream(file), file.length, "big",
					"UTF-8", "text/plain"));
			// The upload travels as a multipart body; getResponseItems(10000) waits with a bound
			// instead of indefinitely.
			Xdo info = RequestResponseMgr.doRequest(new RequestItemVo[] { item }).getResponseItems(10000)[0]
					.getResponseData();
			assertEquals(1, info.getValue("Count"));
			// Length comes back as a long, so the int array length is widened to compare.
			assertEquals((long) file.length, ((Xdo[]) info.getValue("Uploads"))[0].getValue("Length"));
		}
		finally
		{
			// Removes the capture so that later tests do not append to this list.
			wire.removeHandler(h);
		}
	}
}
