package com.mellano.uif.common.datatype;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;

/**
 * This class specifies exactly where in a target class returned by a service request,
 * reative authorization need to be performed. Resources count can contain a string separated
 * by delimiter eg "Phone, PhoneNumber, PhoneCode" or can be associative array
 *
 */
public final class ReactiveAuthSpec implements Serializable
{
    /**
     * UID
     */
    private static final long serialVersionUID = -8850039338418547269L;

    /**
     * resource name if single
     */
    private String m_strResourceName;

    /**
     * Data Path
     */
    private String m_strTargetPath;


    /**
     * Constructor
     * @param strResourceName resource name
     * @param strDataPath target data path
     */
    public ReactiveAuthSpec(String strResourceName, String strDataPath)
    {
        m_strResourceName = strResourceName;
        m_strTargetPath = strDataPath;
    }

    /**
     * Get reactive resource names
     * @return resource name
     */
    public String getResourceName()
    {
        return m_strResourceName;
    }

    /**
     * @param strResourceName  the resource name to set
     */
    public void setResourceName(String strResourceName)
    {
        this.m_strResourceName = strResourceName;
    }

    /**
     * Get target datapath
     * @return target path
     */
    public String getTargetPath()
    {
        return m_strTargetPath;
    }

    /**
     * @param strTargetPath  target path to set
     */
    public void setTargetPath(String strTargetPath)
    {
        this.m_strTargetPath = strTargetPath;
    }

    /**
     * @param writer output to write object data to
     * @param context marshalling context
     */
    public void toXml(Object writer,Object context)
    {
        HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter)writer;

        // Both values go out as attributes, and these names must match the ones read in fromXml.
        XStreamUtil.addAttribute(hsWriter, "RNm",m_strResourceName);
        XStreamUtil.addAttribute(hsWriter, "TPth", m_strTargetPath);

    }

    /**
     * @param reader input stream to read object data from
     * @param context unmarshalling context
     */
    public void fromXml(Object reader,Object context)
    {
        HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;

        // Each absent attribute leaves its field as it was, so reading into an existing object
        // only overwrites what the XML carries.
        String val = hsReader.getAttribute("RNm");
        if (null != val)
            m_strResourceName = val;

        val = hsReader.getAttribute("TPth");
        if (null != val)
            m_strTargetPath = val;
    }

    /**
     * Equality check
     * @param that class to check against
     * @return result of check
     */
    public boolean isSameAs(ReactiveAuthSpec that)
    {
        if (null == that)
            return false;

        if (this == that)
            return true;

        // Resource name is checked before target path; the first mismatch returns false.
        if (!XStreamUtil.checkEquality(m_strResourceName, that.m_strResourceName))
        {
            return false;
        }

        if (!XStreamUtil.checkEquality(m_strTargetPath, that.m_strTargetPath))
        {
            return false;
        }
        return true;
    }
}
