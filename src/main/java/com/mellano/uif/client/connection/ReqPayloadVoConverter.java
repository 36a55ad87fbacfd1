/*
 * XStream converter for RequestPayloadVo that, unlike the other converters here, opens no element
 * of its own. It adds the type attribute to the node the caller has already started and writes the
 * payload content into that node.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream marshaling converter for RequestPayloadVo.
 */
class ReqPayloadVoConverter implements Converter
{
	public boolean canConvert(Class clazz) 
	{
		return RequestPayloadVo.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		// Do not create a node here.
		writer.addAttribute("ty", XStreamUtil.ReqPayloadVoType.alias);
		((RequestPayloadVo) value).toXml(writer, context);
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		// Reading mirrors this: the attribute and the payload content are taken from the reader's
		// current node, with no moveDown.
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.ReqPayloadVoType.alias.equals(typeName));
		
		RequestPayloadVo vo = new RequestPayloadVo();
		vo.fromXml(reader, context);
		return vo;
	}
}
