/*
 * Converts ActionDescriptorVo values for XStream. marshal opens a node named by the name the
 * context holds (or the type alias when none is set), tags it with "ty", and lets the value object
 * write its own content. unmarshal creates an empty object and has it read itself from the node.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.ActionDescriptorVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class ActDescVoConverter implements Converter
{
	public boolean canConvert(Class clazz)
	{
		return (ActionDescriptorVo.class == clazz);
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		assert (value != null);
		assert (value.getClass() == ActionDescriptorVo.class);

		String nodeName = XStreamUtil.getNodeName(context);
		// An empty name means no enclosing converter set one, as for a top-level value, so the
		// type alias becomes the node name.
		if (nodeName.length() < 1)
		{
			nodeName = XStreamUtil.ActDescVoType.alias;
		}
		writer.startNode(nodeName);
		writer.addAttribute("ty", XStreamUtil.ActDescVoType.alias);

		((ActionDescriptorVo) value).toXml(writer, context);

		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		// This check runs only with assertions enabled; otherwise a node with another "ty" is
		// still read.
		assert (XStreamUtil.ActDescVoType.alias.equals(reader.getAttribute("ty")));

		ActionDescriptorVo vo = new ActionDescriptorVo();
		vo.fromXml(reader, context);
		return vo;
	}

}
