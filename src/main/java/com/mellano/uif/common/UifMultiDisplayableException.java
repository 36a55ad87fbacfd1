package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

import java.util.Locale;

/**
 * Exceptions that contains other exceptions.
 */
public class UifMultiDisplayableException extends UifDisplayableException
{
	/**
	 * Constructor.
	 *
	 * @param localizableString short message linking to long message
	 */
	public UifMultiDisplayableException(LocalizableString localizableString)
	{
		super(localizableString);
	}


	/**
	 * Gets the contained exceptions.
	 * @return An array of exceptions, or null if there are none.
	 */
	public UifRuntimeException[] getExceptions()
	{
		// Returns null, not an empty array, when no exception was added.
		UifRuntimeException[] arr = null;
		if(exceptionList.size() > 0)
		{
			arr = new UifRuntimeException[exceptionList.size()];
			exceptionList.toArray(arr);
		}
		return arr;
	}

	/**
	 * Adds an exception to this exception.
	 * @param exception exception to add
	 */
	public void addException(UifRuntimeException exception)
	{
		exceptionList.add(exception);
	}

	/**
	 * @see com.mellano.uif.common.UifRuntimeException#getMessage(java.util.Locale)
	 */
	public String getMessage(Locale locale)
	{
		StringBuffer buf = new StringBuffer();
		buf.append( super.getMessage( locale ) );
		for(int i = 0; i < exceptionList.size(); i++)
		{
			UifRuntimeException exception = exceptionList.get(i);
			String msg = exception.getMessage(locale);

			// Ensures the previous text ends in a newline, then adds one more unless msg starts
			// with one, so entries are split by a blank line: "Top" and "Inner" give
			// "Top\n\nInner". An empty msg gets no extra line.
			if( buf.length() > 0 && buf.charAt( buf.length() - 1 ) != '\n' )
				buf.append( "\n" );

			if( msg.length() > 0 && msg.charAt( 0 ) != '\n' )
				buf.append( "\n" );
			buf.append(msg);
		}
		return buf.toString();
	}

	static final long serialVersionUID = 5490436763658276058L;

	// Array of exceptions to maintain.
	private java.util.ArrayList<UifRuntimeException> exceptionList = new java.util.ArrayList<UifRuntimeException>();
}
