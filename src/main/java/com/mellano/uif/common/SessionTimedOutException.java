package com.mellano.uif.common;

/**
 *
 * Used to indicate that a session has timed out
 */
public final class SessionTimedOutException
  extends UifDisplayableException
{
	private static final long serialVersionUID = -2504140394862425218L;

	public SessionTimedOutException()
    {
        // Fixed message with no parameters; the cause is explicitly null.
        super(LStr.make("UIF_CLIENT_SESSION_TIMEOUT"), null);
    }
}
