package com.mellano.uif.common;

import java.util.Locale;

/**
 * Exception class that holds multiple exceptions and displays them at once.
 */
public class UifMultiRuntimeException extends UifRuntimeException
{
	/**
	 * Message and stack traces come only from the collected exceptions; this exception's own text
	 * and trace are never shown. With none collected, getMessage returns an empty string.
	 */
	private static final long serialVersionUID = -6308881234835778825L;

	/**
	 * Gets the exceptions stored by this object.
	 * @return An array of exceptions.
	 */
	public RuntimeException[] getExceptions()
	{
		// Returns null, not an empty array, when nothing was added.
		RuntimeException[] arr = null;
		if(exceptionList.size() > 0)
		{
			arr = new RuntimeException[exceptionList.size()];
			exceptionList.toArray(arr);
		}
		return arr;
	}

	/**
	 * Gets the number of exceptions contained.
	 * @return Number of exceptions.
	 */
	public int size()
	{
		return exceptionList.size();
	}

	/**
	 * Erases all exceptions.
	 */
	public void clear()
	{
		exceptionList.clear();
	}

	/**
	 * Adds a runtime exception to this exception.
	 * @param exception exception to add
	 */
	public void addException(RuntimeException exception)
	{
		exceptionList.add(exception);
	}

	/**
	 * Adds a Uif runtime exception to this exception.
	 * @param exception exception to add
	 */
	public void addException(UifRuntimeException exception)
	{
		exceptionList.add(exception);
	}

	public String getMessage(Locale locale)
	{
		StringBuffer buf = new StringBuffer();
		for( int i = 0; i < exceptionList.size(); i++)
		{
			RuntimeException exception = exceptionList.get(i);
			if (buf.length() != 0)
				buf.append("\r\n");

			// Entries are joined by "\r\n" and prefixed with a UIF_EXCEPTION_NUMBER text counting
			// from 0. A single entry gets no number.
			if (exceptionList.size() != 1) // we don't need numbers if there's only one.
			{
				buf.append(LStr.make("UIF_EXCEPTION_NUMBER", new Integer(i)).toString( locale ) ).append(" ");
			}
			if (exception instanceof UifRuntimeException)
			{
				buf.append( ((UifRuntimeException) exception).getMessage( locale ) );
			}
			else
			{
				// Non-Uif exceptions give their unlocalized message, and a null message appends
				// the text "null".
				buf.append(exception.getMessage());
			}
		}
		return buf.toString();
	}

	public void printStackTrace(java.io.PrintStream s)
	{
		for(int i = 0; i < exceptionList.size(); i++)
		{
			RuntimeException exception = exceptionList.get(i);
			exception.printStackTrace(s);
			s.println();
		}
	}

	public void printStackTrace(java.io.PrintWriter s)
	{
		for(int i = 0; i < exceptionList.size(); i++)
		{
			RuntimeException exception = exceptionList.get(i);
			exception.printStackTrace(s);
			s.println();
		}
	}

	// Array of exceptions to maintain.
	private java.util.ArrayList<RuntimeException> exceptionList = new java.util.ArrayList<RuntimeException>();
}
