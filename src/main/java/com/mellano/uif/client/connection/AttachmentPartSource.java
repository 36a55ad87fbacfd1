/*
 * Adapts an AttachmentVo to HttpClient's multipart PartSource, so a file part reads the
 * attachment's length, encoded file name and stream.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.AttachmentVo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.multipart.PartSource;

class AttachmentPartSource implements PartSource
{
	private AttachmentVo m_Attachment;

	AttachmentPartSource(AttachmentVo attachment)
	{
		m_Attachment = attachment;
	}

	public long getLength()
	{
		return m_Attachment.getLength();
	}

	public String getFileName()
	{
		return AttachmentVo.encode(m_Attachment.getFileName());
	}

	public InputStream createInputStream() throws IOException
	{
		// Hands over the attachment's own stream on each call.
		return m_Attachment.getInputStream();
	}
}
