package com.mellano.uif.common.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.commons.codec.net.QCodec;

/**
 * AttachmentVo represents an attachment in the system. The attachment is
 * composed of an InputStream, MIME type, and a name.
 * 
 */
public class AttachmentVo implements Serializable
{
      private static final long serialVersionUID = 1L;
      
      public static final String DEF_MIME_TYPE = "application/octet-stream";
      /**
       * System default charset
       */
      public static final String DEF_CHARSET;
      /**
       * DEF_CHARSET is the file.encoding property, normalised to the canonical name when the
       * platform supports it ("utf8" becomes "UTF-8"). Otherwise the property's raw value is kept.
       */
      static
      {
          String charsetName = System.getProperty("file.encoding");
          try {
              if (Charset.isSupported(charsetName))
                  charsetName = Charset.forName(charsetName).name();
          } catch (Exception e) { /*no-op*/}
          DEF_CHARSET = charsetName;
      }
      
      /**
       * The stream is transient, so it is not serialized. After deserialization it stays null
       * until setInputStream is called.
       */
      private transient InputStream m_InputStream;
      /**
       * native (physical) file
       */
      private Object m_objNativeFile;
      /**
       * MIME type
       */
      private String m_strMimeType = DEF_MIME_TYPE;
      /**
       * Attachment charset
       */
      private String m_strCharset = DEF_CHARSET;
      /**
       * File name
       */
      private String m_strFileName = "";
      /**
       * Attachment parameter name
       */
      private String m_strName = "";
      
      private String m_strId = "";
      /**
       * The length of attachment.
       */
      private long m_length = -1;
      /**
       * RFC 2396 (URI Generic Syntax): Encoded-character is an escape
       * character followed by two hexadecimal digits:
       * 
       * For example: 2C for comma (,)
       */
      private static final String URL_ENCODED_COMMA = "%2C";
      /**
       * RFC 2396 (URI Generic Syntax): Encoded-character is an escape
       * character followed by two hexadecimal digits:
       * 
       * For example: 3B for semi-colon(;)
       */
      private static final String URL_ENCODED_SEMICOLON = "%3B";
      
      /**
       * '%' gets its own escape so that a literal "%2C" or "%3B" in the input survives a round
       * trip instead of decoding to ',' or ';'.
       */
      private static final String URL_ENCODED_PERCENT = "%25";
      
      /**
       * Protected constructor;For de-serialization only, not for general use!
       */
      protected AttachmentVo()
      {
      }

      /**
       * AttachmentVo constructor
       * 
       * @param filename the attachment file name
       * @param istream
       *            The input stream that represents this attachment
       * @param length the attachment length
       * @param name
       *            Attachment parameter name
       * @param charset the attachment charset
       * @param mimeType the attachment MIME type
       */
      public AttachmentVo(String filename, InputStream istream, long length, String name,
    		  String charset, String mimeType)
      {
          name.getClass(); //this method throws NPE for fields that can't be null
          filename.getClass();
          charset.getClass();
          mimeType.getClass();

    	  // The stream is required too. All of these checks run before any field is assigned.
    	  istream.getClass();
    	  m_strName = name;
    	  m_strFileName = filename;
    	  m_strCharset = charset;
    	  m_strMimeType = mimeType;
          m_InputStream = istream;
          m_length = length;
          // A length of zero is accepted. Only negative lengths are rejected.
          if(m_length < 0 )
          {
              throw new IllegalArgumentException("Invalid file size " + length);
          }
      }
      
      public AttachmentVo(String filename, InputStream istream, long length)
      {
        // This uses an empty parameter name, the platform charset and application/octet-stream.
        this(filename, istream, length, "", DEF_CHARSET, DEF_MIME_TYPE);
      }

      /**
       * Returns the InputStream of the attachment
       */
      public InputStream getInputStream() throws IOException
      {
    	  return m_InputStream;
      }

      /**
       * Protected to support de-serialization, not for general use!
       * 
       * Sets InputStream
       * @param is The input stream that represents this attachment
       */
      protected void setInputStream(InputStream is)
      {
    	 m_InputStream = is;
      }
      
      /**
       * Returns the MIME type of the attachment
       */
      public String getMimeType()
      {
        return m_strMimeType;
      }

      /**
       * Protected access, for marshalling only, not for general use!
       * 
       * Sets MIME type
       * @param mtype The MIME type
       */
      protected void setMimeType(String mtype)
      {
        m_strMimeType = mtype;
      }

      public String getCharset()
      {
        return m_strCharset;
      }
      
      /**
       * Protected access, for marshalling only, not for general use!
       * 
       * Sets the charset
       * @param charset The charset
       */
      protected void setCharset(String charset)
      {
        m_strCharset = charset;
      }

      public String getFileName()
      {
        return m_strFileName;
      }
      
      /**
       * Protected access, for marshalling only, not for general use!
       * 
       * Sets the file name
       * @param filename The file name
       */
      protected void setFileName(String filename)
      {
        m_strFileName = filename;
      }
      
      public String getName()
      {
        return m_strName;
      }
      /**
       * Protected access, for marshalling only, not for general use!
       * 
       * Sets the attachment parameter name
       * @param name The attachment parameter name
       */
      protected void setName(String name)
      {
        m_strName = name;
      }

      /**
       * Set request id.
       * @param strId the request id
       */
      public void setRequestId_(String strId)
      {
        m_strId = strId;
      }
      
      /**
       * get request id.
       * @return the request id
       */
      public String getRequestId_()
      {
        return m_strId;
      }
      
      /**
       * Protected access, for marshalling only, not for general use!
       * 
       * Sets the length
       * @param len The length
       */
      protected void setLength(long len)
      {
          m_length = len;
      }
      
      /**
       * Returns the length of attachment.
       */
      public long getLength(){
          // The value is -1 for an instance built by the protected constructor until setLength is
          // called.
          return m_length;
      }
      
      /**
       * Returns the physical file set by the backend, or null.
       */
      public Object getNativeFile()
      {
          return m_objNativeFile;
      }
      
      /**
       * Set (by backend) physical file.
       */
      public void setNativeFile_(Object objNativeFile)
      {
          this.m_objNativeFile = objNativeFile;
      }
      
      
      /**
       * Encodes the text with the Q codec (RFC 1342) using UTF-8.
       * Returns the text unchanged if encoding fails.
       */
      public static String encode(String text)
      {
          QCodec codec = new QCodec("UTF-8");
          try
          {
              return codec.encode(text);
          }
          catch (Exception e)
          {
          }

          return text;
      }

      /**
       * Decodes Q codec encoded text using UTF-8.
       * Returns the text unchanged if decoding fails.
       */
      public static String decode(String text)
      {
          QCodec codec = new QCodec("UTF-8");
          try
          {
              text = codec.decode(text);
          }
          catch (Exception e)
          {
          }
          
          return text;
      }
      
      public String toString()
      {
          StringBuilder buf = new StringBuilder();
          
          buf.append("MimeType = ").append(m_strMimeType).append(", ");
          buf.append("Charset = ").append(m_strCharset).append(", ");
          buf.append("FileName = ").append(m_strFileName).append(", ");
          buf.append("Name = ").append(m_strName).append(", ");
          buf.append("Length = ").append(m_length).append(" bytes");
          
          return buf.toString();
      }//toString

      public static String encodeCommaSemiColon( String value ){
    	  String ret = null;
    	  if(value == null){
    		  return null;
    	  }    	  
    	  // '%' must be escaped first. If it came later, the '%' in "%2C" and "%3B" would be
    	  // escaped again. Example: "a,b%" becomes "a%2Cb%25".
    	  ret =  value.replaceAll("%", URL_ENCODED_PERCENT);
    	  ret =  ret.replaceAll(",", URL_ENCODED_COMMA);
    	  return ret.replaceAll(";", URL_ENCODED_SEMICOLON);
      }
      
      public static String decodeCommaSemiColon( String value ){
    	  String ret = null;
    	  if(value == null){
    		  return null;
    	  }    	  
    	  // The order is reversed here, so "%25" is decoded last. Example: "%252C" (an escaped
    	  // literal "%2C") becomes "%2C", not ",".
    	  ret =  value.replaceAll(URL_ENCODED_SEMICOLON, ";");
    	  ret =  ret.replaceAll(URL_ENCODED_COMMA, ",");
    	  return ret.replaceAll(URL_ENCODED_PERCENT, "%");
      } 
      
}//end AttachmentVo class
