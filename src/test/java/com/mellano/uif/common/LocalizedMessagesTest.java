/*
 * Checks how UIF exception messages and localized strings are read from resource bundles: the text
 * an exception gives, the context lines added after a message, how the messages of several
 * exceptions are joined, and the order in which UifResourceProvider searches bundles. The last
 * test relies on a new UifResourceProvider replacing the bundle control that the static getString
 * uses. Its finally block builds one with a default control so that later tests get the normal
 * lookup again.
 */
package com.mellano.uif.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class LocalizedMessagesTest
{
	/**
	 * Every lookup is given the test class loader, so the test.* bundles on the test classpath can
	 * be found.
	 */
	private static final ClassLoader LOADER = LocalizedMessagesTest.class.getClassLoader();

	@Test
	void exceptionsGiveTheBundleText()
	{
		assertEquals("User authentication failed.", new AuthenticationFailedException().getMessage());
		// The request id R1 and the number 500 are filled into the bundle pattern for the given
		// locale.
		assertEquals("Request R1 did not complete within 500 milliseconds.",
			new RequestTimedoutException("R1", 500).getMessage(Locale.ENGLISH));
		// The client.connection package has its own LStr, so it is named in full here; the
		// unqualified LStr in this file is the one in this package.
		assertEquals("The connection protocol 7 is not valid.",
			com.mellano.uif.client.connection.LStr.make("UIF_INVALID_PROTOCOL", 7).toString());
		// A plain string is used as the message itself and is not looked up as a key.
		assertEquals("plain", new UifRuntimeException("plain").getMessage());

		// The message comes from the custom bundle, which overrides UIF_SERVER_STOPPED (see the
		// search-order test).
		UifRuntimeException withContext = new UifRuntimeException(LStr.make("UIF_SERVER_STOPPED"));
		withContext.addContext(ExceptionContext.ContextParam.BACKEND_ID, "CRM");
		withContext.addContext(ExceptionContext.ContextParam.USER_NAME, null);
		// Context entries follow the message, one "Label: value" line each in the order they were
		// added, and a null value prints as <null>.
		assertEquals("Custom: the server is down.\nBackend Id: CRM\nUser Name: <null>", withContext.getMessage());
	}

	@Test
	void multiExceptionsJoinTheirMessages()
	{
		UifMultiRuntimeException multi = new UifMultiRuntimeException();
		// With no exceptions the message is empty, and one exception gives its own message
		// unchanged. From two exceptions on, each message is prefixed "Exception i: " counting
		// from 0, and the messages are joined with \r\n.
		assertEquals("", multi.getMessage());
		multi.addException(new AuthenticationFailedException());
		assertEquals("User authentication failed.", multi.getMessage());
		multi.addException(new IllegalStateException("bad state"));
		assertEquals("Exception 0: User authentication failed.\r\nException 1: bad state", multi.getMessage());

		UifMultiDisplayableException disp = new UifMultiDisplayableException(LStr.make("PASSWORD_CHANGE_FAILED"));
		disp.addException(new UifRuntimeException(LStr.make("USER_PASSWORD_EXPIRED")));
		// The displayable form puts its own message first, then a blank line, then the messages of
		// the added exceptions.
		assertEquals("The password could not be changed.\n\nThe user's password has expired.", disp.getMessage());
	}

	@Test
	void searchOrderIsCustomThenCallersLastFirstThenFoundationThenPattern()
	{
		// the custom bundle wins for a foundation bundle id
		assertEquals("Custom: the server is down.", UifResourceProvider.getString(
			"com.mellano.uif.common.Resources", "UIF_SERVER_STOPPED", LOADER, Locale.ENGLISH));
		// the caller's bundles, last first, then the foundation bundles
		assertEquals("Hello from second", UifResourceProvider.getString(
			Arrays.asList("test.first.Resources", "test.second.Resources"), "GREETING", LOADER, Locale.ENGLISH));
		// ONLY_FIRST is missing from the last-listed bundle, so the search falls back to the
		// earlier caller bundle.
		assertEquals("Only in first", UifResourceProvider.getString(
			Arrays.asList("test.first.Resources", "test.second.Resources"), "ONLY_FIRST", LOADER, Locale.ENGLISH));
		// A key that is in none of the caller's bundles is still found in the foundation bundles.
		assertEquals("User authentication failed.", UifResourceProvider.getString(
			Arrays.asList("test.first.Resources"), "USER_AUTHENTICATION_FAILED", LOADER, Locale.ENGLISH));
		// A key found nowhere gives the key between "## " markers instead of null or an exception,
		// and LStr.isValid reports false for it.
		assertEquals("## NO_SUCH_KEY ##", UifResourceProvider.getString(
			"test.first.Resources", "NO_SUCH_KEY", LOADER, Locale.ENGLISH));
		assertTrue(!LStr.make("NO_SUCH_KEY").isValid());
	}

	@Test
	void aPlainBundleWithoutTheKeyLetsTheSearchMoveOn()
	{
		// The anonymous control answers every base name that starts with "test." with a list
		// bundle holding only OTHER, and passes all other names to the default control.
		new UifResourceProvider(new UifResourceBundleControl()
		{
			public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
				boolean reload) throws IOException
			{
				if (!baseName.startsWith("test."))
				{
					return super.newBundle(baseName, locale, format, loader, reload);
				}
				return new java.util.ListResourceBundle()
				{
					protected Object[][] getContents()
					{
						return new Object[][] { { "OTHER", "other" } };
					}
				};
			}
		});
		// test.plain.Resources now lacks USER_AUTHENTICATION_FAILED, so the search has to move on
		// to the foundation bundles to pass.
		try
		{
			assertEquals("User authentication failed.", UifResourceProvider.getString(
				"test.plain.Resources", "USER_AUTHENTICATION_FAILED", LOADER, Locale.ENGLISH));
		}
		finally
		{
			new UifResourceProvider(new UifResourceBundleControl());
		}
	}
}
