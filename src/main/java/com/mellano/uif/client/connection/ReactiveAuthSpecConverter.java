/*
 * XStream converter that writes a ReactiveAuthSpec as a typed element whose content the object
 * produces with toXml, and rebuilds it by filling an empty instance through fromXml. The element
 * name is taken from the marshalling context, or the type alias when that name is empty.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.ReactiveAuthSpec;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream marshaling converter for ReactiveAuthSpec
 */
class ReactiveAuthSpecConverter implements Converter 
{
	public boolean canConvert(Class clazz) 
	{
		return ReactiveAuthSpec.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == ReactiveAuthSpec.class);
		
		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.ReacAuthSpecType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.ReacAuthSpecType.alias);
		((ReactiveAuthSpec)value).toXml(writer, context);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.ReacAuthSpecType.alias.equals(typeName));
				
		// Both constructor arguments are null; the instance relies on fromXml to supply its state.
		ReactiveAuthSpec vo = new ReactiveAuthSpec(null, null);
		vo.fromXml(reader, context);
		return vo;
	}
}
