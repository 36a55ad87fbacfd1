/*
 * XStream converter for LocalizableString and its subclasses that stores the whole object as one
 * Base64 text child inside a typed element, instead of mapping its fields. Writing and reading
 * must stay symmetric: an element carrying the type attribute, holding a single child whose text
 * is Base64Converter's encoding of the object.
 */
package com.mellano.uif.client.connection;

import mellano.core.strings.LocalizableString;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream marshaling converter for mellano.core.strings.LocalizableString 
 */
class LocStringConverter implements Converter 
{
	public boolean canConvert(Class clazz) 
	{
		// isAssignableFrom accepts any subclass, unlike the exact-class checks of the other
		// converters in this package.
		return LocalizableString.class.isAssignableFrom(clazz);
	}

	/**
	 * Serialize the object to xml. 
	 */
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value instanceof LocalizableString);
		
		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.LocStringType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.LocStringType.alias);

		writer.startNode(XStreamUtil.Base64ValAlias);
		String strEnc = Base64Converter.encodeToString(value);
		writer.setValue(strEnc);		
		writer.endNode();
		
		writer.endNode();
	}

	/**
	 * Deserialize the object from xml. 
	 */
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.LocStringType.alias.equals(typeName));

		// Steps into the Base64 child and back out, so the reader is left on the outer element
		// when unmarshal returns.
		reader.moveDown();
		String strEnc = reader.getValue();
		Object vo = Base64Converter.decodeFromString(strEnc);
		reader.moveUp();

		assert ((vo instanceof LocalizableString));
		return vo;
	}
	
}
