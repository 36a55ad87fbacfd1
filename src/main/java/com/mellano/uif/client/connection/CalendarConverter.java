/*
 * Converts Calendar and any subclass for XStream. A node gets the time as a "Dt" attribute and the
 * whole serialized Calendar as Base64 text in one child node. On read the Calendar is deserialized
 * from the child and its time is set from "Dt", so the attribute decides the time.
 */
package com.mellano.uif.client.connection;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Calendar;
import java.util.Date;

class CalendarConverter implements Converter
{
	public boolean canConvert(Class clazz)
	{
		return (Calendar.class.isAssignableFrom(clazz));
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		assert (value != null);
		assert (value instanceof Calendar);

		Calendar cal = (Calendar) value;

		String nodeName = XStreamUtil.getNodeName(context);
		if (nodeName.length() < 1)
		{
			nodeName = XStreamUtil.CalendarType.alias;
		}
		writer.startNode(nodeName);
		writer.addAttribute("ty", XStreamUtil.CalendarType.alias);
		// The time is also written in readable form beside the serialized copy.
		XStreamUtil.addAttribute(writer, "Dt", SimpleTypeConverter.toString(cal.getTime(), false));
		writer.startNode(XStreamUtil.Base64ValAlias);
		writer.setValue(Base64Converter.encodeToString(cal));
		writer.endNode();
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		assert (XStreamUtil.CalendarType.alias.equals(reader.getAttribute("ty")));

		// Stays null when the child's text decodes to null.
		Calendar cal = null;
		Date dt = (Date) SimpleTypeConverter.fromString(reader.getAttribute("Dt"), Date.class);
		// Steps into the single Base64 child written by marshal.
		reader.moveDown();
		Object obj = Base64Converter.decodeFromString(reader.getValue());
		if (obj != null)
		{
			cal = (Calendar) obj;
			cal.setTime(dt);
		}
		// Returns to the Calendar node so the caller's reader position is balanced.
		reader.moveUp();
		return cal;
	}
}
