package com.mellano.uif.common.datatype;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;

/**
 * Value object identified only by its numeric handle; equality, hash code and XML all use the
 * handle alone.
 */
public final class OperationHandleVo
            implements Serializable
{
    /**
     * UID
     */
    private static final long serialVersionUID = 32898003471098017L;

    /**
     * Handle base
     */
    private static long m_HandleGenBase;

    /**
     * Handle
     */
    private long        m_Handle;

    /**
     * Transient fields are not serialized; after Java deserialization they hold 0 and null, not
     * -1, because field initializers are not run then.
     */
    private transient int m_BackendIndex = -1;

    private transient long m_LastUseTime = -1;

    private transient long m_TimeOut = -1;

    /**
     * Operation server side object
     */
    private transient Object    m_ServerObject;

    /**
     * Empty constructor
     */
    protected OperationHandleVo()
    {
        m_Handle = 0;
        m_ServerObject = null;
    }

    /**
     * Constructor
     * @param serverObject handles to operation server-side
     */
    public OperationHandleVo(Object serverObject)
    {
        this();
        // Locking on the class keeps concurrent constructors from taking the same handle; handles
        // count up from 0 within one JVM.
        synchronized(this.getClass())
        {
            m_Handle = m_HandleGenBase++;
        }
        m_ServerObject = serverObject;
    }

    /**
     * Retrieve current handle
     * @return handle
     */
    public long getHandle()
    {
        return m_Handle;
    }

    /**
     * Retrieve server object handle
     * @return handle
     */
    public Object getServerObject()
    {
        return m_ServerObject;
    }

    /**
     * Get hashcode
     * @return hashcode
     */
    @Override
    public int hashCode()
    {
        // The cast keeps the low 32 bits, so different handles may share a hash code; equals still
        // compares the full value.
        return (int) m_Handle;
    }

    /**
     * Equality check.
     * @param obj object to check against
     * @return result of check
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null || obj.getClass() != OperationHandleVo.class)
        {
            return false;
        }

        return m_Handle == ((OperationHandleVo) obj).m_Handle;
    }

    public void setBackendIndex_(int nIndex)
    {
        m_BackendIndex = nIndex;
    }

    public int getBackendIndex_()
    {
        return m_BackendIndex;
    }

    public void markAsUsed_()
    {
        m_LastUseTime = System.currentTimeMillis();
    }

    public void setTimeOut(long time)
    {
        // Values of zero or below are ignored, leaving the previous timeout, which is -1 at first.
        if (time > 0)
            m_TimeOut = time;
    }

    public long getTimeOut()
    {
        return m_TimeOut;
    }

    public long elapsedTimeSinceLastUsed()
    {
        // Before markAsUsed_ is called the last use time is -1, so at time 1000 this returns 1001.
        return System.currentTimeMillis() - m_LastUseTime;
    }

    /**
     * Convert to xml. persists handle as attribute
     * @param writer output object
     * @param context marshalling context
     */
    public void toXml(Object writer, Object context)
    {
        HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter)writer;

        XStreamUtil.addAttribute(hsWriter, "Hd", Long.toString(m_Handle));
    }

    /**
     * Convert from Xml
     * @param reader input object
     * @param context unmarshalling context
     */
    public void fromXml(Object reader, Object context)
    {
        HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;

        String val = hsReader.getAttribute("Hd");
        // A missing attribute keeps the current handle; a non-numeric one throws
        // NumberFormatException.
        if (null != val)
            m_Handle = Long.valueOf(hsReader.getAttribute("Hd"));
    }

    /**
     * Equality check
     * @param that object to check against
     * @return result of check
     */
    public boolean isSameAs(OperationHandleVo that)
    {
        if (null == that)
            return false;

        if (this == that)
            return true;

        if (m_Handle != that.m_Handle)
            return false;

        return true;
    }
}
