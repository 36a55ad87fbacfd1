/*
 * Writes a StackTraceElement to XStream as one empty element whose attributes hold the type alias,
 * class, method, file and line number. It reads that element back by calling the public
 * StackTraceElement constructor.
 */
package com.mellano.uif.client.connection;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class StackTraceConverter implements Converter
{

	public boolean canConvert(Class clazz)
	{
		return StackTraceElement.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		assert value != null;
		assert value.getClass() == StackTraceElement.class;
		StackTraceElement st = (StackTraceElement) value;
		String nodeName = XStreamUtil.getNodeName(context);
		// When the context supplies no node name, the element is named after the type alias.
		if (nodeName.length() < 1)
			nodeName = XStreamUtil.StackTrElmType.alias;
		writer.startNode(nodeName);
		writer.addAttribute("ty", XStreamUtil.StackTrElmType.alias);
		XStreamUtil.addAttribute(writer, "Cls", st.getClassName());
		XStreamUtil.addAttribute(writer, "Mth", st.getMethodName());
		XStreamUtil.addAttribute(writer, "Fl", st.getFileName());
		// The line number is written as a decimal string, so negative values also round-trip
		// through parseInt.
		XStreamUtil.addAttribute(writer, "Ln", Integer.toString(st.getLineNumber()));
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext unmarshallingcontext)
	{
		// Assertions run only with -ea, so a wrong ty attribute is not otherwise detected.
		assert XStreamUtil.StackTrElmType.alias.equals(reader.getAttribute("ty"));
		String cls = reader.getAttribute("Cls");
		String meth = reader.getAttribute("Mth");
		String file = reader.getAttribute("Fl");
		// A missing Ln attribute makes parseInt(null) throw NumberFormatException.
		int line = Integer.parseInt(reader.getAttribute("Ln"));

		return new StackTraceElement(cls, meth, file, line);
	}
}
