/*
 * Captures a logger's LogRecord as a serializable snapshot, tagged with a client ID and user name.
 * The constructor copies the record's fields and reduces the parameters and the thrown exception
 * to serializable forms; the live record itself is kept only in a transient field. getLogRecord
 * returns that record or, when it is gone after deserialization, rebuilds one from the copied
 * fields and attaches a LogLocalizableString. That inner class reads the outer fields each time it
 * renders, and puts a localized header of client ID, user name, source and client time before the
 * message.
 */
package com.mellano.uif.common;

import mellano.core.logging.LogLevel;
import mellano.core.logging.LogRecord;
import mellano.core.strings.LocalizableString;

import com.mellano.uif.client.connection.XStreamUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public final class LogRecordInfo implements Serializable
{

	/**
	 * Serialization Version UID
	 */
	private static final long serialVersionUID = -2773857380008697521L;

  private LogLevel  m_LogLevel;
  private LocalizableString m_LocalizableString;

  private String    m_strLoggerName;
  private String    m_strMessage;

  private long      m_Time;

  private Object[] 	m_Parameters;
  private String    m_strResBundleName;
  private int       m_nThreadID;
  private ExceptionInfo m_ExceptionInfo;

  // this is not originated from logger
  private String        m_strClientID;
  private String        m_strUserName;
  private String        m_strSourceClassName;
  private String        m_strSourceMethodName;

private static final LocalizableString CLIENT_ID =
LStr.make("CLIENT_ID");


private static final LocalizableString USER_NAME =
LStr.make("USER_NAME");


private static final LocalizableString SOURCE =
LStr.make("LOG_SOURCE_METHOD");


private static final LocalizableString CLIENT_TIME =
LStr.make("CLIENT_TIME");

/**
 * Separates the one-line header from the message body in the rendered text.
 */
private static final String LINE_SEP =
  System.getProperty("line.separator");
/**
 * Both placeholders read the same argument, the record time in milliseconds: the first prints the
 * full date in the format locale, the second the clock time down to milliseconds, e.g.
 * 14:05:09:042.
 */
private static final String LOG_FORMAT =
   "{0,date,full} {0,time,HH:mm:ss:SSS}";

  /**
   * Holds the caller's record after construction; being transient it is null after
   * deserialization, which makes getLogRecord rebuild it.
   */
  private transient LogRecord m_LogRecord;


  /**
   * Constructor
   * @param strClientID The client ID of the log record.
   * @param strUserName The user's name
   * @param lr The log record which was created by the logger.
   */
  public LogRecordInfo(String strClientID, String strUserName,
                       LogRecord lr)
  {
    m_strClientID = strClientID;
    m_strUserName = strUserName;
    m_LogLevel = lr.getLogLevel();

    m_LocalizableString = lr.getLocalizedString();
    m_strLoggerName = lr.getLoggerName();
    m_strMessage = lr.getMessage();

    m_Time = lr.getMillis();

    m_strSourceClassName = lr.getSourceClassName();
    m_strSourceMethodName = lr.getSourceMethodName();

    Object[] params = lr.getParameters();

    if (params != null)
    {

      m_Parameters = new Object[params.length];

      for (int i = 0; i < params.length; i++)
      {
        Object obj = params[i];

        // create new copy from all primitives and String
        // otherwise might get serialization exceptions since the
        // original object might contain non-serializable stuff
        // In addition, this way the original object
        // will be released so no memory leak
        if (obj instanceof LocalizableString ||
            obj instanceof Date ||
            obj instanceof Number)
        {
          // These types are stored as the same object, not converted; LocalizableString parameters
          // are rendered later, per locale, in LogLocalizableString.
          m_Parameters[i] = obj;
        }
        else if (obj != null)
        {
          // Any other parameter type is kept only as its toString() text, so it later formats as
          // that text and not by its own type. A null stays null.
          m_Parameters[i] = obj.toString();
        }
      }
    }

    m_strResBundleName = lr.getResourceBundleName();
    m_nThreadID = lr.getThreadID();

    Throwable t = lr.getThrown();
    if (t != null)
    {
      // The throwable is reduced to an ExceptionInfo, from which getLogRecord later recreates an
      // exception.
      m_ExceptionInfo = new ExceptionInfo(t);
    }
    m_LogRecord = lr;
  }


  /**
   * Once set, the same record is returned on every call. A rebuilt record gets only the fields set
   * below; its localized string is the inner renderer, so its formatted text includes the header.
   */
  public LogRecord getLogRecord()
  {
    if (m_LogRecord == null)
    {
      m_LogRecord = new LogRecord(m_LogLevel, m_strMessage);
      m_LogRecord.setLoggerName(m_strLoggerName);
      m_LogRecord.setParameters(m_Parameters);
      m_LogRecord.setResourceBundleName(m_strResBundleName);
      m_LogRecord.setThreadID(m_nThreadID);

      if (m_ExceptionInfo != null)
      {
        m_LogRecord.setThrown(m_ExceptionInfo.recreateException());
      }

      m_LogRecord.setLocalizedString(new LogLocalizableString());

      // When only a localizable string was logged, the plain message is filled from that string's
      // toString() text so the rebuilt record does not carry a null message.
      if (m_LocalizableString != null && m_strMessage == null)
      {
        m_LogRecord.setMessage(m_LocalizableString.toString());
      }
    }
    return m_LogRecord;
  }


  /**
   * Non-static inner class with no state of its own: it renders from the enclosing instance's
   * fields on each call, so a later setUserName shows up in its output.
   */
  public class LogLocalizableString implements LocalizableString
	{
    private static final long serialVersionUID = -1694297820878359967L;

		public LogLocalizableString()
    {
    }

    public String toString()
    {
      return toString(null);
    }

    public String toString(Locale locale)
    {
      return toString(locale, null);
    }


    /**
     * A null resource locale becomes the default locale, and a null format locale follows the
     * resource locale. A valid localizable string supplies the body; an invalid one leaves the raw
     * stored message, unformatted.
     */
    public String toString(Locale resourceLocale,
                           Locale formatLocale)
    {
      String msg = m_strMessage;
      if (resourceLocale == null)
      {
        resourceLocale = Locale.getDefault();
      }

      if (formatLocale == null)
      {
        formatLocale = resourceLocale;
      }

      // need to format the message and return it
      if (m_LocalizableString != null)
      {
        if (m_LocalizableString.isValid())
        {
          msg = m_LocalizableString.toString(resourceLocale, formatLocale);
        }
      }
      else
      {
        // Without a localizable string the stored message is used as a bundle key; any lookup
        // failure keeps the message itself as the pattern.
        if (m_strResBundleName != null)
        {
          try
          {

            ResourceBundle rb = ResourceBundle.getBundle(
                                            m_strResBundleName,
                                                      resourceLocale);
            msg = rb.getString(m_strMessage);
           }
          catch (Exception e)
          {
            // leave as is
          }
        }

        // The parameters are copied so that LocalizableString entries can be rendered in the
        // requested locales without changing the stored array; a null array becomes empty so the
        // pattern still formats.
        Object[] params = null;

        if (m_Parameters != null)
        {
          params = new Object[m_Parameters.length];

          for (int i = 0; i < m_Parameters.length; i++)
          {
            if (m_Parameters[i] instanceof LocalizableString)
            {
              params[i] = ((LocalizableString)m_Parameters[i]).
                                      toString(resourceLocale, formatLocale);
            }
            else
            {
              params[i] = m_Parameters[i];
            }
          }

        }
        else
        {
          params = new Object[0];
        }

        // E.g. the pattern 'Saved {0} rows' with parameters [3] gives 'Saved 3 rows'; a null
        // message renders as an empty body.
        if (msg != null)
        {
          MessageFormat format = new MessageFormat(msg, formatLocale);
          msg = format.format(params, new StringBuffer(), null).toString();
        }
        else
        {
          msg = "";
        }
      }

      StringBuffer sb = new StringBuffer();

      // The source is the class name, or the logger name when no class was captured, with
      // '.method' appended when a method name exists, e.g. 'Orders.save'.
      if (m_strSourceClassName != null)
      {
        sb.append(m_strSourceClassName);
      }
      else
      {
        sb.append(m_strLoggerName);
      }

      if (m_strSourceMethodName != null)
      {
        sb.append(".");
        sb.append(m_strSourceMethodName);
      }

      MessageFormat mf = new MessageFormat(LOG_FORMAT, formatLocale);
      StringBuffer strBuffer =  new StringBuffer();
      // Header layout: 'client-ID label: id; user-name label: name; source label: source;
      // client-time label: date time'. The labels are localized in the resource locale, and a null
      // ID or user name prints as 'null'.
      strBuffer.append(CLIENT_ID.toString(resourceLocale));
      strBuffer.append(": ").append(m_strClientID);
      strBuffer.append("; ");
      strBuffer.append(USER_NAME.toString(resourceLocale));
      strBuffer.append(": ").append(m_strUserName);
      strBuffer.append("; ");
      strBuffer.append(SOURCE.toString(resourceLocale));
      strBuffer.append(": ").append(sb);
      strBuffer.append("; ");
      strBuffer.append(CLIENT_TIME.toString(resourceLocale));
      strBuffer.append(": ");
      mf.format(new Object[]
                {
                  Long.valueOf(m_Time)
                }, strBuffer, null);
      strBuffer.append(LINE_SEP);
      strBuffer.append(msg);

      return strBuffer.toString();
    }


    public boolean isValid()
    {
      return isValid(null);
    }

    /**
     * Valid means the body can be resolved. With a localizable string this delegates to it;
     * otherwise both the bundle and the message key must resolve. Any exception there, including
     * one from a null key, gives false, and a record with neither a localizable string nor a
     * bundle name is valid.
     */
    public boolean isValid(Locale locale)
    {
      if (locale == null)
      {
        locale = Locale.getDefault();
      }

      try
      {
        if (m_LocalizableString != null)
        {
          return m_LocalizableString.isValid(locale);
        }
        else if (m_strResBundleName != null)
        {
          // throws if the bundle or the message key is missing
          ResourceBundle rb = ResourceBundle.getBundle(
                                          m_strResBundleName,
                                          locale);
          rb.getString(m_strMessage);
        }
      }
      catch (Exception e)
      {
        return false;
      }
      return true;
		}
  }
  /**
   * Replaces the user name after construction; the new value changes the rendered header and the
   * result of isSameAs.
   */
  public void setUserName(String name){
	  this.m_strUserName=name;
  }

  /**
   * Compares field by field, with the cheap primitive checks first. The source class and method
   * names and the transient record are not compared. Log levels match when both are the same
   * reference or when equals holds.
   */
  public boolean isSameAs(LogRecordInfo that)
  {
    if(that==null)
      return false;
    if(this==that)
        return true;
    if (m_Time != that.m_Time ) return false;
    if (m_nThreadID != that.m_nThreadID) return false;
    if (!XStreamUtil.checkEquality(this.m_LocalizableString, that.m_LocalizableString)) return false;
    if (!XStreamUtil.checkEquality(this.m_strLoggerName, that.m_strLoggerName)) return false;
    if (!XStreamUtil.checkEquality(this.m_strMessage, that.m_strMessage)) return false;
    if (!XStreamUtil.checkEquality(this.m_strResBundleName, that.m_strResBundleName)) return false;
    if (!XStreamUtil.checkEquality(this.m_strClientID, that.m_strClientID)) return false;
    if (!XStreamUtil.checkEquality(this.m_strUserName, that.m_strUserName)) return false;
    if (!XStreamUtil.checkEquality(this.m_ExceptionInfo, that.m_ExceptionInfo)) return false;
    if (!XStreamUtil.checkEquality(this.m_Parameters, that.m_Parameters)) return false;
    if (this.m_LogLevel!=that.m_LogLevel && (this.m_LogLevel==null || !this.m_LogLevel.equals(that.m_LogLevel)))
    	return false;

    return true;
  }

}
