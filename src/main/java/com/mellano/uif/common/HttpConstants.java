/*
 * Shared string constants for building and reading HTTP messages. They cover content types and
 * defaults, Content-Disposition fragments, standard header names, bare parameter names, and custom
 * headers exchanged with the server.
 */
package com.mellano.uif.common;

/*******************************************************************************
*
*@Purpose: Http Constants. 
*
*
*******************************************************************************/ 
public class HttpConstants
{
  /*
   * http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html#sec14.17
   */
  public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
  public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
  public static final String DEFAULT_CHARSET = "ISO-8859-1";
  public static final String DEFAULT_TRANSFER_ENCODING = "binary";

  /*
   * constants to construct Content-Disposition header nv pairs:
   * Content-Disposition: attachment; name="fieldName"; filename="fileName"; charset=ISO-8859-1; id=value
   */
  public static final String FILE_NAME = "; filename=";
  /**
   * Like FILE_NAME above, this fragment and REQ_ID carry their leading semicolon and space so they
   * append in sequence. For example, CONTENT_DISPOSITION + f + FILE_NAME + a.txt + CHARSET +
   * DEFAULT_CHARSET gives attachment; name=f; filename=a.txt; charset=ISO-8859-1.
   */
  public static final String CHARSET = "; charset=";
  public static final String CONTENT_DISPOSITION = "attachment; name=";
  /**
   * NAME has no leading separator, unlike FILE_NAME, CHARSET and REQ_ID.
   */
  public static final String NAME = "name=";
  public static final String REQ_ID = "; id=";
  
  /*
   * HTTP Header Field Names
   * http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html
   */
  public static final String H_CONTENT_DISPOSITION = "Content-Disposition";
  public static final String H_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
  public static final String H_CONTENT_TYPE = "Content-Type";

  /*
   * Parameter Names
   */
   public static final String P_ATTACHMENT = "attachment";
   /**
    * These are bare parameter names, with no separators or equals signs, matching the keys inside
    * a Content-Disposition value.
    */
   public static final String P_NAME = "name";
   public static final String P_FILE_NAME = "filename";
   public static final String P_CHARSET = "charset";
   public static final String P_REQ_ID = "id";
        

  /*
   * output response parameter names 
   */
  public static final String H_RESP_VERSION_INFO        = "Version-Information";
  public static final String H_RESP_XML_SERIALIZATION   = "XML-Serialize";
  public static final String H_RESP_COMPARE_PAYLOADS    = "XML-Compare";
  public static final String H_RESP_PRINT_PAYLOADS      = "XML-Print";
  public static final String H_ACCEPT_ENCODING          = "Accept-Encoding";
  public static final String H_CONTENT_ENCODING         = "Content-Encoding";
  /**
   * This is an encoding token rather than a header name, grouped with the two encoding headers
   * above.
   */
  public static final String H_ENCODING_FORMAT          = "gzip";
  public static final String H_RESP_EXCEPTION_THROWN    = "Exception-Thrown";
  public static final String H_REQ_MULTISERVER_MODE     = "Multi-Server";
  public static final String H_RESP_TIMEOUT_SECS        = "Timeout-Secs";
  public static final String H_RESP_ENCRYPT             = "Encrypt-Pwd";
  public static final String H_RESP_ELAPSED_TIME        = "ASCFServer-Elapsed-Nano";
  public static final String H_RETRY_AFTER              = "Retry-After";  // in seconds

}
