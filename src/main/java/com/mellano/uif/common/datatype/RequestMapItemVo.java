/*
 * Carries one piece of data with an optional field name and a target path, and converts it to and
 * from XStream XML. toXml writes the name and path as Fld and Tgt attributes and hands the data to
 * XStreamUtil.objectToXml under the name Data. fromXml first tries XStreamUtil.simpleObjectFromXml
 * and only when that yields nothing looks for a Data child to read as a complex object. isSameAs
 * compares all three fields, while equals and hashCode come from Object.
 */
package com.mellano.uif.common.datatype;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;

public class RequestMapItemVo implements Serializable {

	private static final long serialVersionUID = -6700871330147862072L;

	private String m_fieldName = null;
	private Object m_data = null;
	private String m_targetPath = null;

	public RequestMapItemVo() {

	}

	public RequestMapItemVo(Object data, String targetPath) {
		// The field name is left null.
		this(data, null, targetPath);
	}
	
	public RequestMapItemVo(Object data, String fieldName, String targetPath) {
		this.setData(data);
		this.setFieldName(fieldName);
		this.setTargetPath(targetPath);
	}
	
	public void setFieldName(String fieldName) {
		m_fieldName = fieldName;
	}

	public String getFieldName() {
		return m_fieldName;
	}

	public void setData(Object data) {
		m_data = data;
	}

	public Object getData() {
		return m_data;
	}

	public void setTargetPath(String targetPath) {
		m_targetPath = targetPath;
	}

	public String getTargetPath() {
		return m_targetPath;
	}
	
	public void toXml(final Object writer, final Object context) {
		final HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter) writer;
		final MarshallingContext ctx = (MarshallingContext) context;

		XStreamUtil.addAttribute(hsWriter, "Fld", m_fieldName);
		XStreamUtil.addAttribute(hsWriter, "Tgt", m_targetPath);
		XStreamUtil.objectToXml(m_data, "Data", hsWriter, ctx);
		
	}

	public void fromXml(final Object reader, final Object context) {
		final HierarchicalStreamReader hsReader = (HierarchicalStreamReader) reader;
		final UnmarshallingContext ctx = (UnmarshallingContext) context;
		String val = hsReader.getAttribute("Fld");
		if (val != null)
			m_fieldName = val;
		val = hsReader.getAttribute("Tgt");
		if (val != null)
			m_targetPath = val;
		// The simple form is tried first; only a null result lets the loop below read a Data
		// child.
		Object oVal = XStreamUtil.simpleObjectFromXml("Data", hsReader);
		if (oVal != null)
			m_data = oVal;

		// Every child is visited and left with moveUp to keep the reader positioned; a Data child
		// is used only while m_data is still null.
		while (hsReader.hasMoreChildren()) {
			hsReader.moveDown();
			String nodeName = hsReader.getNodeName();

			if (m_data == null) {
				if (nodeName.equals("Data")) {
	        		oVal = XStreamUtil.complexObjectFromXml(this, hsReader, ctx);
	        		if(oVal != null) m_data = oVal;
				}
			}
			
			hsReader.moveUp();
		}
	}

	/**
	 * Checks if this RequestMapItemVo object equals the other RequestMapItemVo object.
	 */
	public boolean isSameAs(final RequestMapItemVo that) {
		if (that == null) {
			return false;
		}
		if (this == that) {
			return true;
		}
		if (!XStreamUtil.checkEquality(this.m_fieldName, that.m_fieldName)) {
			return false;
		}
		if (!XStreamUtil.checkEquality(this.m_targetPath, that.m_targetPath)) {
			return false;
		}
		if (!XStreamUtil.checkEquality(this.m_data, that.m_data)) {
			return false;
		}
		return true;
	}

	public String toString()
	{
	  // Output looks like {Data=x;FieldName=null;TargetPath=p;}, with null fields printed as
	  // "null".
	  final char e = ';';
	  StringBuffer b = new StringBuffer(512).append('{');
	  b.append("Data").append('=').append(getData()).append(e);
	  b.append("FieldName").append('=').append(getFieldName()).append(e);
	  b.append("TargetPath").append('=').append(getTargetPath()).append(e);
	  return b.append('}').toString();
	}
}
