package com.mellano.uif.client.connection;

import com.mellano.uif.common.ServerConnectionFailedException;
import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.UifRMIServer;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.ResponseWrapper;
import com.mellano.uif.common.datatype.TransportMode;

import java.io.File;
import java.io.FileWriter;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;

/**
 * This class implements ServerConnection for RMI protocol
 *
 */
public final class RmiServerConnection extends UifServerConnection {

	private UifRMIServer m_UifRMIServer;
	private static boolean m_bSecurity = false;
	
	/*
	 * Will generate an RMI policy file equivalent to the 
	 * following created in memory:
	 * 
	 *  grant codeBase "file:/-" { permission java.security.AllPermission; };
	 *  
	 *  Only code loaded from local files gets every permission; classes
	 *  loaded from a remote codebase keep the default ones.
	 *  Only done if user doesn't specify -Djava.security.policy= on
	 *  the command line.
	 */
	private static final String PERM_STRING =
		"grant codeBase \"file:/-\" { permission java.security.AllPermission; };";

	private static void initSecurity() {
	
		if (!m_bSecurity) {
			if (System.getProperty("java.security.policy") == null) {
				File policyFile = null;
				try {
					policyFile = File.createTempFile("RMIClient", ".policy");
					policyFile.deleteOnExit();
					FileWriter writer = new FileWriter(policyFile);
					writer.write(PERM_STRING);
					writer.close();
					System.setProperty(
						"java.security.policy",
						policyFile.toURL().toString());
				} catch (Exception e) {
				}
			}
			System.setSecurityManager(new RMISecurityManager());

			m_bSecurity = true;
		}
	}

	/**
	 * Create an RMI instance of ServerConnection for the supplied ConnectionVo.
	 * @param connection describing the connection to make to the server
	 * @param rrm RequestResponseMgr instance, passed on to the base class. 
	 * @see RequestResponseMgr
	 */
	public RmiServerConnection(ConnectionVo connection, RequestResponseMgrBase rrm) {
        super(connection, rrm);
	}

	/* (non-Javadoc)
	 * @see com.mellano.uif.client.connection.ServerConnection#connect()
	 */
	public final void connect() throws Throwable {
		try 
		{
			initSecurity();
			m_UifRMIServer = (UifRMIServer) Naming.lookup(m_Connection.getURL());
			if (m_UifRMIServer != null) {
				m_UifRMIServer.connect(m_Connection.getClientId());
			}
			
			m_bConnected = true;
		}
		catch(Throwable t)
		{
			 m_bConnected = false;
			 throw new ServerNotAvailableException(m_Connection.getConnectionId(),
			 									   m_Connection.getClientId(),
			 									   new ServerConnectionFailedException(m_Connection.getConnectionId(),
			 									   									   "RMI",
			 									   									   m_Connection.getURL(),
			 									   									   t));
		}
	}

	/* (non-Javadoc)
	 * @see com.mellano.uif.client.connection.ServerConnection#close()
	 */
	public final void close() {
		try {
			if (m_UifRMIServer != null) {
				m_UifRMIServer.close(m_Connection.getClientId());
			}
		} catch (Throwable t) {
			/* Don't care if this fails as we will remove the RMI object in its entirety */
		}
	}
	
	/* (non-Javadoc)
	 * @see com.mellano.uif.client.connection.ServerConnection#cancel()
	 */
	public final void cancel() {
	}

	/* (non-Javadoc)
	 * @see com.mellano.uif.client.connection.UifServerConnection#doRequest(com.mellano.uif.client.connection.RequestHandle, byte[], com.mellano.uif.common.datatype.AttachmentVo[], com.mellano.uif.common.datatype.TransportMode)
	 */
	final ResponseWrapper doRequest(RequestHandle rh, byte[] request, AttachmentVo[] attachments,TransportMode mode) {		
        super.doRequest(rh, request, attachments,mode);
        
        if (m_UifRMIServer == null) return null;
        
        if (attachments != null && attachments.length > 0) {
        	throw new UnsupportedOperationException("Attachments are not supported in RMI");
        }
        
        try
        {    
        	rh.m_RequestSentTime = System.nanoTime();
        	ResponseWrapper rw = m_UifRMIServer.doRequest(m_Connection.getClientId(), request);
        	rh.m_RequestElapsed = System.nanoTime() - rh.m_RequestSentTime;
        	return rw;
        }
        catch(RemoteException re)
        {
            throw new RuntimeException(re);
        }
	}

	/* (non-Javadoc)
	 * @see com.mellano.uif.client.connection.UifServerConnection#doRequest(com.mellano.uif.client.connection.RequestHandle, java.lang.String, com.mellano.uif.common.datatype.AttachmentVo[], com.mellano.uif.common.datatype.TransportMode)
	 */
	final ResponseWrapper doRequest(RequestHandle rh, String xmlRequest, AttachmentVo[] attachments, TransportMode mode) {
		throw new UnsupportedOperationException("XML Serializaton is currently not supported for the RMI transport.");
	}
}
