/*
 * Tests sending a file with a request item and getting a file back with a response, against a
 * server started once for the class. Each test initializes RequestResponseMgr over its own
 * connection and logs in, and the shutdown after each test lets the next one pick another
 * transport. Over HTTP the upload is checked through what the service reports, and downloads
 * through the registered listener and the response item; over RMI an attachment is expected to be
 * refused.
 */
package com.mellano.uif.client.connection;

import static com.mellano.uif.client.connection.StandIns.xdo;
import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Attachments uploaded with a request item and downloaded as a service's answer. */
@Timeout(30)
class AttachmentsTest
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
		RequestResponseMgr.shutdown();
	}

	/**
	 * The file name and the name hold semicolons and commas, so the assertions show these
	 * characters come back unchanged.
	 */
	private static RequestItemVo upload(byte[] content)
	{
		RequestItemVo item = new RequestItemVo("demo", "File", "UploadInfo", null);
		item.setAttachment(new AttachmentVo("notes; v1,final.txt", new ByteArrayInputStream(content), content.length,
				"my notes, v1", "UTF-8", "text/plain"));
		return item;
	}

	private static void loginOver(ConnectionVo conn) throws Throwable
	{
		RequestResponseMgr.initialize(conn);
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
	}

	@Test
	void anUploadIsReadByTheServiceAndADownloadReachesTheListener() throws Throwable
	{
		loginOver(ConnectionVo.buildHttpConnection(s_Server.getUrl("http"), "", TransportMode.UNSECURED));
		// The line is 19 ASCII bytes, so 300 copies give 5700 bytes, and the service must report a
		// Length of 5700.
		byte[] content = "a line of the file\n".repeat(300).getBytes(StandardCharsets.UTF_8);
		Xdo info = RequestResponseMgr.doRequest(new RequestItemVo[] { upload(content) }).getResponseItems(10000)[0]
				.getResponseData();
		assertEquals(1, info.getValue("Count"));
		Xdo up = ((Xdo[]) info.getValue("Uploads"))[0];
		assertEquals("my notes, v1", up.getValue("Name"));
		assertEquals("notes; v1,final.txt", up.getValue("FileName"));
		// The cast to long is needed because the reported length is a Long; a boxed int would not
		// be equal to it.
		assertEquals((long) content.length, up.getValue("Length"));

		// A thread-safe list, since the listener is not assumed to run on the test's thread.
		List<String> got = new CopyOnWriteArrayList<String>();
		RequestResponseMgr.registerAttachmentDownloadListener(e -> got.add(e.getRequestTag() + ":"
				+ e.getAttachment().getName() + ":" + new String(e.getAttachment().getInputStream().readAllBytes(),
						StandardCharsets.UTF_8)));
		RequestItemVo untagged = new RequestItemVo("demo", "File", "Download", xdo("Text", "x", "Repeat", 2));
		RequestResponseMgr.doRequest(new RequestItemVo[] { untagged }).getResponseItems(10000);
		assertEquals(List.of(), got, "the listener runs only for a tagged first item");
		RequestItemVo tagged = new RequestItemVo("demo", "File", "Download", xdo("Text", "ab;", "Repeat", 3,
				"FileName", "out, 1.txt", "Name", "report"));
		tagged.setRequestTag("T1");
		ResponseItemVo[] items = RequestResponseMgr.doRequest(new RequestItemVo[] { tagged }).getResponseItems(10000);
		// The text ab; repeated 3 times gives ab;ab;ab;, joined with the tag T1 and the attachment
		// name report.
		assertEquals(List.of("T1:report:ab;ab;ab;"), got);
		assertEquals("out, 1.txt", items[0].getAttachment().getFileName());

		// a binary download comes without a charset and gets the default one
		RequestItemVo binary = new RequestItemVo("demo", "File", "Download", xdo("Text", "%PDF", "MimeType", "application/pdf"));
		binary.setRequestTag("T2");
		AttachmentVo pdf = RequestResponseMgr.doRequest(new RequestItemVo[] { binary }).getResponseItems(10000)[0].getAttachment();
		// Index 1 because the T1 entry is still first; with no Name in the request the attachment
		// is named Download, after the service.
		assertEquals("T2:Download:%PDF", got.get(1));
		assertEquals(AttachmentVo.DEF_CHARSET, pdf.getCharset());
	}

	@Test
	void rmiRefusesAnAttachment() throws Throwable
	{
		loginOver(ConnectionVo.buildRmiConnection(s_Server.getUrl("rmi")));
		int uploads = s_Server.getCore().getUploads().size();
		RequestHandle rh = RequestResponseMgr.doRequest(new RequestItemVo[] { upload(new byte[] { 1, 2 }) });
		// The refusal shows up when the result is fetched, not when doRequest returns, and the
		// unchanged upload count shows the server recorded nothing.
		assertThrows(UnsupportedOperationException.class, () -> rh.getResponseItems(10000));
		assertEquals(uploads, s_Server.getCore().getUploads().size());
	}
}
