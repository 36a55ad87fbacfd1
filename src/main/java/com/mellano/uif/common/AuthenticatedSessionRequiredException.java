package com.mellano.uif.common;

/*******************************************************************************
*
*@Purpose: The client requires to be authenticated before it can make any calls. 
*
*
*******************************************************************************/ 
public final class AuthenticatedSessionRequiredException extends UifDisplayableException
{

  private static final long serialVersionUID = 3507726164566915818L;
  /**
   * The message is always the fixed UIF_AUTHENTICATED_SESSION_REQUIRED resource, and there is no
   * form with a cause.
   */
  public AuthenticatedSessionRequiredException()
  {
    super(LStr.make("UIF_AUTHENTICATED_SESSION_REQUIRED"));
  }  
}
