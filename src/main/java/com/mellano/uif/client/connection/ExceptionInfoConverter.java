/*
 * Converts ExceptionInfo objects to and from XML for XStream by carrying the whole object as one
 * Base64 text value. marshal writes an element tagged with a "ty" attribute holding the
 * ExceptionInfo alias, plus a single child that holds the encoded text. unmarshal expects that
 * same layout: it steps into the child, decodes its text and steps back out.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.ExceptionInfo;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * This class is used by XStream to convert com.mellano.uif.common.ExceptionInfo
 * objects to and from XML.
 */
class ExceptionInfoConverter implements Converter {

    /*
     * (non-Javadoc)
     * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
     */
    public boolean canConvert(Class clazz) {
        return ExceptionInfo.class == clazz;
    }

    /*
     * (non-Javadoc)
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
        assert value != null;
        assert value.getClass() == ExceptionInfo.class;

        // Pick up node name.
        String nodeName = XStreamUtil.getNodeName(context);
        // An empty name from the context means no enclosing field name was set, so the type alias
        // is used as the element name.
        if (nodeName.length() < 1)
            nodeName = XStreamUtil.ExceptionInfoType.alias;

        writer.startNode(nodeName);

        // Readers such as HashMapConverter look up this "ty" attribute to choose the class when
        // decoding a child node.
        writer.addAttribute("ty", XStreamUtil.ExceptionInfoType.alias);
        writer.startNode(XStreamUtil.Base64ValAlias);
        String strEnc = Base64Converter.encodeToString(value);

        writer.setValue(strEnc);
        writer.endNode();
        writer.endNode();
    }

    /*
     * (non-Javadoc)
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        assert XStreamUtil.ExceptionInfoType.alias.equals(reader.getAttribute("ty"));

        // Exactly one child is read here; any further children are not consumed.
        reader.moveDown();
        Object obj = Base64Converter.decodeFromString(reader.getValue());
        reader.moveUp();
        assert obj instanceof ExceptionInfo;

        return obj;
    }
}
