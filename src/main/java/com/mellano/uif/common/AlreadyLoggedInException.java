/*
 * Signals a user who is already logged in; the only constructor takes its displayable message from
 * the UIF_USER_ALREADY_LOGGED_IN key of the common resource bundle.
 */
package com.mellano.uif.common;

/*******************************************************************************
*
*@Purpose: User already logged in.
*
*
*******************************************************************************/ 
public final class AlreadyLoggedInException extends UifDisplayableException
{
  private static final long serialVersionUID = 3507726164566915818L;
  public AlreadyLoggedInException()
  {
    super(LStr.make("UIF_USER_ALREADY_LOGGED_IN"));
  }
}
