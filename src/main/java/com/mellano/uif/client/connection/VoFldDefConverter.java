/*
 * Converts a VoFieldDef to and from one XML node for XStream, with every property carried as an
 * attribute. marshal writes the node and stores the numeric bounds as alias-prefixed text.
 * unmarshal reads each attribute back only when it is present and rebuilds the bounds by
 * reflection. Because of this, both methods must agree on the attribute names and on the bound
 * format.
 */
package com.mellano.uif.client.connection;

import mellano.core.vo.VoFieldDef;

import com.mellano.uif.common.UifRuntimeException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A <b>XStream</b> converter for the <tt>VoFieldDef</tt> class.
 *
 */
class VoFldDefConverter implements Converter
{
	/**
	 * Only the exact class matches, so subclasses of VoFieldDef are not handled by this converter.
	 */
	public boolean canConvert(Class clazz) {
		return (VoFieldDef.class == clazz);
	}
	
	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		assert(value != null);
		VoFieldDef fld = (VoFieldDef) value;
		
		// When the context gives an empty name, the type alias is used instead, so a field written
		// without a name from its parent still gets a node.
		String nodeName = XStreamUtil.getNodeName(context);
		if (nodeName.length() < 1)
		{
			nodeName = XStreamUtil.VoFldDefType.alias;
		}
		writer.startNode(nodeName);
		XStreamUtil.addAttribute(writer, "ty",
				XStreamUtil.VoFldDefType.alias);
		XStreamUtil.addAttribute(writer, "V",
				"1");
		XStreamUtil.addAttribute(writer, "Nm", fld.getName());
		XStreamUtil.addAttribute(writer, "Typ", fld.getDataType());		
		Number min = fld.getMinimum(), max = fld.getMaximum();
		// numeric bounds are written as "<type alias>:<value>"
		if (min != null) {
			// The alias comes from the runtime class of the bound, which lets unmarshal rebuild
			// the same Number subclass.
			String sType = XStreamUtil.getAliasForClass(min.getClass());
			writer.addAttribute("Min", sType + ":" + min.toString());
		}
		if (max != null) {
			String sType = XStreamUtil.getAliasForClass(max.getClass());
			writer.addAttribute("Max", sType + ":" + max.toString());
		}		
		XStreamUtil.addAttribute(writer, "Def", fld.getDefaultVal());
		XStreamUtil.addAttribute(writer, "IsCh", 
				Boolean.toString(fld.isChoice()));
		
		XStreamUtil.addAttribute(writer, "OrgTbl", fld.getOrigTableName());
		XStreamUtil.addAttribute(writer, "OrgFld", fld.getOrigFieldName());
		XStreamUtil.addAttribute(writer, "Rel", fld.getRelation());
		XStreamUtil.addAttribute(writer, "IsFKy", Boolean.toString(fld.isForeignKey()));
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		// This assert checks the type tag only when assertions are enabled; otherwise a node with
		// another tag is read anyway.
		assert(XStreamUtil.VoFldDefType.alias.equals(reader.getAttribute("ty")));
		VoFieldDef fld = new VoFieldDef();
		// Each attribute is applied only if it is present, so a missing attribute leaves the
		// VoFieldDef default in place.
		String val = reader.getAttribute("Nm");
		if (val != null) {
			fld.setName(val);
		}
		val = reader.getAttribute("Typ");
		if (val != null) {
			fld.setDataType(val);
		}
		val = reader.getAttribute("Min");
		if (val != null) {
			// The alias is taken as exactly the first two characters and the value from index 3
			// on, skipping the colon: "ab:12" gives alias "ab" and value "12". An alias of any
			// other length would be split wrongly.
			String sType = val.substring(0, 2); val = val.substring(3);
			Class numClass = XStreamUtil.getClassForAlias(sType);
			assert(numClass != null);
			assert(Number.class.isAssignableFrom(numClass));
			try {
				// The bound is built through the Number class's public String constructor; a
				// missing constructor or unparsable text is wrapped in UifRuntimeException.
				fld.setMinimum((Number) numClass.getConstructor(String.class).newInstance(val));
			}
			catch(Exception ex) {
				throw new UifRuntimeException(ex);
			}
		}
		val = reader.getAttribute("Max");
		if (val != null) {
			String sType = val.substring(0, 2); val = val.substring(3);
			Class numClass = XStreamUtil.getClassForAlias(sType);
			assert(numClass != null);
			assert(Number.class.isAssignableFrom(numClass));
			try {
				fld.setMaximum((Number) numClass.getConstructor(String.class).newInstance(val));
			}
			catch(Exception ex) {
				throw new UifRuntimeException(ex);
			}
		}
		val = reader.getAttribute("Def");
		if (val != null) {
			fld.setDefaultVal(val);
		}
		val = reader.getAttribute("IsCh");
		if (val != null) {
			// parseBoolean yields true only for "true", in any letter case; any other text gives
			// false.
			fld.setChoice(Boolean.parseBoolean(val));
		}
		
		val = reader.getAttribute("OrgTbl");
		if (val != null) {
			fld.setOrigTableName(val);
		}

		val = reader.getAttribute("OrgFld");
		if (val != null) {
			fld.setOrigFieldName(val);
		}

		val = reader.getAttribute("Rel");
		if (val != null) {
			fld.setRelation(val);
		}

		val = reader.getAttribute("IsFKy");
		if (val != null) {
			fld.setForeignKey(Boolean.parseBoolean(val));
		}
		return fld;
	}
}
