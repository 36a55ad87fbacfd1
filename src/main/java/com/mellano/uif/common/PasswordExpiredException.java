package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

/**
 * Thrown when the user's password has expired
 */
public class PasswordExpiredException extends AuthenticationFailedException
{

	private static final long serialVersionUID = 1L;

    /**
     * Constructor with empty error message
     */
   public PasswordExpiredException()
    {
        super(LStr.make("USER_PASSWORD_EXPIRED"));
    }

    /**
     * Constructor with a custom localizable message
     */
    PasswordExpiredException(LocalizableString lstr)
    {
        super(lstr);
    }

    /**
     * Constructor with a cause
     */
    public PasswordExpiredException(Throwable cause)
    {
      super(LStr.make("USER_PASSWORD_EXPIRED"), cause);
    }


     /**
     * Constructor with non-empty error message (appended to main message)
     */
    public PasswordExpiredException(String message)
    {
      super(LStr.make("USER_PASSWORD_EXPIRED_PARAM", message));
    }

}
