/*
 * Reports an unavailable backend and keeps its id. Every constructor builds the same two-argument
 * UIF_BACKEND_NOTAVAILABLE message. Argument {0} is a display name from the custom bundle when one
 * exists, otherwise the id. Argument {1} is always the id, which lets the id be recovered from the
 * message alone.
 */
package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

import java.util.Locale;

/*******************************************************************************
*
*@Purpose: Exception class for backend not available.
*
*******************************************************************************/
public final class BackendNotAvailableException extends UifDisplayableException
{
  private static final long serialVersionUID = -8850001825888698192L;
  protected static final String CUSTOM_BUNDLE_NAME = "com.mellano.uif.custom.Resources";
  protected static final String BACKEND_NAME_PREFIX = "BACKEND_NAME_";
  
  /**
   * String representing the ID of the unavailable backend
   */
  protected String backendId = "";

  /**
   * Returns this object's backend ID 
   *
   * @return the backendId
   */
  public String getBackendId()
  {
    return backendId;
  }

  public BackendNotAvailableException(String backendId)
  {
    super(BackendNotAvailableException.generateLStr(backendId));
    this.backendId = backendId; 
  }
  
  public BackendNotAvailableException(String backendId, Throwable cause)
  {
    super(BackendNotAvailableException.generateLStr(backendId), cause);
    this.backendId = backendId;
  }
  
  /**
   * Recovers the id from argument {1} of lstr and rebuilds the message from that id rather than
   * reusing lstr, so the display name is looked up again. backendId becomes empty when no id can
   * be recovered.
   */
  BackendNotAvailableException(LocalizableString lstr)
  {
    super(BackendNotAvailableException.generateLStr(lstr));
    backendId = BackendNotAvailableException.getBackendIdFromLStr(lstr);
  }
  
  private static LocalizableString generateLStr(LocalizableString lstr)
  {
    return BackendNotAvailableException.generateLStr(BackendNotAvailableException.getBackendIdFromLStr(lstr));
  }
  
  private static LocalizableString generateLStr(String backendId)
  {
    // Looks up the key BACKEND_NAME_ plus the id in the custom bundle, using the default locale;
    // for id HR the key is BACKEND_NAME_HR.
    LocalizableString customResourceString = new UifLocalizableString(BackendNotAvailableException.CUSTOM_BUNDLE_NAME, 
                                                                       BackendNotAvailableException.BACKEND_NAME_PREFIX + backendId, 
                                                                       BackendNotAvailableException.class.getClassLoader(),
                                                                       Locale.getDefault(), new Object[0]);
    // A custom key is used as the display name only when it resolves; otherwise the raw id fills
    // both arguments.
    if (customResourceString.isValid())
    {
      return LStr.make("UIF_BACKEND_NOTAVAILABLE", customResourceString , backendId);
    }      
    return LStr.make("UIF_BACKEND_NOTAVAILABLE", backendId, backendId);
  }
  
  private static String getBackendIdFromLStr(LocalizableString lstr)
  {
    String id = "";
    // Anything other than a UifLocalizableString, fewer than two arguments, or a non-String second
    // argument yields the empty id.
    if (lstr instanceof UifLocalizableString)
    {
      UifLocalizableString uifLStr = (UifLocalizableString)lstr;
      Object[] params = uifLStr.getParams();
        

      // In the format "...{0} ... {1} ...", params[1] is always the backend name
      if (params.length > 1 &&
          params[1] instanceof String)
      {
        id = (String)params[1];
      }
    }
    return id;
  }


}
