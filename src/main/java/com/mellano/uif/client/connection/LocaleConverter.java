/*
 * XStream converter that writes a Locale as one empty element with language, country and variant
 * as attributes, and rebuilds the Locale from those attributes. The element name comes from the
 * marshalling context, or the type alias when that name is empty.
 */
package com.mellano.uif.client.connection;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Locale;

/**
 * XStream marshaling converter for java.util.Locale 
 */
class LocaleConverter implements Converter 
{
	public boolean canConvert(Class clazz) 
	{
		return Locale.class == clazz;
	}

	/**
	 * Serialize the object to xml. 
	 */
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == Locale.class);
		
		Locale loc = (Locale)value;

		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.LocaleType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.LocaleType.alias);
		XStreamUtil.addAttribute(writer, "Lg", loc.getLanguage());
		XStreamUtil.addAttribute(writer, "Ct", loc.getCountry());
		XStreamUtil.addAttribute(writer, "Vr", loc.getVariant());
		
		writer.endNode();
	}

	/**
	 * Deserialize the object from xml. 
	 */
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.LocaleType.alias.equals(typeName));
		String lng = reader.getAttribute("Lg");
		String cty = reader.getAttribute("Ct");
		String var = reader.getAttribute("Vr");
		// Locale's constructor rejects null arguments, so all three attributes must be present
		// when reading. An empty variant, as for en_US with no variant, must come back as an empty
		// string rather than a missing attribute.
		return new Locale(lng, cty, var);
	}
	
}
