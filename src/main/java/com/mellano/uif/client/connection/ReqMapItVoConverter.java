/*
 * XStream converter for RequestMapItemVo that writes a typed element named from the marshalling
 * context, or from the type alias when that name is empty. It delegates the element's content to
 * the object's own toXml and fromXml.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.RequestMapItemVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class ReqMapItVoConverter implements Converter
{
	public boolean canConvert(Class clazz) 
	{
		return RequestMapItemVo.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == RequestMapItemVo.class);
		
		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.ReqMapItVoType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.ReqMapItVoType.alias);
		((RequestMapItemVo) value).toXml(writer, context);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.ReqMapItVoType.alias.equals(typeName));
		// Reading starts from a fresh instance, so any state that fromXml does not restore keeps
		// its constructor default.
		RequestMapItemVo vo = new RequestMapItemVo();
		vo.fromXml(reader, context);
		return vo;
	}
	
}
