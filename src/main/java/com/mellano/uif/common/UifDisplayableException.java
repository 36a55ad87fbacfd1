package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

/**
 * Adds no state or behaviour: every constructor only forwards to UifRuntimeException, so callers
 * tell it apart by type alone.
 */
public class UifDisplayableException extends UifRuntimeException
{
	/**
	 * Fixed so serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -5717837466201142016L;

	/**
	 * Create an exception.
	 * @param localString Localizable string
	 */
	public UifDisplayableException(LocalizableString localString) {
		super(localString);
	}

	/**
	 * Create an exception.
	 * @param localString Localizable string
	 * @param cause Exception stack trace
	 */
	public UifDisplayableException(LocalizableString localString, Throwable cause) {
		super(localString, cause);
	}

	/**
	 * Create an exception.
	 * @param message Message
	 */
	public UifDisplayableException(String message) {
		super(message);
	}

	/**
	 * Create an exception.
	 * @param message Message
	 * @param cause Exception stack trace
	 */
	public UifDisplayableException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create an exception.
	 * @param cause Exception stack trace
	 */
	public UifDisplayableException(Throwable cause) {
		super(cause);
	}
}
