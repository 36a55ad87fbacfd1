/*
 * Listener whose download method receives an AttachmentEvent and may fail with IOException.
 */
package com.mellano.uif.client.connection;

import java.io.IOException;
import java.util.EventListener;

public interface AttachmentDownloadListener extends EventListener
{
	public void download(AttachmentEvent event) throws IOException;
}
