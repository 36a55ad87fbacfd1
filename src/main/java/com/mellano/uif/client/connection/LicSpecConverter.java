/*
 * XStream converter that writes a LicenseSpec as one element tagged with a type attribute and lets
 * the object write and read its own content. On writing, the element takes its name from the
 * marshalling context, or the type alias when that name is empty. On reading, only the type
 * attribute is checked, so the element name may differ.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.LicenseSpec;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream marshaling converter for LicenseSpec
 */
class LicSpecConverter implements Converter 
{
	public boolean canConvert(Class clazz) 
	{
		// Exact class match, so subclasses are not handled by this converter.
		return LicenseSpec.class == clazz;
	}

	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == LicenseSpec.class);
		
		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.LicSpecType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.LicSpecType.alias);
		((LicenseSpec)value).toXml(writer, context);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.LicSpecType.alias.equals(typeName));
				
		LicenseSpec vo = new LicenseSpec();
		vo.fromXml(reader, context);
		return vo;
	}
}
