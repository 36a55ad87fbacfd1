package com.mellano.uif.common.datatype;

import com.mellano.uif.common.ExceptionInfo;

import java.io.Serializable;

/**
 * BackendInfoVo represents a logical backend information object of a worker 
 * transaction. 
 */
public final class BackendInfoVo implements Serializable 
{ 
    /** Backend id */
    private String m_BackendProgId;
    /** Backend Class Name*/
    private String m_ClassName;
    /** Backend init error*/
    private ExceptionInfo m_InitError;
    
    private static final long serialVersionUID = 32898003471098021L;
    
    /** Default Ctor */
    public BackendInfoVo()
    {
        m_BackendProgId = null;
        m_ClassName = null;
        m_InitError = null;
    }//default
    
    /** Convenience Ctor */
    public BackendInfoVo(String backendId, String classname, Throwable error)
    {
        m_BackendProgId = backendId;
        m_ClassName = classname;
        m_InitError = null;
        // The error is stored as an ExceptionInfo, not as the Throwable itself. A null error
        // leaves m_InitError null.
        if (error != null) {
            m_InitError = new ExceptionInfo(error);
        }
    }

    /** Returns the backend id */
    public String getBackendId() 
    {
        return m_BackendProgId;
    }//getBackendId

    /** Set the backend id */
    public void setBackendId(String id)
    {
        this.m_BackendProgId = id;
    }//setBackendId
    
    /** Returns the backend classname */
    public String getClassName() 
    {
        return m_ClassName;
    }//getClassName

    /** Set the backend class name */
    public void setClassName(String name)
    {
        this.m_ClassName = name;
    }//setClassName
    
    /** Returns the backend init error */
    public Throwable getInitError() 
    {
        if (m_InitError == null) return null;
        
        // The Throwable returned comes from ExceptionInfo.recreateException. It is null when no
        // init error was given.
        return m_InitError.recreateException();
    }//getInitError

    /**
     * return alias names of this backend.
     */
    public String[] getAliasNames()
    {
        // This always returns an empty array, never null.
        return new String[0];
    }
    
}//BackendInfoVo
