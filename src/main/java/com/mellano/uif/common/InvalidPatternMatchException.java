/*
 * Signals an invalid pattern match, using the INVALID_PATTERN_MATCH resource message, optionally
 * with a cause or a detail argument.
 */
package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

/*******************************************************************************
*
*@Purpose: Exception thrown when an invalid Pattern Match Exception is encountered. 
*
*
*******************************************************************************/ 
public class InvalidPatternMatchException extends UifDisplayableException
{
  public InvalidPatternMatchException()
  {
    super(LStr.make("INVALID_PATTERN_MATCH"));
  }
  
  InvalidPatternMatchException(LocalizableString lstr)
  {
    super(lstr);
  }
  
  public InvalidPatternMatchException(Throwable cause)
  {
    super(LStr.make("INVALID_PATTERN_MATCH"), cause);
  }
  
  /**
   * The message is not the exception text itself; it becomes argument {0}, interpolated into the
   * INVALID_PATTERN_MATCH resource string.
   */
  public InvalidPatternMatchException(String message)
  {
    super(LStr.make("INVALID_PATTERN_MATCH", message));
  }
}
