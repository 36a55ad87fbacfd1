/*
 * Unchecked exception carrying either a LocalizableString or a plain message; getMessage() renders
 * in the default locale, and a localizable message, when set, takes precedence over the plain one.
 */
package mellano.core;

import mellano.core.strings.LocalizableString;

import java.util.Locale;

/**
 * Base of the unchecked exceptions. The message is either a LocalizableString, shown in the
 * locale asked for, or a plain String.
 */
public class CoreRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	protected LocalizableString m_MessageString;
	protected String m_ErrMsg;

	public CoreRuntimeException()
	{
		super();
	}

	public CoreRuntimeException(String message)
	{
		super(message);
		m_ErrMsg = message;
	}

	public CoreRuntimeException(String message, Throwable cause)
	{
		super(message, cause);
		m_ErrMsg = message;
	}

	public CoreRuntimeException(Throwable cause)
	{
		super(cause);
		// The cause's toString, its class name and message, becomes the plain message; a null
		// cause leaves it null.
		m_ErrMsg = (cause == null ? null : cause.toString());
	}

	/**
	 * Sets no plain message, so getMessage depends wholly on the LocalizableString.
	 */
	public CoreRuntimeException(LocalizableString message)
	{
		super();
		m_MessageString = message;
	}

	public CoreRuntimeException(LocalizableString message, Throwable cause)
	{
		super(cause);
		m_MessageString = message;
	}

	public LocalizableString getLocalizableString()
	{
		return m_MessageString;
	}

	public String getMessage()
	{
		return getMessage(Locale.getDefault());
	}

	public String getMessage(Locale locale)
	{
		if (m_MessageString != null)
		{
			return m_MessageString.toString(locale);
		}
		return m_ErrMsg;
	}
}
