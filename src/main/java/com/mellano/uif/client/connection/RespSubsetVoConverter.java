/*
 * Converts ResponseSubsetVo for XStream the same way as the item converter. marshal opens a node
 * named from the context or from the alias, adds the ty attribute and delegates to toXml.
 * unmarshal creates a new object and fills it from the reader through fromXml.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.ResponseSubsetVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class RespSubsetVoConverter implements Converter {
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {
        // Exact class match, so subclasses are not handled here.
        return ResponseSubsetVo.class==clazz;
    }

    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
    {
    	assert(value!=null);
    	assert(value.getClass()==ResponseSubsetVo.class);

    	String nodeName = XStreamUtil.getNodeName(context);
    	// An empty name from the context falls back to the alias.
    	if(nodeName.length()<1)
    	{
    		nodeName = XStreamUtil.RespSubsetVoType.alias;
    	}
    	
		writer.startNode(nodeName);
		// The attribute goes on before toXml writes any child nodes.
		writer.addAttribute("ty",XStreamUtil.RespSubsetVoType.alias);
    	
    	ResponseSubsetVo respSubsetVo = (ResponseSubsetVo)value;
		respSubsetVo.toXml(writer,context);
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// This assert is skipped when assertions are disabled.
		assert(XStreamUtil.RespSubsetVoType.alias.equals(reader.getAttribute("ty")));
		
		ResponseSubsetVo respSubsetVo = new ResponseSubsetVo();
		respSubsetVo.fromXml(reader,context);
		
		return respSubsetVo;
	}

}
