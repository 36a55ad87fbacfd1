package com.mellano.uif.common;

import mellano.core.CoreRuntimeException;
import mellano.core.strings.LocalizableString;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The base exception class.
 *
 */
public class UifRuntimeException extends CoreRuntimeException
{
	private static final long serialVersionUID = 1500585149015685658L;

	public UifRuntimeException() {
		super();
	}

	public UifRuntimeException(Throwable cause) {
		super(cause);
	}

	public UifRuntimeException(LocalizableString localString) {
		super(localString);
	}

	/**
	 * The context is rendered after the message by both getMessage overloads.
	 */
	public UifRuntimeException(ExceptionContext ctx, LocalizableString localString) {
		this(localString);
		setExceptionContext(ctx);
	}

	public UifRuntimeException(LocalizableString localString, Throwable cause) {
		super(localString, cause);
	}
	
	public UifRuntimeException(ExceptionContext ctx, LocalizableString localString, Throwable cause) {
		this(localString, cause);
		setExceptionContext(ctx);
	}

	public UifRuntimeException(String message) {
		super(message);
	}

	public UifRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	private void setExceptionContext(ExceptionContext ctx) {
		exceptionCtx = ctx;
	}

	/**
	 * Creates the context on first use, so exceptions built without one can still collect
	 * parameters.
	 */
	public void addContext(ExceptionContext.ContextParam param, String value) {
		if (exceptionCtx == null) {
			exceptionCtx = new ExceptionContext();
		}
		exceptionCtx.addContext(param, value);
	}

	/**
	 * If the error message is a resource pattern, this method returns
	 * the pattern id. If there is no localizable message, the plain error message
	 * is returned. Returns null if the message id cannot be determined.
	 * @return String messageID, the plain error message, or null
	 */
	public String getMessageId()
	{
		String msg = null;

		if(m_MessageString == null) {
			// If m_MessageString is null, then we have a generic error message.
			// Return it.
			msg = m_ErrMsg;
		} else if (m_MessageString instanceof UifLocalizableString) {
			msg = ((UifLocalizableString)m_MessageString).getMessageId();
		} else{
			// Falls back to reflection for other LocalizableString types. A missing public no-arg
			// getMessageId, a thrown exception or a non-String result all leave null.
			try{
				Method m = m_MessageString.getClass().getMethod("getMessageId",
					(Class[])null);
				msg = (String) m.invoke(m_MessageString, (Object [])null);
			}catch(Exception e)
			{
				// If this subclass does not have a getMessageId method, we can't do
				// anything to set a localized id.
			}
		}

		return msg;
	}

	public String getMessage(Locale locale) {
		String ret = super.getMessage(locale);
		//append our context string.
		if (exceptionCtx != null) {
			// Appended on a new line only when the context renders non-empty.
			String ctx = exceptionCtx.toString(locale);
			if (ctx.length() > 0) {
				ret = ret + "\n" + ctx;
			}
		}
		return ret;
	}

	public String getMessage(Locale resourceLocale, Locale formatLocale) {
		String ret = null;

		// The localizable text is used only when it resolves for resourceLocale. Otherwise the
		// superclass message is used and formatLocale is ignored.
		if (m_MessageString != null && m_MessageString.isValid(resourceLocale)) {
			ret = m_MessageString.toString(resourceLocale, formatLocale);
		}
		if (ret == null) {
			ret = super.getMessage(resourceLocale);
		}

		//append our context string.
		if (exceptionCtx != null) {
			String ctx = exceptionCtx.toString(resourceLocale);
			if (ctx.length() > 0) {
				ret = ret + "\n" + ctx;
			}
		}
		return ret;
	}

	private ExceptionContext exceptionCtx;
}
