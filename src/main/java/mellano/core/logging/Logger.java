package mellano.core.logging;

import mellano.core.strings.LocalizableString;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named logger that hands its records on to java.util.logging, so JUL's configuration
 * (handlers and levels) applies.
 */
public class Logger
{
	/**
	 * Extra roots, such as a library's namespace, kept so that the configuration set on them
	 * is not lost when JUL drops loggers nobody holds.
	 */
	private static final List<java.util.logging.Logger> s_RootLoggers = new CopyOnWriteArrayList<java.util.logging.Logger>();

	private static final StackWalker STACK_WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private final java.util.logging.Logger m_Logger;

	private Logger(String name)
	{
		m_Logger = java.util.logging.Logger.getLogger(name);
	}

	public static Logger getLogger(String name)
	{
		return new Logger(name);
	}

	/**
	 * Makes the namespace name an additional root handled by this logging: its records go to
	 * the configured handlers, filtered by the configured levels.
	 */
	public static void addRootLogger(String name)
	{
		java.util.logging.Logger root = java.util.logging.Logger.getLogger(name);
		root.setUseParentHandlers(true);
		s_RootLoggers.add(root);
	}

	public boolean isLoggable(LogLevel level)
	{
		return m_Logger.isLoggable(level);
	}

	public void log(LogLevel level, String msg)
	{
		log(level, msg, null);
	}

	public void log(LogLevel level, String msg, Throwable t)
	{
		if (m_Logger.isLoggable(level))
		{
			LogRecord record = new LogRecord(level, msg);
			record.setThrown(t);
			log(record);
		}
	}

	/**
	 * Logs the text for the default locale, with the LocalizableString kept on the record.
	 */
	public void log(LogLevel level, LocalizableString msg)
	{
		if (m_Logger.isLoggable(level))
		{
			LogRecord record = new LogRecord(level, msg.toString());
			record.setLocalizedString(msg);
			log(record);
		}
	}

	/**
	 * Names the caller of this logger as the record's source and hands the record on.
	 */
	private void log(LogRecord record)
	{
		StackWalker.StackFrame caller = STACK_WALKER.walk(
			frames -> frames.filter(f -> f.getDeclaringClass() != Logger.class).findFirst().orElse(null));
		if (caller != null)
		{
			record.setSourceClassName(caller.getClassName());
			record.setSourceMethodName(caller.getMethodName());
		}
		record.setLoggerName(m_Logger.getName());
		m_Logger.log(record);
	}
}
