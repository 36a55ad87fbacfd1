/*
 * Log levels as LogLevel instances with the same int values as the java.util.logging ones, so JUL
 * thresholds filter them like the standard levels.
 */
package mellano.core.logging;

import java.util.logging.Level;

/**
 * The log levels: the java.util.logging ones plus DEBUG, between CONFIG and FINEST.
 */
public class LogLevel extends Level
{
	private static final long serialVersionUID = 1L;

	public static final LogLevel SEVERE = new LogLevel("SEVERE", Level.SEVERE.intValue());
	public static final LogLevel WARNING = new LogLevel("WARNING", Level.WARNING.intValue());
	public static final LogLevel INFO = new LogLevel("INFO", Level.INFO.intValue());
	public static final LogLevel CONFIG = new LogLevel("CONFIG", Level.CONFIG.intValue());
	/**
	 * Shares FINE's value, so a logger set to FINE or lower lets DEBUG through.
	 */
	public static final LogLevel DEBUG = new LogLevel("DEBUG", Level.FINE.intValue());
	public static final LogLevel FINEST = new LogLevel("FINEST", Level.FINEST.intValue());

	protected LogLevel(String name, int value)
	{
		super(name, value);
	}
}
