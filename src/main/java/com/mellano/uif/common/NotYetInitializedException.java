/*
 * Displayable exception whose localized message, keyed UIF_NOTYETINITIALIZED, takes the given
 * class's fully qualified name as its parameter; a null class throws NullPointerException.
 */
package com.mellano.uif.common;

public final class NotYetInitializedException extends UifDisplayableException
{
private static final long serialVersionUID = -7385874734155243975L;

public NotYetInitializedException(Class cls)
  {
    super(LStr.make("UIF_NOTYETINITIALIZED", cls.getName()));
  }

  public NotYetInitializedException(Class cls,
                                 Throwable t)
  {
    super(LStr.make("UIF_NOTYETINITIALIZED", cls.getName()), t);
  }
}
