/*
 * XStream converter for UiDescriptorVo that wraps the object's own toXml output in an element
 * tagged with the type alias. On reading it creates an empty UiDescriptorVo and lets fromXml fill
 * it from the same element.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.UiDescriptorVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class UiDescVoConverter implements Converter
{

	public boolean canConvert(Class clazz)
	{
		return UiDescriptorVo.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		assert value != null;
		assert value.getClass() == UiDescriptorVo.class;

		String nodeName = XStreamUtil.getNodeName(context);
		// An empty name from the context falls back to the type alias, so the element always has a
		// name.
		if (nodeName.length() < 1)
		{
			nodeName = XStreamUtil.UiDescVoType.alias;
		}
		writer.startNode(nodeName);
		writer.addAttribute("ty", XStreamUtil.UiDescVoType.alias);
		((UiDescriptorVo) value).toXml(writer, context);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext unmarshallingcontext)
	{
		assert XStreamUtil.UiDescVoType.alias.equals(reader.getAttribute("ty"));

		// The reader stays positioned on the element, so fromXml must consume what toXml wrote
		// inside it.
		UiDescriptorVo vo = new UiDescriptorVo();
		vo.fromXml(reader, unmarshallingcontext);
		return vo;
	}
}
