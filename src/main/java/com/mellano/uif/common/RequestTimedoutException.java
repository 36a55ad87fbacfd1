/*
 * Displayable timeout exception that keeps the request ID for callers; the timeout is passed to
 * the message as plain decimal text, e.g. 30000 becomes '30000'.
 */
package com.mellano.uif.common;

/**
 * Request did not complete within the timeout
 *
 */
public final class RequestTimedoutException extends UifDisplayableException
{

	private static final long serialVersionUID = 9213374355876141410L;
	
private String id="";

  public RequestTimedoutException(String requestId,long timeoutmillisec)
  {
    super(LStr.make("UIF_REQUEST_TIMEDOUT", requestId, String.valueOf(timeoutmillisec)));
    id=requestId;
  }
  public String getRequestId(){
	  return id;
  }
}
