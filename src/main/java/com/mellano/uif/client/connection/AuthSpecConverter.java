/*
 * Converts AuthSpec values for XStream. marshal writes a node named from the context or by the
 * type alias, tags it with "ty" and lets the AuthSpec write its own content. unmarshal builds an
 * empty AuthSpec and has it read the node.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.AuthSpec;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class AuthSpecConverter implements Converter
{
	public boolean canConvert(Class clazz)
	{
		return (AuthSpec.class == clazz);
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		assert (value != null);
		assert (value.getClass() == AuthSpec.class);
		
		String nodeName = XStreamUtil.getNodeName(context);
		// No name in the context, as for a top-level value, falls back to the type alias.
		if (nodeName.length() < 1)
		{
			nodeName = XStreamUtil.AuthSpecType.alias;
		}
		writer.startNode(nodeName);
		writer.addAttribute("ty", XStreamUtil.AuthSpecType.alias);

		((AuthSpec) value).toXml(writer, context);

		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		assert (XStreamUtil.AuthSpecType.alias.equals(reader.getAttribute("ty")));

		// Both constructor arguments are null; fromXml then sets the content from the node.
		AuthSpec vo = new AuthSpec(null, null);
		vo.fromXml(reader, context);
		return vo;
	}
}
