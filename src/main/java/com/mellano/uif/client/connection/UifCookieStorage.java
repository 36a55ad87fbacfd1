package com.mellano.uif.client.connection;

import mellano.core.logging.Logger;

import org.apache.commons.httpclient.Cookie;

/**
 * Storage for cookies exchanged with the server. Implementations may
 *   expand existing or add new stored cookies.
 *  
 * Use the System Property "MellanoSmartClientFramework.CookieStorage.
 *   enableCookieDebugLogging" with value set to "true" for debugging cookie
 *   storage actions into a logger.
 */
public interface UifCookieStorage
{
	/**
	 * Read once, when the interface is initialised, so later changes to the property have no
	 * effect. Only "true", in any case, turns it on.
	 */
	boolean DEBUG_LOGGING_ENABLED =
		Boolean.valueOf(System.getProperty(
			"MellanoSmartClientFramework.CookieStorage.enableCookieDebugLogging", "false"));

	/**
	 * Shared by all implementations and named after this interface.
	 */
	Logger COOKIE_LOGGER = Logger.getLogger(UifCookieStorage.class.getName());

	/**
	 * This method is called to add cookies that were replied after a request
	 *   has been sent.
	 * 
	 * @param pCookies - array of cookies.
	 */
	void addCookies(Cookie[] pCookies);

	/**
	 * This method is called to get the cookies depending on the given url.
	 * 
	 * @param pUrl - url.
	 * @return array of cookies.
	 */
	Cookie[] getCookies(String pUrl);

	/**
	 * This method is called for initialization purposes.
	 */
	void open();

	/**
	 * This method is called to check whether the storage is initialized.
	 * @return true if the storage is opened; otherwise false.
	 */
	boolean isOpened();
}
