package com.mellano.uif.common;

import com.mellano.uif.common.datatype.ResponseWrapper;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * RMI remote client server interface.
 */
public interface UifRMIServer extends Remote
{

   /**
    * Create a session.
    * @param sessionId Optional session ID
    */
	void connect(String sessionId)
		throws RemoteException;
	
	/**
	 * Close a session and free associated resources.
	 * @param sessionId Session ID
	 */
	void close(String sessionId)
		throws RemoteException;
	
	/**
	 * Process a request.
	 * @param sessionId Session ID
	 * @param data Serialized request data
	 */
	public ResponseWrapper doRequest(String sessionId, byte[] data)
		throws RemoteException;

}
