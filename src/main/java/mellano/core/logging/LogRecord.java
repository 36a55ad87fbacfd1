/*
 * A JUL LogRecord that can also hold the LocalizableString its plain message was made from.
 */
package mellano.core.logging;

import mellano.core.strings.LocalizableString;

/**
 * A java.util.logging record that may carry its message as a LocalizableString.
 */
public class LogRecord extends java.util.logging.LogRecord
{
	private static final long serialVersionUID = 1L;

	private LocalizableString m_LocalizedString;

	public LogRecord(LogLevel level, String msg)
	{
		super(level, msg);
	}

	public LogLevel getLogLevel()
	{
		// Holds while the level is the LogLevel given to the constructor; a plain Level set later
		// makes the cast throw.
		return (LogLevel) getLevel();
	}

	public LocalizableString getLocalizedString()
	{
		return m_LocalizedString;
	}

	public void setLocalizedString(LocalizableString str)
	{
		m_LocalizedString = str;
	}
}
