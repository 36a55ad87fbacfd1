/*
 * Converts a VoMetaData to and from an XML node for XStream. Scalar properties become attributes,
 * while the primary key array and the field definition array are written as child nodes named
 * "PKy" and "Fld". marshal names each child by setting the node name in the context just before
 * delegating. unmarshal dispatches on those same names, so both sides must change together.
 */
package com.mellano.uif.client.connection;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A <b>XStream</b> converter for the <tt>VoMetaData</tt> class.
 *
 */
class VoMetadataConverter implements Converter
{
	public boolean canConvert(Class clazz) {
		return (VoMetaData.class == clazz);
	}
	
	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		assert(value != null);
		
		VoMetaData vom = (VoMetaData) value;
		
		String nodeName = XStreamUtil.getNodeName(context);
		// When the context gives an empty name, the node falls back to the type alias.
		if (nodeName.length() < 1)
		{
			nodeName = XStreamUtil.VoMetadataType.alias;
		}
		writer.startNode(nodeName);
		XStreamUtil.addAttribute(writer, "ty",
				XStreamUtil.VoMetadataType.alias);
		XStreamUtil.addAttribute(writer, "Nm", vom.getName());
		XStreamUtil.addAttribute(writer, "TNm", vom.getTableName()); 
		// The type is stored as decimal text and read back with Integer.parseInt, which throws on
		// non-numeric text.
		XStreamUtil.addAttribute(writer, "Typ", 	Integer.toString(vom.getType()));
		XStreamUtil.addAttribute(writer, "BTNm", vom.getBaseTableName());
		XStreamUtil.addAttribute(writer, "BId", vom.getBackendId());
		XStreamUtil.addAttribute(writer, "Cls", vom.getVoClassName());

		// The name must be set before each convertAnother call so that the child node carries the
		// name unmarshal looks for; without it the two arrays could not be told apart on reading.
		XStreamUtil.setNodeName(context, "PKy");
		XStreamUtil.convertAnother(context, vom.getPrimaryKeys());
		
		XStreamUtil.setNodeName(context, "Fld");
		XStreamUtil.convertAnother(context, vom.getFields());

		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		assert(XStreamUtil.VoMetadataType.alias.equals(reader.getAttribute("ty")));
		
		VoMetaData vom = new VoMetaData();
		
		String val = reader.getAttribute("Nm");
		if (val != null) {
			vom.setName(val);
		}
		val = reader.getAttribute("TNm");
		if (val != null) {
			vom.setTableName(val);
		}
		val = reader.getAttribute("Typ");
		if (val != null) {
			vom.setType(Integer.parseInt(val));
		}
		val = reader.getAttribute("BTNm");
		if (val != null) {
			vom.setBaseTableName(val);
		}
		val = reader.getAttribute("BId");
		if (val != null) {
			vom.setBackendId(val);
		}
		val = reader.getAttribute("Cls");
		if (val != null) {
			vom.setVoClassName(val);
		}

        // Children are matched by name in any order; a child with any other name is entered and
        // left without being read.
        while(reader.hasMoreChildren()) {

        	reader.moveDown();
                
            String nodeName = reader.getNodeName();
            if (nodeName.equals("PKy")) {
            	// A null result leaves the primary keys unset.
            	Object oVal = XStreamUtil.convertAnother(context, this, String[].class);
            	if (oVal != null) {
            		vom.setPrimaryKeys((String[]) oVal);
            	}
            }
            else if (nodeName.equals("Fld")) {
            	Object oVal = XStreamUtil.convertAnother(context, this, VoFieldDef[].class);
            	if (oVal != null) {
            		vom.setFields((VoFieldDef[]) oVal);
            	}
            }
        	
            // Each moveDown is paired with a moveUp, including for unrecognised children, which
            // keeps the reader positioned at the next sibling.
            reader.moveUp();                
        }
        
		return vom;
	}
}
