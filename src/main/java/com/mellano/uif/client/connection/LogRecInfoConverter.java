/*
 * XStream converter for LogRecordInfo that stores the whole object as Base64 text in one child
 * node of a typed element. It uses the same layout as the LocalizableString converter but matches
 * only the exact class.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.LogRecordInfo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream marshaling converter for com.mellano.uif.common.LogRecordInfo 
 */
class LogRecInfoConverter implements Converter 
{
	public boolean canConvert(Class clazz) 
	{
		return LogRecordInfo.class == clazz;
	}

	/**
	 * Serialize the object to xml. 
	 */
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == LogRecordInfo.class);
		
		// An empty node name from the context falls back to the type alias, so the element always
		// has a name.
		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.LogRecInfoType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.LogRecInfoType.alias);
		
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
		assert (XStreamUtil.LogRecInfoType.alias.equals(typeName));
		
		// moveDown enters the single Base64 child; moveUp must follow so the reader is left on the
		// outer element when this returns.
		reader.moveDown();
		String strEnc = reader.getValue();
		Object vo = Base64Converter.decodeFromString(strEnc);
		reader.moveUp();
		
		assert ((vo instanceof LogRecordInfo));
		return vo;
	}
}
