/*
 * Stand-in for the UIF server (not part of the library): the RMI front end, bound in a registry
 * as the UifRMIServer the client looks up. Sessions are counted per session id (the client's
 * host name), so clients on one host share one.
 */
package com.mellano.uif.server;

import com.mellano.uif.common.UifRMIServer;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.ResponseWrapper;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class StandInRmi implements UifRMIServer
{
	private final StandInCore m_Core;
	private final Map<String, Integer> m_Sessions = new ConcurrentHashMap<String, Integer>();

	StandInRmi(StandInCore core)
	{
		m_Core = core;
	}

	@Override
	public void connect(String sessionId)
	{
		m_Sessions.merge(sessionId, 1, Integer::sum);
	}

	@Override
	public void close(String sessionId)
	{
		m_Sessions.computeIfPresent(sessionId, (id, n) -> n > 1 ? n - 1 : null);
	}

	@Override
	public ResponseWrapper doRequest(String sessionId, byte[] data) throws RemoteException
	{
		if (!m_Sessions.containsKey(sessionId))
			throw new RemoteException("Session '" + sessionId + "' is not connected");
		StandInCore.Reply r = m_Core.process(data, null, new AttachmentVo[0], false);
		ResponseWrapper rw = new ResponseWrapper(r.m_Body);
		rw.setServerElapsedTime(r.m_Nanos);
		return rw;
	}
}
