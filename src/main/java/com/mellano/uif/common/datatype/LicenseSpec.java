package com.mellano.uif.common.datatype;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class is a specification for licensing parameters
 */
public final class LicenseSpec
            implements Serializable
{
    /**
     * UID
     */
    private static final long serialVersionUID = 32398003471098355L;

    /**
     * Array of denied services
     */
    private String []   m_DeniedServiceNames;

    /**
     * Array of licensed apps
     */
    private String []   m_LicensedAppNames;

    /**
     * Backend identifier
     */
    private String      m_strBackendId;

    /**
     * Empty constructor
     */
    public LicenseSpec()
    {

    }

    /**
     * Constructor
     * @param deniedServiceNames array of svc names denied
     * @param licensedAppNames array of licensed applications
     */
    public LicenseSpec(String [] deniedServiceNames, String [] licensedAppNames)
    {
        // The arrays are kept as passed, not copied, so later changes made by the caller show up
        // in this spec.
        m_DeniedServiceNames = deniedServiceNames;
        m_LicensedAppNames = licensedAppNames;
    }

    /**
     * Constructor
     * @param strBackendId conditional license. Backend identifier
     * @param deniedServiceNames array of svc names denied
     * @param licensedAppNames array of licensed applications
     */
    public LicenseSpec(String strBackendId, String [] deniedServiceNames, String [] licensedAppNames)
    {
        m_DeniedServiceNames = deniedServiceNames;
        m_LicensedAppNames = licensedAppNames;
        m_strBackendId = strBackendId;
    }

    /**
     * Retrieve list of denied svcnames
     * @return array of names
     */
    public String [] getDeniedServiceNames()
    {
        // Returns the held array itself; writing into it changes this spec.
        return m_DeniedServiceNames;
    }

    /**
     * Set list of denied svcnames
     * @param deniedServiceNames array of names
     */
    public void setDeniedServiceNames(String [] deniedServiceNames)
    {
        m_DeniedServiceNames = deniedServiceNames;
    }

    /**
     * Get list of licensed apps
     * @return array of names
     */
    public String [] getLicensedAppNames()
    {
        return m_LicensedAppNames;
    }

    /**
     * Set array of license apps
     * @param licensedAppNames arary of names of apps licenses
     */
    public void setLicensedAppNames(String [] licensedAppNames)
    {
        m_LicensedAppNames = licensedAppNames;
    }

    /**
     * Retrieve conditional backend identifier
     * @return value
     */
    public String getBackendId()
    {
        return m_strBackendId;
    }

    /**
     * Convert to xml
     * @param writer output
     * @param context marshalling context
     */
    public void toXml(Object writer, Object context)
    {
        HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter)writer;
        MarshallingContext ctx = (MarshallingContext)context;

        // Attribute and child names here must match the ones fromXml looks for.
        XStreamUtil.addAttribute(hsWriter, "BId", m_strBackendId);

        // The node name is set before each array so each one is written as its own named child;
        // fromXml tells the two apart only by these names.
        XStreamUtil.setNodeName(ctx, "DSvc");
        XStreamUtil.convertAnother(ctx, m_DeniedServiceNames);
        XStreamUtil.setNodeName(ctx, "LApp");
        XStreamUtil.convertAnother(ctx, m_LicensedAppNames);

    }

    /**
     * Convert from xml
     * @param reader input
     * @param context unmarshalling context
     */
    public void fromXml(Object reader, Object context)
    {
        HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;
        UnmarshallingContext ctx = (UnmarshallingContext)context;

        // A missing attribute keeps the current backend id instead of clearing it.
        String val = hsReader.getAttribute("BId");
        if (null != val)
            m_strBackendId = val;

        // Children are matched by name, so their order does not matter and unknown ones are
        // skipped; every moveDown needs its moveUp to keep the reader in step.
        while (hsReader.hasMoreChildren())
        {
            hsReader.moveDown();
            String nodeName = hsReader.getNodeName();

            if (nodeName.equals("DSvc"))
            {
                Object oVal = XStreamUtil.convertAnother(ctx, this, String [].class);
                if (null != oVal)
                    m_DeniedServiceNames = (String [])oVal;
            }
            else if (nodeName.equals("LApp"))
            {
                Object oVal = XStreamUtil.convertAnother(ctx, this, String [].class);
                if (null != oVal)
                    m_LicensedAppNames = (String [])oVal;
            }

            hsReader.moveUp();
        }
    }

    /**
     * Equality check
     * @param that object to check against
     * @return result of check
     */
    public boolean isSameAs(LicenseSpec that)
    {
        if (null == that)
            return false;

        if (this == that)
            return true;

        if (!XStreamUtil.checkEquality(m_strBackendId, that.m_strBackendId))
            return false;

        // Arrays are compared element by element and in order; two null arrays are equal, but a
        // null array and an empty one are not.
        if (!Arrays.equals(m_DeniedServiceNames, that.m_DeniedServiceNames))
            return false;

        if (!Arrays.equals(m_LicensedAppNames, that.m_LicensedAppNames))
            return false;

        return true;
    }
}
