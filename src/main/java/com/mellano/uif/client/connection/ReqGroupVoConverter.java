/*
 * XStream converter that wraps a RequestGroupVo in an element carrying a type attribute and
 * delegates its content to the object's toXml and fromXml. On reading, only that attribute
 * identifies the type. The element name comes from the context, or from the alias when the context
 * gives none.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.RequestGroupVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream marshaling converter for RequestGroupVo.
 */
class ReqGroupVoConverter implements Converter
{
	public boolean canConvert(Class clazz) 
	{
		// Exact class comparison, so a subclass of RequestGroupVo is not picked up here.
		return RequestGroupVo.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == RequestGroupVo.class);
		
		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.ReqGroupVoType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.ReqGroupVoType.alias);
		((RequestGroupVo) value).toXml(writer, context);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.ReqGroupVoType.alias.equals(typeName));
		RequestGroupVo vo = new RequestGroupVo();
		vo.fromXml(reader, context);
		return vo;
	}
	
}
