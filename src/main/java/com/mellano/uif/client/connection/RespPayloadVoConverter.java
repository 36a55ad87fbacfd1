/*
 * Converts ResponsePayloadVo for XStream without opening a node of its own. marshal adds the ty
 * attribute to the node already open and lets the object write its content, and unmarshal rebuilds
 * the object through fromXml.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class RespPayloadVoConverter implements Converter {
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {
        return ResponsePayloadVo.class==clazz;
    }

    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        assert(value!=null);
    	assert(value.getClass()==ResponsePayloadVo.class);

    	// Written before toXml so that the attribute lands on the open node rather than on a child
    	// node.
    	writer.addAttribute("ty",XStreamUtil.RespPayloadVoType.alias);
    	
    	ResponsePayloadVo respPayloadVo = (ResponsePayloadVo)value;
		respPayloadVo.toXml(writer,context);	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Only checked when assertions are enabled.
		assert(XStreamUtil.RespPayloadVoType.alias.equals(reader.getAttribute("ty")));
		
		ResponsePayloadVo respPayloadVo = new ResponsePayloadVo();
		respPayloadVo.fromXml(reader,context);
		
		return respPayloadVo;
	}

}
