package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

import java.util.Locale;

/*******************************************************************************
*
*@Purpose: This is a static class used for making resource strings where the Key value
*          represents the key of the Resource String. For the make method the following
*          parameters need to be passed:-
*  -- Key (String) -> Resource String Key.
*  -- Args (Object[]) -> Arguments that will be interpolated into the resource string.
*/

public class LStr
{

  public static final String RESOURCE_BUNDLE = "com.mellano.uif.common.Resources";
  
  /**
   *  Returns a <code>LocalizableString</code> instance tied to Resources bundle
   *  @param key       lookup key for resources bundle
   *  @param args      params to interpolate for {0}, etc
   *  @return <code>LocalizableString</code> instance tied to Resources bundle
   */
  public static LocalizableString make(String key, Object ... args)
  {
    // LStr's own class loader is used, so the bundle resolves whatever the caller's loader is. The
    // default locale is read at the time of this call. ExceptionInfo later replaces it through
    // setDefaultLocale. With no args, an empty array is passed.
    return new UifLocalizableString(RESOURCE_BUNDLE,
                                     key,
                                     LStr.class.getClassLoader(),
                                     Locale.getDefault(), args);
  }
}
