/*
 * IOException that wraps the failing cause and records the payload version, client send time,
 * ticket, request ID and request type of the message being read or written, all exposed through
 * read-only getters.
 */
package com.mellano.uif.common;

import java.io.IOException;

/**
 * A readObject or writeObject operation failed; wraps general IOException
 * and provides further details
 */

public class PayloadIOException extends IOException
{

  private static final long serialVersionUID = -1041722249713396003L;

  private byte m_PayloadVersion;
  private long m_ClientSendTime;
  private String m_RequestId;
  private String m_Ticket;
  private byte m_RequestType;

  /**
   * Constructor with parameters
   *
   */
  public PayloadIOException (byte version,
                             long clientSendTime,
                             String ticket,
                             String requestId,
                             byte reqType,
                             Exception cause )
  {
    // IOException(Throwable) keeps the cause and takes its toString() as the message. Note that
    // the parameters take the ticket before the request ID, the reverse of the field order.
    super( cause );
    m_PayloadVersion = version;
    m_ClientSendTime = clientSendTime;
    m_Ticket = ticket;
    m_RequestId = requestId;
    m_RequestType = reqType;
  }

  public byte getPayloadVersion()
  {
    return m_PayloadVersion;
  }

  public long getClientSendTime()
  {
    return m_ClientSendTime;
  }

  public String getTicket()
  {
    return m_Ticket;
  }

  public String getRequestId()
  {
    return m_RequestId;
  }

  public byte getRequestType()
  {
    return m_RequestType;
  }



}
