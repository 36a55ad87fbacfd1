/*
 * Signals failed authentication. Constructors either use the fixed USER_AUTHENTICATION_FAILED
 * resource message or take a caller's message, as a LocalizableString or a plain String,
 * optionally with a cause.
 */
package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

/*******************************************************************************
*
*@Purpose: Authentication failed.
*
*******************************************************************************/ 
public class AuthenticationFailedException extends UifDisplayableException
{
  private static final long serialVersionUID = 7432560007786726203L;

  public AuthenticationFailedException()
  {
    super(LStr.make("USER_AUTHENTICATION_FAILED"));
  }
  
  public AuthenticationFailedException(Throwable cause)
  {
    super(LStr.make("USER_AUTHENTICATION_FAILED"), cause);
  }
  
  AuthenticationFailedException(LocalizableString lstr)
  {
    super(lstr);
  }
  
  /**
   * The text goes straight to the superclass instead of a resource key, so it is not looked up in
   * the bundle.
   */
  public AuthenticationFailedException(String message)
  {
    super(message);
  }
  
  public AuthenticationFailedException(LocalizableString localString, Throwable cause)
  {
    super(localString, cause);
  }
  
  public AuthenticationFailedException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
