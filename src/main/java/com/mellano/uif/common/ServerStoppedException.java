/*
 * Displayable exception with a fixed localized message and no parameters or cause.
 */
package com.mellano.uif.common;

public final class ServerStoppedException extends UifDisplayableException
{
	private static final long serialVersionUID = -7454902403139343780L;

	public ServerStoppedException()
  {
    super(LStr.make("UIF_SERVER_STOPPED"));
  }
}
