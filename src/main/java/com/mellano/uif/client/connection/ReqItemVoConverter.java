/*
 * XStream converter that writes a RequestItemVo as a typed element and leaves its content to
 * toXml. It reads the value back by creating an empty RequestItemVo and calling fromXml.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.RequestItemVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream marshaling converter for RequestItemVo.
 */
class ReqItemVoConverter implements Converter
{
	public boolean canConvert(Class clazz) 
	{
		return RequestItemVo.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == RequestItemVo.class);
		
		// When the marshalling context supplies an empty node name, the type alias becomes the
		// element name instead.
		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.ReqItemVoType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.ReqItemVoType.alias);
		((RequestItemVo)value).toXml(writer, context);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		// The type check is an assert, so it runs only when assertions are enabled.
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.ReqItemVoType.alias.equals(typeName));
		RequestItemVo vo = new RequestItemVo();
		vo.fromXml(reader, context);
		return vo;
	}
	
}
