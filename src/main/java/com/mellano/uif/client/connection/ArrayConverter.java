/*
 * Converts arrays whose innermost element type has an entry in XStreamUtil's type map. marshal
 * writes one node with the length in "sz" and the array class alias in "ty". Elements of simple
 * types become attributes "i0", "i1", and so on; other elements, nested arrays among them, become
 * child nodes named "<node>:<index>" through the context. unmarshal rebuilds the array from the
 * alias and size and places each child by the index in its name. Null elements are not written, so
 * those slots stay null on read.
 */
package com.mellano.uif.client.connection;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Array;
import java.util.Arrays;

@SuppressWarnings("unchecked")
class ArrayConverter implements Converter
{
	public boolean canConvert(Class clazz)
	{
		Class compType;

		if (!clazz.isArray())
		{
			return false;
		}
		compType = clazz.getComponentType();
		// Unwraps every level, so for String[][] the map lookup is made for String.
		while (compType.isArray())
		{
			compType = compType.getComponentType();
		}
		if (XStreamUtil.mapTypeToTypeInfo.containsKey(compType))
		{
			return true;
		}
		return false;
	}

	public void marshal(Object array, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		assert (array != null);
		assert (array.getClass().isArray());

		int length = Array.getLength(array);
		// compType is the direct component type (String[] for String[][]) and decides attribute or
		// child node. The innermost type found below only picks the alias.
		Class compType = array.getClass().getComponentType();

		Class tempCompType = array.getClass();
		while (tempCompType.isArray())
		{
			tempCompType = tempCompType.getComponentType();
		}
		TypeInfo info = XStreamUtil.mapTypeToTypeInfo.get(tempCompType);
		String nodeName = XStreamUtil.getNodeName(context);
		if (nodeName.length() < 1)
		{
			nodeName = info.alias;
			// A top-level array takes the alias as its name and stores it back in the context.
			XStreamUtil.setNodeName(context, nodeName);
		}
		writer.startNode(nodeName);
		XStreamUtil.addAttribute(writer, "sz", Integer.toString(length));
		XStreamUtil.addAttribute(writer, "ty", XStreamUtil.getAliasForClass(array.getClass()));

		for (int i = 0; i < length; ++i)
		{
			Object value = Array.get(array, i);
			if (value != null)
			{
				// A nested array is written as a child node like any other object.
				if (SimpleTypeConverter.canConvert(compType))
				{
					String attrVal = SimpleTypeConverter.toString(value, false);
					// The attribute name carries the index, so element 2 holding 7 is written as
					// i2="7".
					XStreamUtil.addAttribute(writer, "i" + i, attrVal);
				}
				else
				{
					// The nested converter takes this name from the context, so element 3 of node
					// "arr" becomes child "arr:3".
					XStreamUtil.setNodeName(context, nodeName + ":" + i);
					XStreamUtil.convertAnother(context, value);
				}
			}
		}
		writer.endNode();
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		String strCompType = reader.getAttribute("ty");
		Class arrCls = XStreamUtil.getClassForAlias(strCompType);
		assert (arrCls.isArray());
		Class compType = arrCls.getComponentType();
		int length = Integer.parseInt(reader.getAttribute("sz"));
		String nodeName = reader.getNodeName();

		Object retArray = Array.newInstance(compType, length);

		// A nested array is read from its child node like any other object.
		if (SimpleTypeConverter.canConvert(compType))
		{
			for (int i = 0; i < length; ++i)
			{
				String strValue = reader.getAttribute("i" + i);
				// A missing attribute marks an element that was null when written.
				if (strValue == null && !compType.isPrimitive())
				{
					Array.set(retArray, i, null);
				}
				else
				{
					Object value = SimpleTypeConverter.fromString(strValue, compType);
					Array.set(retArray, i, value);
				}
			}
		}
		else
		{
			Arrays.fill((Object[]) retArray, null);
			while (reader.hasMoreChildren())
			{
				reader.moveDown();
				String name = reader.getNodeName();
				// For node "arr", the child "arr:3" yields index 3, so children may arrive in any
				// order.
				assert (name.startsWith(nodeName+":"));
				name = name.substring(nodeName.length() + 1);
				int index = Integer.parseInt(name);
				// Passes the array as parent and the component type as the expected type.
				Object value = context.convertAnother(retArray, compType);
				Array.set(retArray, index, value);
				reader.moveUp();
			}
		}
		return retArray;
	}
}
