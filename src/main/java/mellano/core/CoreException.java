package mellano.core;

import mellano.core.strings.LocalizableString;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Base of the checked exceptions. The message is either a LocalizableString, shown in the
 * locale asked for, or a plain String.
 */
public class CoreException extends Exception
{
	private static final long serialVersionUID = 1L;

	protected LocalizableString m_MessageString;
	protected String m_ErrMsg;

	public CoreException(String message)
	{
		super(message);
		m_ErrMsg = message;
	}

	public CoreException(LocalizableString message)
	{
		this(message, null);
	}

	public CoreException(LocalizableString message, Throwable cause)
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

	/**
	 * @return the stack trace of t as printed by printStackTrace
	 */
	public static String getStackTraceAsString(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
