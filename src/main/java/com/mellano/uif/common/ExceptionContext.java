/*
 * Collects labelled context values for an exception and renders them as text. Each ContextParam
 * supplies a label, localized from the common bundle when possible, and addContext records a value
 * per param. toString then writes one line per recorded param in a fixed order, in the requested
 * or default locale.
 */
package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

import java.util.HashMap;
import java.util.Locale;

/*******************************************************************************
*
* This class contains context information for an exception
*
******************************************************************************/
public class ExceptionContext
{

  // Keys used for context param LocalizableStrings
  public enum ContextParam
  {
    /**
     * Each constant pairs a resource key, used for the localized label, with an English fallback
     * label.
     */
    FORM_NAME("FORM_NAME", "Form Name"),
    METHOD_NAME("METHOD_NAME", "Method Name"),
    ACTION_NAME("ACTION_NAME", "Action Name"),
    OPERATION_NAME("OPERATION_NAME", "Operation Name"),
    BACKEND_ID("BACKEND_ID", "Backend Id"),
    CONTROL_NAME("CONTROL_NAME", "Control Name"),
    USER_NAME("USER_NAME", "User Name"),
    CLIENT_ID("CLIENT_ID", "Client Id"),
    TIMESTAMP("TIMESTAMP", "Timestamp");
    
    private LocalizableString lstrParamName;
    private String defaultParamName;
    
    private ContextParam(String resourceKey, String paramName)
    {
      defaultParamName = paramName;
      lstrParamName = LStr.make(resourceKey);
    }
    
    public String toString(Locale locale)
    {
      // Falls back to the fixed English label whenever the key has no entry for that locale.
      if (lstrParamName.isValid(locale))
      {
        return lstrParamName.toString(locale);
      }
      else
      {
        return defaultParamName;
      }
    }
  }
  
  private HashMap<ContextParam, String> contextData;
  public ExceptionContext()
  {
    contextData = new HashMap<ContextParam, String>();
  }
  
  /**
   * A null param is ignored. Repeating a param replaces its earlier value, and a null value is
   * kept and later printed as <null>.
   */
  public void addContext(ContextParam param, String value)
  {
    if (param == null)
    {
      return;
    }
    contextData.put(param, value);
  }

  @Override
  public String toString() 
  {
    return toString(Locale.getDefault());
  }
  
  public String toString(Locale locale)
  {
    StringBuffer buf = new StringBuffer();
    // Params print in this fixed order, not in enum declaration order. Each recorded param adds
    // one "Label: value" line ending in a newline.
    addParamToBuffer(ContextParam.FORM_NAME, buf, locale);
    addParamToBuffer(ContextParam.METHOD_NAME, buf, locale);
    addParamToBuffer(ContextParam.ACTION_NAME, buf, locale);
    addParamToBuffer(ContextParam.CONTROL_NAME, buf, locale);
    addParamToBuffer(ContextParam.BACKEND_ID, buf, locale);
    addParamToBuffer(ContextParam.OPERATION_NAME, buf, locale);
    addParamToBuffer(ContextParam.USER_NAME, buf, locale);
    addParamToBuffer(ContextParam.CLIENT_ID, buf, locale);
    addParamToBuffer(ContextParam.TIMESTAMP, buf, locale);
    // With no context the result is empty; otherwise the last newline is cut. For example,
    // FORM_NAME=Orders and USER_NAME=null give "Form Name: Orders", a newline, then "User Name:
    // <null>", with the default labels.
    if (buf.length() < 1)
    {
      return "";
    }
    else
    {
      return buf.substring(0, buf.length() - 1);  // Remove trailing \n
    }
  }

  private void addParamToBuffer(ContextParam param, StringBuffer buf, Locale locale)
  {
    // Uses containsKey rather than a null check, so a param explicitly set to null still prints.
    if ( !contextData.containsKey(param) )
    {
      return;
    }
    String value = contextData.get(param);
    if (value == null)
    {
      value = "<null>";
    }
    buf.append(param.toString(locale)).append(": ").append(value).append("\n");
  }
}
