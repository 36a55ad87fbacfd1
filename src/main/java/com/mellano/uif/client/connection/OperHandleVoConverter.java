/*
 * XStream converter that wraps an OperationHandleVo in a typed element and lets the object write
 * and read its own content through toXml and fromXml. The element name comes from the marshalling
 * context, or the type alias when that name is empty.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.OperationHandleVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream marshaling converter for OperationHandleVo.
 */
class OperHandleVoConverter implements Converter
{
	public boolean canConvert(Class clazz) 
	{
		return OperationHandleVo.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == OperationHandleVo.class);
		
		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.OperHandleType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.OperHandleType.alias);
		((OperationHandleVo)value).toXml(writer, context);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.OperHandleType.alias.equals(typeName));
		// The handle is built with a null argument and gets all its state from fromXml, so
		// everything it needs must have been written by toXml.
		OperationHandleVo vo = new OperationHandleVo(null);
		vo.fromXml(reader, context);
		return vo;
	}
	
}
