package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

/**
 * A localizable string.
 */
public class UifLocalizableString implements LocalizableString 
{
	private static final long serialVersionUID = 9079317452472072143L;
	private Locale m_defaultLocale = null;
	private List<String> m_resourceBundles = null;
	/**
	 * Transient, so it is not serialized. readObject sets it to the deserializing thread's context
	 * class loader, not the one given at construction.
	 */
	private transient ClassLoader m_loader = null;
	/**
	 * Each constructor sets only one of m_resourceBundle and m_resourceBundles. toString prefers
	 * the single bundle when both are non-null.
	 */
	private String m_resourceBundle = null;
	private String m_messageID;
	private Object[] m_params;

	/**
	 * Create a localizable string.
	 * @param resourceBundleIds List of resource bundle IDs in order of preference
	 * @param messageID Resource properties key
	 * @param defaultLocale Default locale for resource bundle lookups
	 * @param params Parameters for resource string {0}, {1}...
	 */
	public UifLocalizableString(
		List<String> resourceBundleIds, String messageID, Locale defaultLocale, Object[] params
	) {
		this(resourceBundleIds, messageID, null, defaultLocale, params);
	}

	/**
	 * Create a localizable string.
	 * @param resourceBundleIds List of resource bundle IDs in order of preference
	 * @param messageID Resource properties key
	 * @param loader Class loader
	 * @param defaultLocale Default locale for resource bundle lookups
	 * @param params Parameters for resource string {0}, {1}...
	 */
	public UifLocalizableString(
		List<String> resourceBundleIds, String messageID, ClassLoader loader, Locale defaultLocale, Object[] params
	) {
		m_resourceBundles = resourceBundleIds;
		m_messageID = messageID;
		m_params = params;
		m_loader = loader;
		m_defaultLocale = defaultLocale;
	}

	/**
	 * Create a localizable string.
	 * @param resourceBundleId Resource bundle ID
	 * @param messageID Resource properties key
	 * @param defaultLocale Default locale for resource bundle lookups
	 * @param params Parameters for resource string {0}, {1}...
	 */
	public UifLocalizableString(
		String resourceBundleId, String messageID, Locale defaultLocale, Object[] params
	) {
		this(resourceBundleId, messageID, null, defaultLocale, params);
	}

	/**
	 * Create a localizable string.
	 * @param resourceBundle Resource bundle ID
	 * @param messageID Resource properties key
	 * @param loader Class loader
	 * @param defaultLocale Default locale for resource bundle lookups
	 * @param params Parameters for resource string {0}, {1}...
	 */
	public UifLocalizableString(
		String resourceBundle, String messageID, ClassLoader loader, Locale defaultLocale, Object[] params
	) {
		m_resourceBundle = resourceBundle;
		m_messageID = messageID;
		m_params = params;
		m_loader = loader;
		m_defaultLocale = defaultLocale;
	}

	/**
	 * Determine if a localized version of the data exists for the default locale.
	 * @return True, if and only if a localized version of the string exists.
	 */
	public boolean isValid() {
		return isValid(getDefaultLocale());
	}

	/**
	 * Determine if a localized version of the data exists for the given locale.
	 * @return True, if and only if a localized version of the string exists.
	 */
	public boolean isValid(Locale locale) {
		try {
			String localized = toString(locale);
			// False only when the text equals the key in the default "## key ##" wrapping, or when
			// lookup or formatting throws. A key with no bundle ids set yields the bare key and
			// counts as valid.
			if (!localized.equals("## " + m_messageID + " ##")) {
				return true;
			}
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Set the default locale.
	 * @param locale Default locale
	 */
	public void setDefaultLocale(Locale locale) {
		m_defaultLocale = locale;
	}

	/**
	 * Get the default locale used when localizing the string.
	 * @return Locale
	 */
	public Locale getDefaultLocale() {
		return m_defaultLocale;
	}

	/**
	 * Get the string parameters.
	 * @return Object[]
	 */
	public Object[] getParams() {
		return m_params;
	}

	/**
	 * Get the resource bundle key.
	 * @return String
	 */
	public String getMessageId() {
		return m_messageID;
	}

	/**
	 * Return a string description of this object.
	 * @return String representation
	 */
	public String toString() {
		return toString((Locale) null);
	}

	/**
	 * Return a string description of this object.
	 * @return String representation
	 */
	public String toString(Locale locale) {
		return toString(locale, null);
	}

	/**
	 * Return a string description of this object.
	 * @return String representation
	 */
	public String toString(Locale resourceLocale, Locale formatLocale) {
		// A null resource locale falls back to the default locale, and a null format locale
		// follows the resource locale. Pass both to read text for one locale while formatting
		// numbers and dates for another.
		String pattern = null;
		if (resourceLocale == null) {
			resourceLocale = getDefaultLocale();
		}
		if (formatLocale == null) {
			formatLocale = resourceLocale;
		}
		if (m_resourceBundle != null) {
			pattern = UifResourceProvider.getString(m_resourceBundle, m_messageID, m_loader, resourceLocale);
		}
		else if (m_resourceBundles != null) {
			pattern = UifResourceProvider.getString(m_resourceBundles, m_messageID, m_loader, resourceLocale);
		}
		// Reached only when no bundle id was given, since the provider returns the
		// missing-resource text rather than null. The key itself then serves as the pattern.
		if (pattern == null) {
			pattern = m_messageID;
		}
		// MessageFormat treats single quotes as escapes and braces as placeholders. Null params
		// leave "{0}" and the like as literal text.
		return new MessageFormat(pattern, formatLocale).format(m_params);
	}
	
	/**
	 * Prepare this object for serialization.
	 * @param out Output stream
	 */
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.defaultWriteObject();
	}

	/**
	 * Prepare this object for de-serialization.
	 * @param in Input stream
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		m_loader = Thread.currentThread().getContextClassLoader();
		in.defaultReadObject();
	}
}
