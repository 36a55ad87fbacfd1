/*
 * XStream converter that writes Money as an empty typed element with a format marker, the decimal
 * amount and the currency code as attributes. Reading uses only the amount and the currency; the
 * format marker is written but not examined.
 */
package com.mellano.uif.client.connection;

import mellano.core.Money;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;

/**
 * XStream marshaling converter for mellano.core.Money 
 */
class MoneyConverter implements Converter 
{
	public boolean canConvert(Class clazz) 
	{
		return Money.class == clazz;
	}

	/**
	 * Serialize the object to xml. 
	 */
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
	{
		assert (value != null);
		assert (value.getClass() == Money.class);
		
		Money money = (Money)value;

		String nname = XStreamUtil.getNodeName(context);
		if (nname.length() < 1)
			nname = XStreamUtil.MoneyType.alias;
		
		writer.startNode(nname);
		writer.addAttribute("ty", XStreamUtil.MoneyType.alias);
		XStreamUtil.addAttribute(writer, "Ver", "1");
		// BigDecimal.toString keeps the scale, so 12.50 is written as "12.50" and read back by new
		// BigDecimal with scale 2. Very small or very large values may appear in exponent form
		// such as 1E+3, which the BigDecimal constructor also parses.
		XStreamUtil.addAttribute(writer, "Val", money.getDecValue().toString());
		XStreamUtil.addAttribute(writer, "Curr", money.getCurrencyCode());
		
		writer.endNode();
	}

	/**
	 * Deserialize the object from xml. 
	 */
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) 
	{
		String typeName = reader.getAttribute("ty");
		assert (XStreamUtil.MoneyType.alias.equals(typeName));
		String val = reader.getAttribute("Val");
		String cur = reader.getAttribute("Curr");
		return new Money(new BigDecimal(val), cur);
	}
	
}
