/*
 * Sends request and response payloads through VoUtil's binary serialization and back, then checks
 * with XStreamUtil.checkEquality that the copies equal the originals. It also checks that groups,
 * items, values, response subsets, handles and locales come through intact, and that a serialized
 * error is rebuilt as a new exception of its own class with its cause. Further tests cover
 * ExceptionInfo's fallback for a class name that is no exception type, and request item equality
 * with response subsets.
 */
package com.mellano.uif.common.datatype;

import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.client.connection.RequestResponseMgr;
import com.mellano.uif.client.connection.XStreamUtil;
import com.mellano.uif.common.ExceptionInfo;
import com.mellano.uif.common.ServiceNotFoundException;
import com.mellano.uif.common.UifRuntimeException;

import mellano.core.util.VoUtil;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BinaryPayloadTest
{
	@BeforeAll
	static void registerTypes()
	{
		// the payloads compare their parts through the registered types
		XStreamUtil.initXStream();
	}

	/**
	 * Builds an Xdo from the connection's factory, with a single field name set to value.
	 */
	private static Xdo xdo(String name, Object value)
	{
		Xdo xdo = RequestResponseMgr.getXdoFactory().createXdo("Args");
		xdo.setValue(name, value);
		return xdo;
	}

	@Test
	void requestPayloadWithGroupsComesBackEqual() throws Exception
	{
		ResponseSubsetVo subset = new ResponseSubsetVo();
		subset.setFields(new String[] { "Name" }, false);
		subset.setChildFields("Customer", new String[] { "City" }, true);
		RequestItemVo first = new RequestItemVo("erp", "", "orders.find", xdo("Id", 7), true, new OperationHandleVo(null));
		first.setResponseSubset(subset);
		RequestItemVo second = new RequestItemVo("erp", "", "orders.count", null);
		second.setFormatLocale(Locale.GERMANY);
		RequestGroupVo tx = new RequestGroupVo(new RequestItemVo[] { new RequestItemVo("crm", "", "cust.save", xdo("Name", "Ann")) });
		tx.setTransactionEnabled(true);
		RequestPayloadVo payload = new RequestPayloadVo(new RequestGroupVo[] { new RequestGroupVo(new RequestItemVo[] { first, second }), tx });
		// prepareToSend_ assigns the request ids: the first item's id is expected to be the
		// payload's id with _1 appended.
		payload.prepareToSend_("C1", "ticket");

		// The bytes are read back into a separate object graph, so the assertions compare copies
		// and not shared objects.
		RequestPayloadVo read = (RequestPayloadVo) VoUtil.deserializeVo(VoUtil.serializeVo(payload));

		assertTrue(XStreamUtil.checkEquality(payload, read));
		RequestGroupVo[] groups = read.getRequestGroups();
		assertEquals(2, groups.length);
		assertTrue(groups[1].isTransactionEnabled());
		RequestItemVo item = groups[0].getRequestItems()[0];
		assertEquals(payload.getRequestId() + "_1", item.getRequestId());
		assertEquals(7, item.getValue().getValue("Id"));
		assertArrayEquals(new String[] { "City" }, item.getResponseSubset().getChildFields("Customer"));
		// The handle is compared with equals because the copy holds a new OperationHandleVo.
		assertEquals(first.getOperationHandle(), item.getOperationHandle());
		assertEquals(Locale.GERMANY, groups[0].getRequestItems()[1].getFormatLocale());

		// a different value inside an item makes the payloads differ
		first.getValue().setValue("Id", 8);
		assertFalse(XStreamUtil.checkEquality(payload, read));
	}

	@Test
	void responseErrorIsRecreatedAsItsOwnClass() throws Throwable
	{
		RequestItemVo req = new RequestItemVo("erp", "", "orders.find", null);
		ServiceNotFoundException error = new ServiceNotFoundException("erp", "orders.find");
		error.initCause(new IllegalStateException("db down"));
		ResponsePayloadVo payload = new ResponsePayloadVo(new ResponseItemVo[] {
			new ResponseItemVo(req, xdo("Total", 12L), new OperationHandleVo(null), 5L),
			new ResponseItemVo(req, error, 3L) });

		ResponsePayloadVo read = (ResponsePayloadVo) VoUtil.deserializeVo(VoUtil.serializeVo(payload));

		assertTrue(XStreamUtil.checkEquality(payload, read));
		ResponseItemVo[] items = read.getResponseItems();
		assertEquals(12L, items[0].getResponseData().getValue("Total"));
		// hasError_ is true because one of the two items carries an error.
		assertTrue(read.hasError_());
		Throwable recreated = items[1].getError();
		// The error is rebuilt as a new instance of the same class, with the same message and a
		// cause of the same class and text.
		assertNotSame(error, recreated);
		assertEquals(ServiceNotFoundException.class, recreated.getClass());
		assertEquals("The service orders.find was not found on backend erp.", recreated.getMessage());
		assertEquals(IllegalStateException.class, recreated.getCause().getClass());
		assertEquals("db down", recreated.getCause().getMessage());
		// Asking an error item for its data throws the rebuilt exception itself.
		assertSame(recreated, assertThrows(ServiceNotFoundException.class, items[1]::getResponseData));

		// a payload-wide error is thrown in place of the items
		ResponsePayloadVo failed = (ResponsePayloadVo) VoUtil.deserializeVo(VoUtil.serializeVo(
			new ResponsePayloadVo(new IllegalArgumentException("bad payload"))));
		assertEquals("bad payload", assertThrows(IllegalArgumentException.class, failed::getResponseItems).getMessage());

		// a class name that is no exception type is not built: the default class reports it as not found
		ExceptionInfo info = new ExceptionInfo(new IllegalStateException("db down"));
		// The constructor always records the class of the Throwable it is given, so m_ClassName is
		// overwritten through reflection to reach recreateException's fallback.
		Field name = ExceptionInfo.class.getDeclaredField("m_ClassName");
		name.setAccessible(true);
		name.set(info, "java.lang.StringBuilder");
		// The class passed in is used instead, and its message names the class that could not be
		// built.
		Throwable rebuilt = info.recreateException(UifRuntimeException.class);
		assertEquals(UifRuntimeException.class, rebuilt.getClass());
		assertTrue(rebuilt.getMessage().contains("java.lang.StringBuilder"), rebuilt.getMessage());
	}

	@Test
	void requestItemsAreEqualOnlyWithEqualResponseSubsets()
	{
		RequestItemVo all = new RequestItemVo("erp", "", "orders.find", xdo("Id", 7));
		RequestItemVo some = new RequestItemVo("erp", "", "orders.find", xdo("Id", 7));
		some.setResponseSubset(subset("City"));
		// Items that differ only in their response subsets are not equal.
		assertNotEquals(all, some);
		// equal subsets in arrays of their own, a null array for a path too
		all.setResponseSubset(subset("City"));
		// The two subsets hold separate but equal arrays, so the arrays are compared by content,
		// and the hash codes agree as well.
		assertEquals(all, some);
		assertEquals(all.hashCode(), some.hashCode());
		all.getResponseSubset().setChildFields("Lines", null, false);
		some.getResponseSubset().setChildFields("Lines", null, false);
		// A null field array for the same path on both sides keeps the items equal, while a
		// non-null array against null makes them differ.
		assertEquals(all, some);
		some.getResponseSubset().setChildFields("Lines", new String[] { "Qty" }, false);
		assertNotEquals(all, some);
	}

	/**
	 * Builds a subset holding a single child field under the path Customer.
	 */
	private static ResponseSubsetVo subset(String childField)
	{
		ResponseSubsetVo subset = new ResponseSubsetVo();
		subset.setChildFields("Customer", new String[] { childField }, false);
		return subset;
	}
}
