package com.mellano.uif.client.connection;

import java.util.EventListener;

/**
 * A listener interface for session events.
 * The types of events listened to include SessionEvent
 */

public interface SessionListener extends EventListener
{
    /**
     * Called to notify that client app that a specific session has timed out.
     *
     * @param event SessionEvent that caused this notification
     */
    public void timedOut(SessionEvent event);
}
