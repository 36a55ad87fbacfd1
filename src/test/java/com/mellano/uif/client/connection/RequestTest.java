/*
 * Exercises RequestResponseMgr's request API against one shared server over HTTP: each doRequest
 * form, both blocking and with callbacks, waiting, time-outs and cancelling, groups with a
 * transaction, the client cache, response subsets and refusal before login. BeforeEach initializes
 * the manager and logs in as admin, and AfterEach shuts it down, so each test starts with a fresh
 * session. requestBeforeLoginIsRefused undoes this by shutting down and initializing without a
 * login.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mellano.uif.common.AuthenticatedSessionRequiredException;
import com.mellano.uif.common.RequestCancelledException;
import com.mellano.uif.common.RequestTimedoutException;
import com.mellano.uif.common.UifRuntimeException;
import com.mellano.uif.common.datatype.RequestGroupVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.mellano.uif.common.datatype.ResponseSubsetVo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.StandInServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Requests and responses over HTTP, logged in as admin. */
@Timeout(30)
class RequestTest
{
	private static StandInServer s_Server;

	@BeforeAll
	static void start() throws Exception
	{
		s_Server = StandIns.start(0);
	}

	@AfterAll
	static void stop()
	{
		s_Server.stop();
	}

	@BeforeEach
	void login() throws Throwable
	{
		RequestResponseMgr.initialize(RequestResponseMgr.HTTP, s_Server.getUrl("http"));
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
	}

	@AfterEach
	void shutdown()
	{
		RequestResponseMgr.shutdown();
	}

	/**
	 * Builds an item for the demo backend's Demo service type, with field values given as name and
	 * value pairs.
	 */
	private static RequestItemVo item(String svc, Object... fieldValues)
	{
		return new RequestItemVo("demo", "Demo", svc, StandIns.xdo(fieldValues));
	}

	private static Object value(ResponseItemVo item, String field) throws Throwable
	{
		return item.getResponseData().getValue(field);
	}

	/** A ResponseCallBack that completes a future with its context on callDone. */
	private static final class CallBack extends CompletableFuture<Object> implements ResponseCallBack
	{
		@Override
		public void callDone(ResponsePayloadVo resp, Object context, RequestPayloadVo req)
		{
			try
			{
				// Every request using this callback adds numbers that sum to 5. A failed check
				// completes the future exceptionally, so get rethrows it in the test rather than
				// losing it inside the callback.
				assertEquals(5L, value(resp.getResponseItems()[0], "Sum"));
				complete(context);
			}
			catch (Throwable t)
			{
				completeExceptionally(t);
			}
		}

		@Override
		public void callAborted(Throwable error, Object context, RequestPayloadVo req)
		{
			// An aborted call reaches the test as the exception thrown by get.
			completeExceptionally(error);
		}
	}

	@Test
	void everyDoRequestOverload() throws Throwable
	{
		assertEquals(5L, value(RequestResponseMgr.doRequest("demo", "Demo", "Add", StandIns.xdo("A", 2, "B", 3))
				.getResponseItems()[0], "Sum"));
		assertEquals("AB", value(RequestResponseMgr.doRequest(new RequestItemVo[] { item("Upper", "Text", "ab") })
				.getResponseItems()[0], "Text"));
		assertEquals("CD", value(RequestResponseMgr.doRequest(new RequestPayloadVo("demo", "Demo", "Upper",
				StandIns.xdo("Text", "cd"))).getResponseItems()[0], "Text"));

		CallBack cb1 = new CallBack(), cb2 = new CallBack(), cb3 = new CallBack();
		// The context string comes back through callDone, which is how each future tells which
		// request it belongs to.
		RequestResponseMgr.doRequest("demo", "Demo", "Add", StandIns.xdo("A", 2, "B", 3), cb1, "one", 0);
		RequestResponseMgr.doRequest(new RequestItemVo[] { item("Add", "A", 1, "B", 4) }, cb2, "two", 5000);
		RequestResponseMgr.doRequest(new RequestPayloadVo(new RequestItemVo[] { item("Add", "A", 5, "B", 0) }), cb3,
				"three", 0);
		// Each future waits at most 10 s, and the class-level 30 s time-out still bounds the whole
		// test.
		assertEquals("one", cb1.get(10, TimeUnit.SECONDS));
		assertEquals("two", cb2.get(10, TimeUnit.SECONDS));
		assertEquals("three", cb3.get(10, TimeUnit.SECONDS));

		// a callback set on a completed request that had one is called at once
		RequestHandle done = RequestResponseMgr.doRequest("demo", "Demo", "Add", StandIns.xdo("A", 2, "B", 3), new CallBack(),
				"first", 0);
		// Waiting for the response makes the handle complete before the second callback is set.
		done.getResponse(10000);
		CallBack later = new CallBack();
		done.setResponseCallback(later, "later");
		// getNow(null) returns null unless the future has already completed, so this proves
		// setResponseCallback called back at once.
		assertEquals("later", later.getNow(null));
	}

	@Test
	void waitingTimingOutAndCancelling() throws Throwable
	{
		RequestHandle rh = RequestResponseMgr.doRequest("demo", "Demo", "Sleep", StandIns.xdo("Millis", 200L));
		// The 200 ms sleep keeps the response from being available right after sending.
		assertFalse(rh.isResponseAvailable());
		assertEquals(200L, rh.getResponse(10000).getResponseItems()[0].getResponseData().getValue("Slept"));

		// the request's own time-out, checked by the manager's timer
		RequestHandle slow = RequestResponseMgr.doRequest(new RequestPayloadVo("demo", "Demo", "Sleep",
				StandIns.xdo("Millis", 3000L)), null, null, 300);
		// 300 ms is far below the 3 s sleep, so the request times out before any response arrives.
		assertThrows(RequestTimedoutException.class, () -> slow.getResponse());
		// the caller's wait running out
		RequestHandle slow2 = RequestResponseMgr.doRequest("demo", "Demo", "Sleep", StandIns.xdo("Millis", 3000L));
		// The request has no time-out of its own, yet a 100 ms wait running out is reported with
		// the same exception.
		assertThrows(RequestTimedoutException.class, () -> slow2.getResponse(100));

		RequestHandle cancelled = RequestResponseMgr.doRequest("demo", "Demo", "Sleep", StandIns.xdo("Millis", 3000L));
		// The request is cancelled while the server still sleeps, so waiting afterwards throws
		// instead of returning a response.
		cancelled.cancel();
		assertThrows(RequestCancelledException.class, () -> cancelled.getResponse());
	}

	@Test
	void severalItemsAndGroupsWithATransaction() throws Throwable
	{
		RequestGroupVo plain = new RequestGroupVo(new RequestItemVo[] { item("Add", "A", 1, "B", 2), item("Upper", "Text", "x") });
		RequestGroupVo tx = new RequestGroupVo(new RequestItemVo[] { item("Add", "A", 3, "B", 4), item("Fail", "Message", "boom") });
		tx.setTransactionEnabled(true);
		// Items from both groups come back as one array in request order: the two from plain, then
		// the two from tx.
		ResponseItemVo[] resp = RequestResponseMgr.doRequest(new RequestPayloadVo(new RequestGroupVo[] { plain, tx }))
				.getResponseItems();
		assertEquals(4, resp.length);
		assertEquals(3L, value(resp[0], "Sum"));
		assertEquals("X", value(resp[1], "Text"));
		// the failing item fails the whole transaction group
		assertTrue(resp[2].getError().getMessage().contains("rolled back"), resp[2].getError().getMessage());
		// The item's error is thrown when its data is read, and it carries the failure message.
		UifRuntimeException e = assertThrows(UifRuntimeException.class, () -> resp[3].getResponseData());
		assertTrue(e.getMessage().contains("boom"), e.getMessage());
	}

	@Test
	void cacheableItemIsAnsweredFromTheClientCache() throws Throwable
	{
		// every POST carries the session cookie: the stand-in's cookie log counts the requests reaching it
		int before = s_Server.getCore().getReceivedCookies().size();
		// The final true marks the item as cacheable.
		Xdo first = RequestResponseMgr.doRequest(new RequestItemVo[] { new RequestItemVo("demo", "Demo", "Echo",
				StandIns.xdo("Word", "cached"), true) }).getResponseItems()[0].getResponseData();
		assertEquals(before + 1, s_Server.getCore().getReceivedCookies().size());
		Xdo second = RequestResponseMgr.doRequest(new RequestItemVo[] { new RequestItemVo("demo", "Demo", "Echo",
				StandIns.xdo("Word", "cached"), true) }).getResponseItems()[0].getResponseData();
		// The cache returns the very same Xdo, and the unchanged cookie count shows that no
		// request reached the server.
		assertSame(first, second);
		assertEquals(before + 1, s_Server.getCore().getReceivedCookies().size());

		// After the cache is cleared, the same item goes to the server again and raises the count
		// by one.
		RequestResponseMgr.clearAllClientCache();
		Xdo third = RequestResponseMgr.doRequest(new RequestItemVo[] { new RequestItemVo("demo", "Demo", "Echo",
				StandIns.xdo("Word", "cached"), true) }).getResponseItems()[0].getResponseData();
		assertEquals("cached", third.getValue("Word"));
		assertEquals(before + 2, s_Server.getCore().getReceivedCookies().size());
	}

	@Test
	void responseSubset() throws Throwable
	{
		RequestItemVo it = item("Echo", "Keep", "k", "Drop", "d");
		ResponseSubsetVo subset = new ResponseSubsetVo();
		// With false the listed field is kept instead of excluded, so Drop is left out of the
		// response.
		subset.setFields(new String[] { "Keep" }, false);
		it.setResponseSubset(subset);
		Xdo out = RequestResponseMgr.doRequest(new RequestItemVo[] { it }).getResponseItems()[0].getResponseData();
		assertEquals("k", out.getValue("Keep"));
		assertNull(out.getValue("Drop"));
	}

	@Test
	void requestBeforeLoginIsRefused() throws Throwable
	{
		// Shutting down and initializing again leaves the manager with no authenticated session.
		RequestResponseMgr.shutdown();
		RequestResponseMgr.initialize(RequestResponseMgr.HTTP, s_Server.getUrl("http"));
		assertThrows(AuthenticatedSessionRequiredException.class,
				() -> RequestResponseMgr.doRequest("demo", "Demo", "Echo", StandIns.xdo()));
	}
}
