/*
 * Builds localizable strings from one fixed resource bundle, using this class's loader and the
 * default locale at the time of each call.
 */
package com.mellano.uif.client.connection;

import mellano.core.strings.LocalizableString;

import com.mellano.uif.common.UifLocalizableString;

import java.util.Locale;

public class LStr
{
	public static final String RESOURCE_BUNDLE = "com.mellano.uif.client.connection.Resources";
	
	public static LocalizableString make(String nameKey, Object... params)
	{
		return new UifLocalizableString(RESOURCE_BUNDLE, nameKey, LStr.class.getClassLoader(), Locale.getDefault(), params);
	}	
}
