/*
 * Displayable exception for a dropped connection, built from the server ID, protocol, URL and a
 * detail message. The same four values fill the localized message and stay readable through
 * getters, and the cause is chained.
 */
package com.mellano.uif.common;

/**
 * If client is connected to a server a communication throwed an exception,
 * upper layers such as caching etc. should be notified of the disconnection
 *
 */
public final class ServerConnectionDroppedException
  extends UifDisplayableException
{
private static final long serialVersionUID = 9043401567168082144L;
  private String m_strServerId;
  private String m_strProtocol;
  private String m_strURL;
  private String m_strMsg = null;


  public ServerConnectionDroppedException(String serverId,
                                          String protocol,
                                          String URL,
                                          String msg,
                                          Throwable cause)
  {
    super(LStr.make("UIF_SERVERCONN_DROPPED",
                    serverId, protocol, URL, msg), cause);

    m_strServerId = serverId;
    m_strProtocol = protocol;
    m_strURL = URL;
    m_strMsg = msg;
  }

  public ServerConnectionDroppedException(String serverId,
                                          String protocol,
                                          String URL,
                                          Throwable cause)
  {
    // When no message is given, the cause's message is used, or an empty string when there is no
    // cause; a cause without a message passes null on.
    this(serverId, protocol, URL, cause != null ? cause.getMessage() : "", cause);
  }

  public String getServerId()
  {
    return m_strServerId;
  }

  public String getMsg()
  {
    return m_strMsg;
  }

  public String getProtocol()
  {
    return m_strProtocol;
  }

  public String getURL()
  {
    return m_strURL;
  }
}
