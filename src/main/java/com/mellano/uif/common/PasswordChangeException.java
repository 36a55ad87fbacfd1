package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

/**
 * Thrown when a password change fails
 */
public class PasswordChangeException extends UifDisplayableException
{

	private static final long serialVersionUID = 1L;

    /**
     * Constructor with empty error message
     */
   public PasswordChangeException()
    {
        super(LStr.make("PASSWORD_CHANGE_FAILED"));
    }

    /**
     * Constructor with a custom localizable message
     */
    PasswordChangeException(LocalizableString lstr)
    {
        super(lstr);
    }

    /**
     * Constructor with a cause
     */
    public PasswordChangeException(Throwable cause)
    {
      super(LStr.make("PASSWORD_CHANGE_FAILED"), cause);
    }


     /**
     * Constructor with non-empty error message (appended to main message)
     */
    public PasswordChangeException(String message)
    {
      super(LStr.make("PASSWORD_CHANGE_FAILED_PARAM", message));
    }

}
