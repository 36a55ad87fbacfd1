/*
 * Checks that request and response payloads survive conversion to XML and back through
 * XStreamUtil, including Xdo values of many kinds, a response subset, operation handles and an
 * error. It also checks that checkEquality notices a change deep inside a nested value. XStream is
 * set up once before both tests.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.ServiceNotFoundException;
import com.mellano.uif.common.datatype.OperationHandleVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.RequestMapItemVo;
import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.mellano.uif.common.datatype.ResponseSubsetVo;
import com.mellano.uif.common.datatype.UiDescriptorVo;
import com.mellano.uif.common.datatype.Xdo;

import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XmlPayloadTest
{
	@BeforeAll
	static void init()
	{
		// Sets XStream up once for both tests before any toXML or fromXML call.
		XStreamUtil.initXStream();
	}

	@Test
	void requestPayloadRoundTripsThroughXml()
	{
		Xdo args = RequestResponseMgr.getXdoFactory().createXdo("Args");
		args.setValue("Name", "Ann");
		args.setValue("When", new Date(1234567891L));
		// A map item with int[] data and a target path; both are checked after the round trip.
		args.setValue("Map", new RequestMapItemVo(new int[] { 4, 5 }, "fld", "Order:Lines"));
		// A localizable string made from a message key and one argument; after reading, its text
		// has the argument filled in.
		args.setValue("Note", LStr.make("UIF_INVALID_PROTOCOL", "7"));
		UiDescriptorVo ui = new UiDescriptorVo();
		ui.setRequestMapItems(new RequestMapItemVo[] { new RequestMapItemVo("v", "Order:Name") });
		args.setValue("Ui", ui);
		ResponseSubsetVo subset = new ResponseSubsetVo();
		subset.setFields(new String[] { "Name", "Customer" }, false);
		// true marks the child fields as excluded, which isChildFieldsExclude confirms after
		// reading.
		subset.setChildFields("Customer", new String[] { "City", "Zip" }, true);
		RequestItemVo withValue = new RequestItemVo("erp", "", "orders.find", args, false, new OperationHandleVo(null));
		withValue.setResponseSubset(subset);
		// no value: the "Xdo" node name set for it must not be taken by the handle written next
		RequestItemVo handleOnly = new RequestItemVo("erp", "", "orders.next", null, false, new OperationHandleVo(null));
		RequestPayloadVo payload = new RequestPayloadVo(new RequestItemVo[] { withValue, handleOnly });
		payload.prepareToSend_("C1", "ticket");

		String xml = XStreamUtil.toXML(payload);
		// the LocalizableString value is written by its own converter
		assertTrue(xml.contains("<Note ty=\"LStr\">"), xml);
		RequestPayloadVo read = (RequestPayloadVo) XStreamUtil.fromXML(xml);

		// checkEquality compares the two payloads by their content, since read is a separate
		// object built from the XML.
		assertTrue(XStreamUtil.checkEquality(payload, read));
		RequestItemVo[] items = read.getRequestGroups()[0].getRequestItems();
		// The item with only a handle keeps that handle and a null value.
		assertEquals(handleOnly.getOperationHandle(), items[1].getOperationHandle());
		assertNull(items[1].getValue());
		Xdo readArgs = items[0].getValue();
		// The dirty mark on a field survives the trip through XML.
		assertTrue(readArgs.checkFieldDirty("Name"));
		assertEquals(new Date(1234567891L), readArgs.getValue("When"));
		assertEquals("The connection protocol 7 is not valid.", readArgs.getValue("Note").toString());
		RequestMapItemVo mapItem = (RequestMapItemVo) readArgs.getValue("Map");
		assertArrayEquals(new int[] { 4, 5 }, (int[]) mapItem.getData());
		assertEquals("Order:Lines", mapItem.getTargetPath());
		assertEquals("Order:Name", ((UiDescriptorVo) readArgs.getValue("Ui")).getRequestMapItems()[0].getTargetPath());
		ResponseSubsetVo readSubset = items[0].getResponseSubset();
		assertArrayEquals(new String[] { "City", "Zip" }, readSubset.getChildFields("Customer"));
		assertTrue(readSubset.isChildFieldsExclude("Customer"));

		// checkEquality sees a change in a nested value, down to an int[] element
		((int[]) mapItem.getData())[1] = 6;
		assertFalse(XStreamUtil.checkEquality(payload, read));
	}

	@Test
	void responseWithErrorRoundTripsThroughXml() throws Throwable
	{
		RequestItemVo req = new RequestItemVo("erp", "", "orders.find", null);
		Xdo data = RequestResponseMgr.getXdoFactory().createXdo("Result");
		data.setValue("Total", 12L);
		ResponsePayloadVo payload = new ResponsePayloadVo(new ResponseItemVo[] {
			new ResponseItemVo(req, data, new OperationHandleVo(null), 5L),
			new ResponseItemVo(req, new ServiceNotFoundException("erp", "orders.find"), 3L) });

		ResponsePayloadVo read = (ResponsePayloadVo) XStreamUtil.fromXML(XStreamUtil.toXML(payload));

		// Both the item with data and the item with an error must come back equal.
		assertTrue(XStreamUtil.checkEquality(payload, read));
		ResponseItemVo[] items = read.getResponseItems();
		assertEquals(12L, items[0].getResponseData().getValue("Total"));
		Throwable error = items[1].getError();
		// The error comes back as its own exception class, with the same message.
		assertEquals(ServiceNotFoundException.class, error.getClass());
		assertEquals("The service orders.find was not found on backend erp.", error.getMessage());
	}
}
