/*
 * Displayable exception reporting the actual and permitted request sizes, which are passed to the
 * message as Long values.
 */
package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

/**
 * Request size limit exceeded
 *
 */
public class SizeLimitExceededException extends UifDisplayableException
{

  private static final long serialVersionUID = 7686529708026911975L;

  public SizeLimitExceededException(long actual,
                                    long permitted)
  {
    super(LStr.make("UIF_REQUEST_SIZE_EXCEEDED",
      new Long(actual), new Long(permitted)));
  }

  /**
   * Package-private constructor that takes a ready-made localizable message.
   */
  SizeLimitExceededException(LocalizableString lstr)
  {
    super(lstr);
  }
}
