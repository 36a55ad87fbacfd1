package com.mellano.uif.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Loads the properties resource bundles as UifResourceBundle, which can look a key up with or
 * without falling back to the base-name (root) bundle.
 */
public class UifResourceBundleControl extends ResourceBundle.Control
{
	public List<String> getFormats(String baseName)
	{
		return FORMAT_PROPERTIES;
	}

	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
		boolean reload) throws IOException
	{
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		InputStream in = loader.getResourceAsStream(resourceName);
		if (in == null)
		{
			return null;
		}
		try
		{
			Properties props = new Properties();
			props.load(in);
			return new UifResourceBundle(props);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * A properties bundle.
	 */
	public static class UifResourceBundle extends ResourceBundle
	{
		private final Properties m_Props;

		public UifResourceBundle(Properties props)
		{
			m_Props = props;
		}

		protected Object handleGetObject(String key)
		{
			return m_Props.getProperty(key);
		}

		public Enumeration<String> getKeys()
		{
			return Collections.enumeration(m_Props.stringPropertyNames());
		}

		/**
		 * Looks the key up in this bundle and its parents. The base-name bundle is consulted
		 * as a parent only if considerRootBundle is set; asked itself, it answers its own keys.
		 * @return the value, or null if the key is not found
		 */
		public String getUifString(String key, boolean considerRootBundle)
		{
			for (ResourceBundle rb = this; rb != null; rb = ((UifResourceBundle) rb).parent)
			{
				if (rb != this && !considerRootBundle && Locale.ROOT.equals(rb.getLocale()))
				{
					return null;
				}
				String val = ((UifResourceBundle) rb).m_Props.getProperty(key);
				if (val != null)
				{
					return val;
				}
			}
			return null;
		}
	}
}
