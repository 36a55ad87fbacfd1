package com.mellano.uif.client.connection;

import mellano.core.logging.LogLevel;

import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.ResponseWrapper;
import com.mellano.uif.common.datatype.TransportMode;

import java.util.ArrayList;

/**
 * connection to a UIF-server.
 *
 */
abstract class UifServerConnection {
	
	protected ConnectionVo m_Connection = null;

	protected boolean m_bConnected = false;
	
	protected RequestResponseMgrBase m_RRM = null;
	
	protected boolean m_bIsEnabled = true;
	
	protected ArrayList<String> m_arrDisabledBackends = null;
	
	/**
	 * Creates a connection to the UifServer as defined by <tt>connection</tt>.
	 * <br>
	 * The constructor does not create the actual connection, use 
	 * {@link #connect()} to establish a connection to the UIF-server.
	 * 
	 * @param connection the details of the server to be connected to.
	 */
	UifServerConnection(ConnectionVo connection, RequestResponseMgrBase rrm) {
		m_Connection = connection;
		m_RRM = rrm;
	}
	
	/**
	 * Establishes the connection to the UIF-server.
	 */
	abstract void connect() throws Throwable;

	/**
	 * Called after the connection was established; does nothing by default.
	 * @throws Throwable
	 */
	void bind() throws Throwable{}
	
	/**
	 * @return whether this connection object is connected physically to the server or not
	 */
	boolean isConnected() {
		return m_bConnected;
	}
	
	/**
	 * Closes this connection to the UIF-server.
	 */
	abstract void close();
	

	/**
	 * This function should be used to notify the server that we are about to
	 * close the connection
	 */
	abstract void cancel();	
	
	/**sends the request to the server; the base implementation only
	 * rejects the request while this connection is disabled */
	ResponseWrapper doRequest(RequestHandle rh, byte[] baRequest, 
			AttachmentVo[] arrAttachments, TransportMode transportMode) {
		
		// A disabled connection never sends anything: the request is logged as SEVERE and rejected
		// with ServerNotAvailableException carrying the connection id.
		if (!m_bIsEnabled) {
			String errMsg = "Server with ID '" + m_Connection.getConnectionId() + "'" +
			" is disabled. Request with ID '" + rh.getRequest_().getRequestId() + "' will not be executed.";
			RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, errMsg);
			throw new ServerNotAvailableException(m_Connection.getConnectionId());
		}
		// When the connection is enabled the base method returns null, so its only effect is the
		// disabled check above.
		return null;
	}
	
	ResponseWrapper doRequest(RequestHandle rh, String request, 
			AttachmentVo[] arrAttachments, TransportMode transportMode) {

		if (!m_bIsEnabled) {
			String errMsg = "Server with ID " + 
				m_Connection.getConnectionId() + " has been disabled. " +				
				"Request ID: " + rh.getRequest_();
			RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, errMsg);				
			throw new ServerNotAvailableException(m_Connection.getConnectionId());			
		}
		return null;
	}
	
	public ConnectionVo getConnection() {
		return m_Connection;
	}

	/**
	 * Duplicates are not checked. Disabling the same backend twice stores it twice, and one
	 * re-enable then removes only one entry.
	 */
	void backendDisabled(String backendId, boolean bDisabled) {
		
		if (bDisabled) {
			
			if (m_arrDisabledBackends == null) {
				// The initial capacity is the connection's backend count, so the list need not
				// grow while each backend is disabled at most once.
				int backends = m_Connection.getBackendIds().size();
				m_arrDisabledBackends = new ArrayList<String>(backends);
			}
			m_arrDisabledBackends.add(backendId);
		}
		else { //re-enabled, remove from the list
			// A null list means no backend is disabled, so there is nothing to remove.
			if (m_arrDisabledBackends == null)
				return;
			
			if (m_arrDisabledBackends != null) {
				m_arrDisabledBackends.remove(backendId);						
				// Setting the list back to null once it is empty keeps null as the single "nothing
				// disabled" state.
				if (m_arrDisabledBackends.isEmpty())
					m_arrDisabledBackends = null;
			}
		}
	}
	
	/**
	 * reset the disabled status of this connection - used when the
	 * remote server is disabled as whole and later will be enabled.
	 */
	void resetDisabledState() {
		// This clears both the whole-server flag and every per-backend entry.
		m_bIsEnabled = true;
		
		if (m_arrDisabledBackends != null) {
			m_arrDisabledBackends.clear();
			m_arrDisabledBackends = null;
		}		
	}
}
