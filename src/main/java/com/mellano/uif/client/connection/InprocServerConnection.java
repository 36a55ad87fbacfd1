/*
 * Runs requests against a server object in the same process rather than over a network. The
 * constructor creates that server by class name and finds its connect and doRequest methods by
 * reflection, so there is no compile-time reference to the server class. The overrides below call
 * those methods and record connection state and timing.
 */
package com.mellano.uif.client.connection;

import mellano.core.CoreRuntimeException;
import mellano.core.logging.LogLevel;
import mellano.core.util.VoClass;

import com.mellano.uif.common.ServerConnectionFailedException;
import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.ResponseWrapper;
import com.mellano.uif.common.datatype.TransportMode;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Implements InProc server connection.
 */
public final class InprocServerConnection extends UifServerConnection
{
	Object m_Server;
	Method m_MethConnect;
	Method m_MethDoReq;

	/**
	 * Instantiate the InProc transport connection
	 * 
	 * @param conn
	 * @param reqMgr
	 */
	public InprocServerConnection(ConnectionVo conn, RequestResponseMgrBase reqMgr)
	{
		super(conn, reqMgr);
		m_Server = VoClass.newInstance("com.mellano.uif.server.UifInprocServer", new Object[]{}, new Class[]{});
		m_MethConnect = VoClass.findMethod(m_Server.getClass(), "connect", new Class[] { String.class,
				boolean.class });
		m_MethDoReq = VoClass.findMethod(m_Server.getClass(), "doRequest", new Class[]
		{ byte[].class, AttachmentVo[].class });
	}

	/** {@inheritDoc} */
	@Override
	final void connect() throws Throwable
	{
		try
		{
			// Reflection wraps any exception thrown by the server's connect in
			// InvocationTargetException, which becomes the cause inside
			// ServerNotAvailableException.
			m_MethConnect.invoke(m_Server, m_Connection.getClientId(), m_RRM.m_bMultiServer);
			m_bConnected = true;
		}
		catch (Throwable e)
		{
			// Mark the connection as disconnected
			m_bConnected = false;
			// Report the failure.
			throw new ServerNotAvailableException(m_Connection.getConnectionId(),
					m_Connection.getClientId(), new ServerConnectionFailedException(
							m_Connection.getConnectionId(), "INPROC", m_Connection.getURL(), e));
		}
	}

	/** {@inheritDoc} */
	@Override
	final void close()
	{
		// No resource is held per connection here, so close and cancel do nothing.
		return;
	}

	/** {@inheritDoc} */
	@Override
	final void cancel()
	{
		return;
	}

	/** {@inheritDoc} */
	@Override
	final ResponseWrapper doRequest(RequestHandle rh, byte[] reqBinary, AttachmentVo[] attachments, TransportMode tmode)
	{
		super.doRequest(rh, reqBinary, attachments, tmode);
		// Only the reflective call is timed. For example, a send time of 1,000,000 ns and a return
		// at 4,500,000 ns give m_RequestElapsed of 3,500,000 ns.
		rh.m_RequestSentTime = System.nanoTime();
		ResponseWrapper rw = (ResponseWrapper)
			VoClass.invokeMethod(null, m_Server, m_MethDoReq, new Object[]{reqBinary, attachments});
		rh.m_RequestElapsed = System.nanoTime() - rh.m_RequestSentTime;

		AttachmentVo att = rw.getAttachment();
		if (att != null)
		{
			try
			{
				// An IOException from the manager aborts the request as an unchecked exception,
				// and the stream close below is then skipped.
				m_RRM.onAttachmentDownload(rh, att);
			}
			catch (IOException e)
			{
				throw new CoreRuntimeException(e);
			}
			try
			{
				// Closing happens after the manager has taken the attachment; a close failure is
				// only logged, and the response is still returned.
				InputStream attis = att.getInputStream();
				if (attis != null) {
					attis.close();
				}
			}
			catch (Exception e)
			{
				RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, e.getMessage(), e);
			}
		}
		return rw;
	}

	/** {@inheritDoc} */
	@Override
	final ResponseWrapper doRequest(RequestHandle rh, String xmlReq, AttachmentVo[] attachments, TransportMode tmode)
	{
		// Only the binary overload works in process; the XML overload always throws.
		throw new java.lang.UnsupportedOperationException(
				"XML Serializaton is currently not supported for the InProc transport.");
	}
}
