package com.mellano.uif.client.connection;

import java.util.EventObject;

/**
 *This class represents state changes that specifically relate to communications between a user and a server.
 */
public final class SessionEvent extends EventObject
{
	private static final long serialVersionUID = -1739603852086582668L;
    private String m_strUserName;
	private String m_strServerId;

    SessionEvent(String strServerId,String strUserName, Object source)
    {
        super(source);
        
        m_strUserName=strUserName;
        m_strServerId = strServerId;
    }
    /**
     * Get the user name for this session
     *
     *@return the user name for this session
     */
    public String getUserName()
    {
        return m_strUserName;
    }

    /**
     * Get the server for this session
     *
     * @return the server id for this session
     */
    public String getServerId()
    {
        return m_strServerId;
    }        
    
    /**
     * Returns a string  that best identifies the event. Can be used for event seggregation
     * @return A string  that best identifies the event
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        buf.append("Server: ");
        buf.append(m_strServerId);
        buf.append("; UserName: ");
        buf.append(m_strUserName);
        buf.append(" ");
        buf.append(super.toString());
        
        return buf.toString();
    }
  
}
