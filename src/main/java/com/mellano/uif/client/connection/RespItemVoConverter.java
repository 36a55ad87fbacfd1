/*
 * Converts ResponseItemVo for XStream. marshal opens its own node, tags it with a ty attribute and
 * lets the object write its fields through toXml. unmarshal builds a new ResponseItemVo and fills
 * it through fromXml.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.ResponseItemVo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

class RespItemVoConverter implements Converter 
{
	/**
	 * Matches the exact class only, so subclasses of ResponseItemVo are not picked up.
	 */
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {
        return ResponseItemVo.class==clazz;
    }

    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) 
    {
    	assert(value!=null);
    	assert(value.getClass()==ResponseItemVo.class);

    	String nodeName = XStreamUtil.getNodeName(context);
    	// An empty node name from the context falls back to the type alias.
    	if(nodeName.length()<1)
    	{
    		nodeName = XStreamUtil.RespItemVoType.alias;
    	}
    	
		writer.startNode(nodeName);
		// unmarshal checks this alias against the node it reads.
		writer.addAttribute("ty",XStreamUtil.RespItemVoType.alias);
    	
    	ResponseItemVo respItemVo = (ResponseItemVo)value;
		respItemVo.toXml(writer,context);
		writer.endNode();
	}


	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// The check only runs when assertions are enabled.
		assert(XStreamUtil.RespItemVoType.alias.equals(reader.getAttribute("ty")));
		
		ResponseItemVo respItemVo = new ResponseItemVo();
		respItemVo.fromXml(reader,context);
		
		return respItemVo;
	}
}
