/*
 * Displayable exception that names an unavailable server by its displayable name and holds
 * optional retry-after text. Every constructor ends in the five-argument one, which builds the
 * message, stores the server ID and retry-after text, and adds user name, client ID and timestamp
 * as exception context.
 */
package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

import com.mellano.uif.client.connection.ConnectionVo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server is not available, return the user a friendly message.
 *
 */
public class ServerNotAvailableException extends UifDisplayableException
{

private static final long serialVersionUID = -8531750780151195626L;
protected String serverId = "";
  protected String retryAfter;
  protected static final String CUSTOM_BUNDLE_NAME =
    "com.mellano.uif.custom.Resources";

  public ServerNotAvailableException(String serverId)
{
    this(serverId, null);
  }

  public ServerNotAvailableException(String serverId, Throwable cause)
{
	    this(serverId, null, null, cause);
  }

  public ServerNotAvailableException(String serverId, String clientId, Throwable cause)
{
	    this(serverId, null, clientId, cause);
  }

  public ServerNotAvailableException(String serverId, String userId, String clientId, Throwable cause)
  {
      this(serverId, userId, clientId, null, cause);
  }

  public ServerNotAvailableException(String serverId, String userId, String clientId, String strRetryAfter, Throwable cause)
  {
    // generateLStr is static because an argument to super() cannot call instance methods; it looks
    // up the server's display name through ConnectionVo.
    super(generateLStr(serverId), cause);
	this.serverId = serverId;
    this.retryAfter = strRetryAfter;

    // User and client context are added only for non-null, non-empty values.
    if (userId != null && !userId.isEmpty())
    {
      addContext(ExceptionContext.ContextParam.USER_NAME,userId);
    }

    if (clientId != null && !clientId.isEmpty())
    {
      addContext(ExceptionContext.ContextParam.CLIENT_ID,clientId);
    }

    // The timestamp is always added. It is taken at construction and formatted in the default time
    // zone as year/month/day hours:minutes:seconds:milliseconds.
    Date date = new Date(System.currentTimeMillis());
    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
    addContext(ExceptionContext.ContextParam.TIMESTAMP,df.format(date));

  }

  public String getServerId()
{
	return serverId;
  }

  private static LocalizableString generateLStr(String serverID)
  {

    String serverName  = ConnectionVo.getServerDisplayableName(serverID);
    return LStr.make("UIF_SERVER_NOTAVAILABLE",serverName);

  }

}
