/*
 * Stand-in for the UIF server (not part of the library): the in-process front end that the
 * client's InprocServerConnection creates by name. It serves the core of the stand-in started
 * last in this JVM (StandInServer.start).
 */
package com.mellano.uif.server;

import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.ResponseWrapper;

public final class UifInprocServer
{
	/** The core of the running stand-in; null when none runs in this JVM. */
	static volatile StandInCore s_Current;

	private StandInCore m_Core;

	public UifInprocServer()
	{
	}

	public void connect(String clientId, boolean multiServer)
	{
		m_Core = s_Current;
		if (m_Core == null)
			throw new IllegalStateException("No UIF server stand-in runs in this JVM");
	}

	public ResponseWrapper doRequest(byte[] data, AttachmentVo[] attachments)
	{
		StandInCore core = m_Core != null ? m_Core : s_Current;
		if (core == null)
			throw new IllegalStateException("No UIF server stand-in runs in this JVM");
		StandInCore.Reply r = core.process(data, null, attachments, true);
		ResponseWrapper rw = r.m_Attachment != null ? new ResponseWrapper(r.m_Attachment)
				: new ResponseWrapper(r.m_Body);
		rw.setServerElapsedTime(r.m_Nanos);
		return rw;
	}
}
