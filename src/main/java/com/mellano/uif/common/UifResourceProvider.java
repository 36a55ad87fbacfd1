package com.mellano.uif.common;

import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides support to lookup resource strings in a set of resource bundles.
 *
 */
public class UifResourceProvider
{
	/**
	 * A format string to wrap a missing resource key. The pattern
	 * used to display missing resources.
	 */
	public static final String MISSING_RESOURCE_PATTERN = "MISSING_RESOURCE_PATTERN";
	/**
	 * Used when common.Resources defines no MISSING_RESOURCE_PATTERN: key "title" becomes "##
	 * title ##".
	 */
	private static final String defaultPattern = "## {0} ##";
	/**
	 * The message to display in event logs when resources are not found.
	 */
	public static final String MISSING_RESOURCE_MSG = "MISSING_RESOURCE_MSG";

	/**
	 * Customization bundle.  When no bundles are given, or the first given bundle
	 * is a foundation bundle, values defined in this bundle are returned before
	 * any other resource bundle is consulted.
	 */
	public static final String CUSTOM_BUNDLE = "com.mellano.uif.custom.Resources";
	
	/**
	 * Always searched after the caller's bundles, from the end of this list backwards, so for a
	 * shared key common.Resources wins over action.Resources.
	 */
	private static final String[] foundationBundlesStr = {
        "com.mellano.uif.action.Resources",
        "com.mellano.uif.binding.Resources",
        "com.mellano.uif.data.Resources",
        "com.mellano.uif.datacomm.Resources",
        "com.mellano.uif.formats.Formats",
        "com.mellano.uif.security.Resources",
        "com.mellano.uif.validation.Resources",
        "com.mellano.uif.widgets.search.Resources",
        "com.mellano.uif.widgets.Resources",
        "com.mellano.uif.workspace.filechooser.Resources",
        "com.mellano.uif.workspace.print.Resources",
        "com.mellano.uif.workspace.style.Resources",
        "com.mellano.uif.workspace.Resources",
        "com.mellano.uif.common.Resources"
	};

	private static final List<String> foundationBundles = Arrays.asList(foundationBundlesStr);
	private static ResourceBundle.Control control = new UifResourceBundleControl();

	/**
	 * Simple logger.
	 */
	private static Logger LOGGER = Logger.getLogger(UifResourceProvider.class.getName());

	/**
	 * Creates an object that will provide resource strings
	 * from the specified resource bundles.
	 * @param inControl
	 */
	public UifResourceProvider(UifResourceBundleControl inControl)
	{
		// The control is static, so constructing an instance changes lookups for every caller of
		// the static methods.
		control = inControl;
	}

	/**
	 * Retrieves the resource string from the corresponding resource bundle.
	 * @param bundleIds
	 * The bundle to use for resource string retrieval.
	 * @param resourceKey
	 * The key of the desired resource string.  Never null.
	 * @param loader The classloader to use when loading resources.
	 * @param locale
	 * The preferred locale.
	 * @param considerRootBundle If true, consider the root resource bundle.
	 * @param bQuiet If true, do not log a missing resource.
	 * @return The resource string, or the missing resource pattern applied to the key if it is not found.
	 */
	public static String getString(List<String> bundleIds, String resourceKey, ClassLoader loader,
		Locale locale, boolean considerRootBundle, boolean bQuiet)
	{

		String val = null;

		// Search custom bundle first if bundleIds is null or the first bundle listed
		// is a foundation bundle.
		int size = (bundleIds != null ? bundleIds.size() : 0);
		String bundleId = null;
		// indexOf == 0 is a prefix test. The custom bundle is consulted first when there are no
		// bundles or the first id is something like "com.mellano.uif.widgets.Resources". For a
		// first id like "x.Resources" it is never consulted, since it is not a foundation bundle
		// either.
		if (size == 0 || (bundleIds.get(0) != null && bundleIds.get(0).indexOf("com.mellano.uif") == 0))
		{
			bundleId = CUSTOM_BUNDLE;
			val = getStringInternal(bundleId, resourceKey, loader, locale, considerRootBundle);
			if(val != null)
			{
				return val;
			}
		}
		// Search through each bundle in reverse order of the list.
		for(int i = 0; i < size; i++)
		{
			// Later ids take precedence: for ["a", "b"], "b" is searched before "a".
			bundleId = bundleIds.get(size - i - 1);
			val = getStringInternal(bundleId, resourceKey, loader, locale, considerRootBundle);
			if(val != null)
			{
				return val;
			}
		}

		// Search through each of the foundation bundles, last one first.
		size = foundationBundles.size();
		for(int i = 0; i < size; i++)
		{
			bundleId = foundationBundles.get(size - i - 1);

			val = getStringInternal(bundleId, resourceKey, loader, locale, considerRootBundle);
			if(val != null)
			{
				return val;
			}
		}

		// Value not found anywhere; handle missing value.
		return handleMissingValue(resourceKey, loader, locale, bundleIds, bQuiet);
	}

	/**
	 * Retrieves the resource string from the corresponding resource bundle.
	 * @param bundleIds
	 * The bundle to use for resource string retrieval.
	 * @param resourceKey
	 * The key of the desired resource string.  Never null.
	 * @param loader The classloader to use when loading resources.
	 * @param locale
	 * The preferred locale.
	 * @param considerRootBundle If true, consider the root resource bundle.
	 * @return The resource string, or the missing resource pattern applied to the key if it is not found.
	 */
	public static String getString(List<String> bundleIds, String resourceKey, ClassLoader loader,
		Locale locale, boolean considerRootBundle)
	{
		return getString(bundleIds, resourceKey, loader, locale, considerRootBundle, false);
	}

	/**
	 * Retrieves the resource string from the corresponding resource bundle.
	 * @param bundleIds
	 * The bundle to use for resource string retrieval.
	 * @param resourceKey
	 * The key of the desired resource string.  Never null.
	 * @param loader The classloader to use when loading resources.
	 * @param locale
	 * The preferred locale.
	 * @return The resource string, or the missing resource pattern applied to the key if it is not found.
	 */
	public static String getString(List<String> bundleIds, String resourceKey, ClassLoader loader,
		Locale locale)
	{
		return getString(bundleIds, resourceKey, loader, locale, false);
	}

	/**
	 * Retrieves the resource string from the corresponding resource bundle.
	 * @param bundleId
	 * The bundle to use for resource string retrieval.
	 * @param resourceKey
	 * The key of the desired resource string.  Never null.
	 * @param loader The classloader to use when loading resources.
	 * @param locale
	 * The preferred locale.
	 * @param considerRootBundle If true, consider the root resource bundle.
	 * @param bQuiet If true, do not log a missing resource.
	 * @return The resource string, or the missing resource pattern applied to the key if it is not found.
	 */
	public static String getString(String bundleId, String resourceKey, ClassLoader loader,
		Locale locale, boolean considerRootBundle, boolean bQuiet)
	{
		List<String> bundleStrList = null;
		// A null id becomes a null list, which is treated as no bundles: custom bundle first, then
		// foundation bundles.
		if (bundleId != null) {
			bundleStrList = new ArrayList<String>();
			bundleStrList.add(bundleId);
		}
		return getString(bundleStrList, resourceKey, loader, locale, considerRootBundle, bQuiet);
	}

	/**
	 * Retrieves the resource string from the corresponding resource bundle.
	 * @param bundleId
	 * The bundle to use for resource string retrieval.
	 * @param resourceKey
	 * The key of the desired resource string.  Never null.
	 * @param loader The classloader to use when loading resources.
	 * @param locale
	 * The preferred locale.
	 * @param considerRootBundle If true, consider the root resource bundle.
	 * @return The resource string, or the missing resource pattern applied to the key if it is not found.
	 */
	public static String getString(String bundleId, String resourceKey, ClassLoader loader,
		Locale locale, boolean considerRootBundle)
	{
		return getString(bundleId, resourceKey, loader, locale, considerRootBundle, false);
	}

	/**
	 * Retrieves the resource string from the corresponding resource bundle.
	 * @param bundleId
	 * The bundle to use for resource string retrieval.
	 * @param resourceKey
	 * The key of the desired resource string.  Never null.
	 * @param loader The classloader to use when loading resources.
	 * @param locale
	 * The preferred locale.
	 * @return The resource string, or the missing resource pattern applied to the key if it is not found.
	 */
	public static String getString(String bundleId, String resourceKey, ClassLoader loader,
		Locale locale)
	{
		return getString(bundleId, resourceKey, loader, locale, false);
	}

	/**
	 * Gets the localized string for a resource bundle.
	 *
	 * @param bundleId:
	 * 	The id of a resource bundle to use.
	 * @param resourceKey:
	 * 	The resource string key.
	 * @param loader The classloader to use when loading resources.
	 * @param locale:
	 * 	The locale to get the resource bundle for.
	 * @param considerRootBundle If true, consider the root resource bundle.
	 * @return The value of the specified key for the resource bundle.  Null if the key or resource
	 * file was not found
	 */
	private static String getStringInternal(String bundleId, String resourceKey, ClassLoader loader,
		Locale locale, boolean considerRootBundle)
	{

		if (bundleId == null)
		{
			return null;
		}

		// Get the bundle.
		ResourceBundle rb = null;
		try
		{
			if(loader == null)
			{
				rb = ResourceBundle.getBundle(bundleId, locale, control);
			}
			else
			{
				rb = ResourceBundle.getBundle(bundleId, locale, loader, control);
			}
		}
		// Nothing exists for this id and locale: returning null lets the search move on to the
		// next bundle.
		catch(java.util.MissingResourceException mre)
		{
			return null;
		}

		String val = null;
		// Redirect the lookup through the UifResourceBundle
		// This provides targeted resource string lookup:
		if (rb instanceof UifResourceBundleControl.UifResourceBundle) {
			// Only this path honours considerRootBundle; plain bundles ignore the flag.
			val = ((UifResourceBundleControl.UifResourceBundle) rb).getUifString(resourceKey, considerRootBundle);
		}
		// otherwise normal bundle lookup:
		else {
			try
			{
				val = rb.getString(resourceKey);
			}
			catch(MissingResourceException mre)
			{
				// The bundle lacks the key: move on to the next bundle.
			}
		}
		return val;
	}

	private static String handleMissingValue(String resourceKey, ClassLoader loader, Locale locale, List bundleIds, boolean bQuiet)
	{
		// See if MISSING_RESOURCE_PATTERN key is registered in the common
		// bundle.
		String pattern = null;
		// If the pattern key itself is what went missing, the default pattern is used without
		// another lookup.
		if(!resourceKey.equals(UifResourceProvider.MISSING_RESOURCE_PATTERN))
		{
			pattern = getStringInternal("com.mellano.uif.common.Resources",
						   MISSING_RESOURCE_PATTERN,
						   loader,
						   locale,
						   false);
		}

		if(pattern == null)
		{
			pattern = defaultPattern;
		}

		// Log the fact that this key is missing. But don't log a message
		// about the missing message ID.
		if(!resourceKey.equals(UifResourceProvider.MISSING_RESOURCE_MSG) && !bQuiet)
		{
			// The log message is itself keyed by MISSING_RESOURCE_MSG, so a miss on that key is
			// not logged. bQuiet suppresses all logging here.
			LOGGER.log(LogLevel.DEBUG,
					   LStr.make(UifResourceProvider.MISSING_RESOURCE_MSG,
								 resourceKey,
					   			 bundleIds,
					   			locale));
		}

		// The missing key is formatted into the pattern, so getString never returns null.
		return MessageFormat.format(pattern, resourceKey);
	}

	/**
	 * Rebuilds the missing-resource text for key and compares. With the default pattern, key
	 * "title" and result "## title ##" count as invalid. A genuine value equal to that text also
	 * reads as invalid.
	 */
	public static boolean isValid(String key, String result, ClassLoader loader, Locale locale) {
		String pattern = getStringInternal("com.mellano.uif.common.Resources", MISSING_RESOURCE_PATTERN, loader, locale, true);
		if(pattern == null)
		{
			pattern = defaultPattern;
		}
		String invalid = MessageFormat.format(pattern, key);
		return !invalid.equals(result);
	}
}
