/*
 * Converts HashMap instances and their subclasses to and from XML for XStream. marshal writes each
 * entry whose value is null or of a simple type as an attribute named by its key. Arrays and other
 * values become child nodes named by the key and are converted through XStreamUtil. unmarshal
 * reads the attributes first, then each child node, using the child's "ty" attribute to find its
 * class. It always returns a plain HashMap.
 */
package com.mellano.uif.client.connection;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is used by XStream to convert HashMap objects to and from XML.
 * 
 */
class HashMapConverter implements Converter
{
	/**
	 * Written as the attribute value for null map values; on read, this text or a missing
	 * attribute yields a null entry.
	 */
	static String NULL_VALUE = "~N>U$L<L~";

	public boolean canConvert(Class clazz)
	{
		return HashMap.class.isAssignableFrom(clazz);
	}

	/**
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object,
	 * com.thoughtworks.xstream.io.HierarchicalStreamWriter,
	 * com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
		assert value != null;
		assert HashMap.class.isAssignableFrom(value.getClass());
		HashMap map = (HashMap) value; // cast into local variable

		// Pick up node name.
		String nodeName = XStreamUtil.getNodeName(context);
		if (nodeName.length() < 1)
			nodeName = XStreamUtil.HashMapAlias;

		writer.startNode(nodeName);
		writer.addAttribute("ty", XStreamUtil.HashMapAlias);
		HashMap<String, Object> xmlNodes = new HashMap<String, Object>();

		// Keys must all be Strings, since they are copied into a String array and used as XML
		// attribute and element names.
		String[] fields = (String[]) map.keySet().toArray(new String[map.size()]);

		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			Object fldVal = map.get(field);

			if (fldVal == null) {
				writer.addAttribute(field, NULL_VALUE);
			} else {
				Class type = fldVal.getClass();
				if (type.isArray()) {
					xmlNodes.put(field, fldVal);
				} else {
					TypeInfo typeInfo = XStreamUtil.mapTypeToTypeInfo.get(type);

					if (typeInfo != null) {
						if (SimpleTypeConverter.canConvert(typeInfo.type)) {
							String attrVal = SimpleTypeConverter.toString(fldVal, true);

							XStreamUtil.addAttribute(writer, field, attrVal);
						} else {
							xmlNodes.put(field, fldVal);
						}
					} else {
						xmlNodes.put(field, fldVal);
					}
				}
			}
		}

		// Children are written only after every attribute, because an XStream writer accepts
		// attributes only before an element's first child; hence the deferral into xmlNodes.
		Iterator iter = xmlNodes.keySet().iterator();

		while (iter.hasNext()) {
			String field = (String) iter.next();
			// Setting the node name first makes the nested converter name its element after the
			// map key.
			XStreamUtil.setNodeName(context, field);
			XStreamUtil.convertAnother(context, xmlNodes.get(field));
		}

		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		assert XStreamUtil.HashMapAlias.equals(reader.getAttribute("ty"));
		HashMap<String, Object> map = new HashMap<String, Object>();

		Iterator<String> iter = reader.getAttributeNames();

		while (iter.hasNext()) {
			String key = iter.next();

			if ("ty".equals(key)) {
				continue;
			}

			String strVal = reader.getAttribute(key);

			// When the name as listed doesn't resolve, the escaped spelling is tried: "$x" is
			// looked up as "_-x", and "a_b" as "a__b".
			if (strVal == null) {
				if (key.startsWith("$")) {
					String escapedKey = "_-" + key.substring(1);
					strVal = reader.getAttribute(escapedKey);
				} else if (key.indexOf('_') >= 0) {
					String escapedKey = key.replace("_", "__");
					strVal = reader.getAttribute(escapedKey);
				}
			}

			if (strVal == null || NULL_VALUE.equals(strVal)) {
				map.put(key, null);
			} else {
				// No target type is passed, so fromString works from the attribute text alone.
				Object value = SimpleTypeConverter.fromString(strVal, null);
				map.put(key, value);
			}
		}

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			String type = reader.getAttribute("ty");

			Class nodeType = XStreamUtil.getClassForAlias(type);
			assert nodeType != null;
			// The decoded value is stored under its element name, which restores the original key.
			Object oVal = XStreamUtil.convertAnother(context, this, nodeType);

			map.put(nodeName, oVal);
			reader.moveUp();
		}

		return map;
	}
}
