/*
 * Event that pairs an attachment value object with the request handle it belongs to.
 */
package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.AttachmentVo;

import java.util.EventObject;

public final class AttachmentEvent extends EventObject
{
	private static final long serialVersionUID = -1739603852086582668L;

	private AttachmentVo m_Attachment;
	private RequestHandle m_RequestHandle;

	AttachmentEvent(RequestHandle handle, AttachmentVo attachment, Object source)
	{
		super(source);
		m_Attachment = attachment;
		m_RequestHandle = handle;
	}

	public AttachmentVo getAttachment()
	{
		return m_Attachment;
	}

	public String toString()
	{
		return super.toString();
	}
	
	public Object getRequestTag()
	{
		// Takes the tag of the first item in the first group of the handle's request; an empty
		// group or item array throws here.
		return m_RequestHandle.getRequest_().getRequestGroups()[0].getRequestItems()[0].getRequestTag();
	}
}
