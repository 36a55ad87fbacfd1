/*
 * Reports a rejected attachment and carries the list of disallowed entries that the caller
 * supplies. One message covers a file with no extension, and another names the offending
 * extension.
 */
package com.mellano.uif.common;

import mellano.core.strings.LocalizableString;

import java.util.List;

/*******************************************************************************
*
*@Purpose: Attachment file is disallowed.  
*
*
*******************************************************************************/ 

public class AttachmentDisallowedException extends UifDisplayableException
{
  private static final long serialVersionUID = -1486074099731100700L;
  private List<String> m_DisallowedList;
  
  public AttachmentDisallowedException(List<String> disallowedList)
  {
    super(LStr.make("UIF_ATTACHMENT_WITHOUT_EXTENSION_DISALLOWED"));
    m_DisallowedList = disallowedList;
  }

  public AttachmentDisallowedException(String fileExt, List<String> disallowedList)
  {
    super(LStr.make("UIF_ATTACHMENT_FILEEXT_DISALLOWED", fileExt));
    m_DisallowedList = disallowedList;
  }
  
  /**
   * The disallowed list is never set here, so getDisallowedList returns null for exceptions built
   * this way.
   */
  AttachmentDisallowedException(LocalizableString lstr)
  {
    super(lstr);
  }
  
  public List<String> getDisallowedList()
  {
    return m_DisallowedList;
  }
}
