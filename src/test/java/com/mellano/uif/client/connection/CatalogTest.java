/*
 * Tests the catalogue and bookkeeping calls of RequestResponseMgr over HTTP against one server for
 * the whole class. The client is initialized and logged in once before all tests and shut down
 * after them, so every test shares that session and its client cache. Request counts come from the
 * cookies the server received, which lets findMetaData show which calls the cache answered. Other
 * tests compare the client's answers with the server's own records of log records and of open and
 * closed handles.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellano.uif.common.LogRecordInfo;
import com.mellano.uif.common.datatype.BackendInfoVo;
import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.OperationHandleVo;
import com.mellano.uif.common.datatype.SvcDefVo;
import com.mellano.uif.server.StandInServer;

import java.util.Arrays;
import java.util.List;

import mellano.core.logging.LogLevel;
import mellano.core.logging.LogRecord;
import mellano.core.vo.VoMetaData;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** What the server describes and keeps: metadata, catalogues, services, logs, licences, handles; over HTTP. */
@Timeout(30)
class CatalogTest
{
	private static final String BACKEND_INFO = BackendInfoVo.class.getName();
	private static final String PARAM_DEF = "com.mellano.uif.common.datatype.SvcParamDefVo";

	private static StandInServer s_Server;

	@BeforeAll
	static void start() throws Throwable
	{
		s_Server = StandIns.start(0);
		RequestResponseMgr.initialize(RequestResponseMgr.HTTP, s_Server.getUrl("http"));
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
	}

	@AfterAll
	static void stop()
	{
		RequestResponseMgr.shutdown();
		s_Server.stop();
	}

	/** The requests that reached the stand-in: every POST carries the session cookie. */
	private static int requests()
	{
		return s_Server.getCore().getReceivedCookies().size();
	}

	@Test
	void findMetaData() throws Throwable
	{
		// Clearing first makes the count independent of earlier tests that may have filled the
		// cache.
		RequestResponseMgr.clearAllClientCache();
		int n = requests();
		VoMetaData info = RequestResponseMgr.findMetaData("demo", BACKEND_INFO);
		assertEquals(BACKEND_INFO, info.getName());
		assertEquals("demo", info.getBackendId());
		// Say n is 10: the first lookup is not cached, so it asks the server once and the count
		// becomes 11.
		assertEquals(n + 1, requests());

		// several at once: the cached one is not asked for again, the unknown one is null
		VoMetaData[] all = RequestResponseMgr.findMetaData(new String[] { "demo", "demo", "demo" },
				new String[] { BACKEND_INFO, PARAM_DEF, "NoSuchVo" });
		assertSame(info, all[0]);
		assertEquals(PARAM_DEF, all[1].getName());
		assertNull(all[2]);
		// The two uncached names travel in one request, so the count only reaches n + 2, 12 in the
		// example.
		assertEquals(n + 2, requests());

		assertSame(info, RequestResponseMgr.findMetaData("demo", BACKEND_INFO));
		assertEquals(n + 2, requests());
		// Passing true asks the server again even though the entry is cached, giving n + 3; after
		// clearAllClientCache the plain lookup must ask again, giving n + 4.
		VoMetaData refreshed = RequestResponseMgr.findMetaData("demo", BACKEND_INFO, true);
		assertEquals(BACKEND_INFO, refreshed.getName());
		assertEquals(n + 3, requests());
		RequestResponseMgr.clearAllClientCache();
		RequestResponseMgr.findMetaData("demo", BACKEND_INFO);
		assertEquals(n + 4, requests());
	}

	@Test
	void enumerations() throws Throwable
	{
		BackendInfoVo[] backends = RequestResponseMgr.enumerateBackends();
		assertEquals(1, backends.length);
		assertEquals("demo", backends[0].getBackendId());
		assertArrayEquals(new String[] { "Cursor", "Demo", "File" }, RequestResponseMgr.enumerateServiceTypes("demo"));
		// The names are expected in the order the server lists them, not sorted.
		assertArrayEquals(new String[] { "Echo", "Add", "Upper", "Sleep", "Fail" },
				RequestResponseMgr.enumerateServiceNames("demo", "Demo", ".*"));
		// With an empty type and true the match spans service types: Upper is a Demo service and
		// UploadInfo a File one.
		assertArrayEquals(new String[] { "Upper", "UploadInfo" }, RequestResponseMgr.enumerateServiceNames("demo", "", "U.*", true));
		assertArrayEquals(new String[] { "ORDERS", "ORDER_LINE" }, RequestResponseMgr.enumerateTableNames("demo", "ORD.*"));
		assertArrayEquals(new String[] { PARAM_DEF }, RequestResponseMgr.enumerateValueObjects("demo", ".*Param.*"));
	}

	@Test
	void findService() throws Throwable
	{
		SvcDefVo add = RequestResponseMgr.findService("demo", "Demo", "Add");
		assertEquals("Add", add.getName());
		assertEquals(2, add.getInputParams().length);
		SvcDefVo[] several = RequestResponseMgr.findService(new String[] { "demo", "demo", "demo" },
				new String[] { "Cursor", "", "Demo" }, new String[] { "OpenCursor", "Download", "NoSuchService" }, true);
		assertEquals("Cursor", several[0].getType());
		assertEquals("File", several[1].getType());
		assertNull(several[2]);
	}

	@Test
	void logRecordsReachTheServer() throws Throwable
	{
		LogRecord withNull = new LogRecord(LogLevel.INFO, "first {0}");
		// A single null parameter is formatted as the text null, which the server-side check of
		// the first record expects.
		withNull.setParameters(new Object[] { null });
		LogRecord localized = new LogRecord(LogLevel.SEVERE, null);
		localized.setLocalizedString(LStr.make("UIF_WAITTIME_ELAPSED", 5));
		RequestResponseMgr.log("catalog-test", new LogRecord[] { withNull, new LogRecord(LogLevel.WARNING, "second"),
				localized });
		List<LogRecordInfo> got = s_Server.getCore().getLogRecords();
		assertEquals(3, got.size());
		assertEquals("first {0}", got.get(0).getLogRecord().getMessage());
		assertTrue(got.get(0).getLogRecord().getLocalizedString().toString().endsWith("first null"));
		assertEquals(LogLevel.WARNING, got.get(1).getLogRecord().getLevel());
		// The second record has no localized string of its own, yet the server's text for it must
		// carry the source name passed to log.
		assertTrue(got.get(1).getLogRecord().getLocalizedString().toString().contains("catalog-test"));
		// the header's time is formatted in the default locale when the record carried a localizable string
		assertTrue(got.get(2).getLogRecord().getLocalizedString().toString()
				.endsWith("The wait time of 5 milliseconds has elapsed."));
	}

	@Test
	void licenceSpecsLicenseNothing() throws Throwable
	{
		LicenseSpec[] specs = RequestResponseMgr.getLicenseSpecs();
		assertEquals(1, specs.length);
		assertEquals("demo", specs[0].getBackendId());
		assertEquals(0, specs[0].getLicensedAppNames().length);
		// containsAll lets the server deny further services beyond these three.
		assertTrue(Arrays.asList(specs[0].getDeniedServiceNames()).containsAll(List.of("Echo", "OpenCursor", "Download")));
	}

	@Test
	void closeOperationHandle() throws Throwable
	{
		OperationHandleVo handle = RequestResponseMgr.doRequest("demo", "Cursor", "OpenCursor", StandIns.xdo("Rows", 7))
				.getResponseItems()[0].getOperationHandle();
		assertTrue(s_Server.getCore().getOpenHandles().containsKey(handle.getHandle()));
		// The close is checked on the server within 5000 ms rather than at once, so it is not
		// taken to have arrived when this call returns.
		RequestResponseMgr.closeOperationHandle(handle, null);
		assertTrue(StandIns.await(() -> s_Server.getCore().getClosedHandles().contains(handle.getHandle()), 5000));
		// This holds only while no other test in the class leaves a handle open, since all tests
		// share one server.
		assertTrue(s_Server.getCore().getOpenHandles().isEmpty());
	}
}
