package com.mellano.uif.client.connection;

import mellano.core.CoreException;
import mellano.core.CoreRuntimeException;
import mellano.core.logging.LogLevel;
import mellano.core.logging.LogRecord;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.LogRecordInfo;
import com.mellano.uif.common.MetadataMgr;
import com.mellano.uif.common.NotYetInitializedException;
import com.mellano.uif.common.PasswordChangeException;
import com.mellano.uif.common.PasswordExpiredException;
import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.UifDisplayableException;
import com.mellano.uif.common.datatype.BackendInfoVo;
import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.OperationHandleVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.SvcDefVo;
import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * {@code RequestResponseMgr} is a singleton service providing functionality for performing requests and receiving responses for those requests.
 * It provides a pluggable way to switch between possible protocols, supported by UIF:
 * <ul>
 * <li>inproc</li>
 * <li>rmi</li>
 * <li>http</li>
 * </ul>
 * <p>
 * To initialize the service a <b>ConnectionVo</b> is to be provided.<br>
 * Service is to be used only after initialization.
 * </p>
 */
public final class RequestResponseMgr extends RequestResponseMgrBase 
{
	/**
	 * The single instance. It is null before initialize and after shutdown, and it is set only
	 * once initializeImpl has succeeded.
	 */
	private static RequestResponseMgr s_Mgr = null;
	public static boolean hideSessionTimeOutErrorPopup = false;

	/**
	 * Instances are created only by initialize.
	 */
	private RequestResponseMgr() {}
	
	/**
	 * Retrieves XDO factory. It should be used for XDO creation
	 * @return {@link com.mellano.uif.common.datatype.XdoFactory XdoFactory}
	 */
	public static XdoFactory getXdoFactory()
	{
		return s_XdoFactory;
	}

	
	private static synchronized void restoreConnection(ConnectionVo conn) throws Exception 
	{
		// Does nothing if already initialized; in that case the ticket in conn is not applied
		// either.
		if(s_Mgr != null) return;

		initialize(conn);
		String ticket = conn.getTicket();
		RequestResponseMgr mgr = RequestResponseMgr.getInstance();
		
		// Request processing is started with the restored ticket only when the state carried one.
		if(ticket != null)
		{		
			mgr.setTicket(ticket);
	    mgr.startRequestProcessing();
		}
	}
	
	/**
	 * Restores a connection/ticket received via connection state object. See getConnectionState
	 *
	 * @param strConnection string version of ConnectionVo
	 * @throws Exception
	 **/
	public static void restoreConnection(String strConnection) throws Exception 
	{
		// Expects a string produced by getConnectionStateAsString. The cast fails with
		// ClassCastException if the string decodes to another type.
		ConnectionVo conn = (ConnectionVo) convertStringToObject(strConnection);
		restoreConnection(conn);
	}
	
	/**
	 * Initializes the service with connection
	 * @param connection {@link ConnectionVo}
	 * @throws Exception 
	 */
	public static synchronized void initialize(ConnectionVo connection) throws Exception 
	{
		initialize(new ConnectionVo[] { connection }, null);
	}

	/**
	 * Initializes the service with connection array
	 * @param connections
	 * @param mapLogicalBackendToPhysicalBackends
	 * @throws Exception 
	 */
	public static synchronized void initialize(ConnectionVo[] connections, Map<String, List<String>> mapLogicalBackendToPhysicalBackends) throws Exception 
	{
		// A second initialize is ignored, even with different connections. Call shutdown first to
		// connect again.
		if (s_Mgr != null) {return;}

		RequestResponseMgr mgr = null;

		try 
		{
			mgr = new RequestResponseMgr();
		
			// s_Mgr is published only after initializeImpl succeeds, so a failed attempt leaves
			// the service uninitialized and initialize can be called again.
			mgr.initializeImpl(connections, mapLogicalBackendToPhysicalBackends);
			s_Mgr = mgr;

			mgr.m_bInitialized = true;

		} 
		catch (ServerNotAvailableException nae) 
		{
			// ServerNotAvailableException is rethrown unchanged so callers can tell an unreachable
			// server apart. Every other failure is wrapped as UIF_INITIALIZE_FAILED.
			throw nae;

		} catch (Throwable err) { 
			throw new CoreException(LStr.make("UIF_INITIALIZE_FAILED"), err); 
		}
	}

	/**
	 * Initializes the service with server URL according to the protocol sent. 
	 * <br>
	 * For INPROC connections connUrl should be null.
	 * 
	 * @param protocol type of protocol - inproc (100), rmi (101) or http (102)
	 * @param connUrl the URL associated with the protocol
	 * @throws Exception in case of problem in processing the request, response or connection issue
	 */
	public static void initialize(int protocol, String connUrl) throws Exception {
		// Protocol codes: 100 is inproc and ignores connUrl, 101 is RMI, and 102 is HTTP.
		ConnectionVo conn = null;

		switch (protocol) {
		case INPROC:
			conn = ConnectionVo.buildInprocConnection();
			break;
		case RMI:
			conn = ConnectionVo.buildRmiConnection(connUrl);
			break;
		case HTTP:
			// HTTP connections built this way are unsecured and get an empty second argument.
			conn = ConnectionVo.buildHttpConnection(connUrl, "", TransportMode.UNSECURED);
			break;
		default:

			// An unknown protocol code throws before anything is initialized.
			throw new CoreRuntimeException(LStr.make("UIF_INVALID_PROTOCOL", String.valueOf(protocol)));
		}

		initialize(conn);
	}
	
	/**
	 * 	
	 * Logs out the client from the UIF service and releases the service connection.
	 */	
	public static void shutdown()
	{
	  shutdown(true);
	}
	
	/**
	 * shutdown UIF
	 *
	 * @param bLogout determines whether to call logout before stopping the engine
	 */
	public static synchronized void shutdown(boolean bLogout) 
	{
		try 
		{
			// Any error from shutdownImpl is ignored, including NotYetInitializedException when
			// the service was never initialized. s_Mgr is cleared in every case, so initialize can
			// run again afterwards.
			RequestResponseMgr.getInstance().shutdownImpl(bLogout);
		
		} catch (Throwable err) {}

		s_Mgr = null;
	}

	/* (non-Javadoc)
	 * @see com.mellano.uif.client.connection.RequestResponseMgrBase#shutdownImpl(boolean)
	 */
	@Override
  protected synchronized void shutdownImpl(boolean bLogout) throws Throwable 
	{
	  super.shutdownImpl(bLogout);
	}

  /** 
   * @see #doRequest(RequestPayloadVo, ResponseCallBack, Object, long)
   *  with no timeout (0)
   */
  public static RequestHandle doRequest(RequestPayloadVo reqPayload) throws Throwable {
    // No callback or context, and a timeout of 0, which means the default timeout.
    return doRequest(reqPayload, null, null, 0);
	}
  
  /**
   * See {@link #doRequest(RequestPayloadVo)}
   * @param items
   * @return
   * @throws Throwable
   */
  public static RequestHandle doRequest(RequestItemVo[] items) throws Throwable {
    return doRequest(new RequestPayloadVo(items));
  }
  
  /**
   * See {@link #doRequest(RequestPayloadVo)}
   * @param backendId
   * @param svcType
   * @param svcName
   * @param inputData
   * @return
   * @throws Throwable
   */
  public static RequestHandle doRequest(
    String backendId,
    String svcType,
    String svcName,
    Xdo   inputData) 
   throws Throwable
  {
    return doRequest(new RequestPayloadVo(backendId, svcType, svcName, inputData));
  }

  /** 
   * @see #doRequest(RequestPayloadVo, ResponseCallBack, Object, long)
   *  
   */
  public static RequestHandle doRequest(
        RequestPayloadVo reqPayload,
        ResponseCallBack responseCallBack,
        Object context,
        long timeOut) 
      throws Throwable 
  {
    // Throws NotYetInitializedException when called before initialize or after shutdown.
    return getInstance().sendRequestImpl(reqPayload, responseCallBack, context, timeOut);
	}   
	
  /**
   * See {@link #doRequest(RequestPayloadVo, ResponseCallBack, Object, long)}
   * @param items
   * @param resp
   * @param context
   * @param timeout
   * @return
   * @throws Throwable
   */
  public static RequestHandle doRequest(RequestItemVo[] items, ResponseCallBack resp, Object context, long timeout) 
    throws Throwable{
    return doRequest(new RequestPayloadVo(items), resp, context, timeout);
  }
  
  /**
   * See {@link #doRequest(RequestPayloadVo, ResponseCallBack, Object, long)}
   * @param backendId
   * @param svcType
   * @param svcName
   * @param inputData
   * @param resp
   * @param context
   * @param timeout
   * @return
   * @throws Throwable
   */  
  public static RequestHandle doRequest(String backendId, String svcType, String svcName, Xdo inputData, ResponseCallBack resp,
      Object context, long timeout) throws Throwable {
    return doRequest(new RequestPayloadVo(backendId, svcType, svcName, inputData), resp, context, timeout);
  }
  
	static RequestResponseMgr getInstance() {
		// s_Mgr is read once into a local so that a concurrent shutdown setting it to null cannot
		// make this method return null after the check.
		RequestResponseMgr mgr = s_Mgr;

		if (null == mgr) {throw new NotYetInitializedException(RequestResponseMgr.class);}

		return mgr;
	}

	public static void registerSessionListener(SessionListener listener) 
	{
		getInstance().registerSessionListenerImpl(listener);
	}

	public static String getTicket() 
	{
		return getInstance().m_strTicket;
	}
	
	public static Map getLoginMap() 
	{
	  return getInstance().m_loginMap;
	}

	public static ConnectionVo getMostRecentlyUsedConnection(boolean bAuthenticateOnly)
	{
	  ConnectionVo conn = null;
	  ConnectionVo connMRU = null;
	  // Starting at 0 means a connection whose last request time is 0 or less is never chosen. If
	  // no connection qualifies, null is returned.
	  long mru = 0L;
	  RequestResponseMgr mgr = getInstance();

	  for(UifServerConnection srvConn : mgr.m_UifSrvrConnections){
	    conn = srvConn.getConnection();
	    
	    // With bAuthenticateOnly set, only connections that can authenticate are considered.
	    if(conn != null && (bAuthenticateOnly == false || conn.canAuthenticate())){
        long lastRequestTime = conn.getLastRequestTime();
        
        // Strictly greater, so on equal times the first connection in m_UifSrvrConnections wins.
        if(lastRequestTime > mru){
          mru = lastRequestTime;
          connMRU = conn;
        }
      }
	  }

    return connMRU;
	}
	
	/**
	 * See {@link #findMetaData(String, String, boolean)}
	 * uses default timeout.
	 * @param arrBackendId
	 * @param arrMetaDataName
	 * @param refresh
	 * @return               Array of referenced VoMetaData objects, the entry at an index corresponds to
	                           the backend and Metadata name at the same index in the arrays specified as parameters.
	 * @throws Throwable
	 */
  public static VoMetaData[] findMetaData(String[] arrBackendId, String[] arrMetaDataName, boolean refresh) 
    throws Throwable {
    return findMetaData(arrBackendId, arrMetaDataName, refresh, 0);
  }
  
  
	/**
	 * 
	 * Retrieves metadata with the specified name(metaDataName) from the server. 
	 * <br>
	 * It returns the metadata type and contents packed in a <b>VoMetaData</b> array.
	 * <br>
	 * This service should be used in case of multiple requests for metadata, so all of them are sent to the server as a single call.
	 * 
	 * @param arrBackendId       Array of Backend Ids, on which the specified MetaData is to be searched.
	 * @param arrMetaDataName    Array of Metadata objects to be searched.
	 * @param refresh            Boolean flag identifying whether the metadata should be refreshed as opposed to being read from cache.
	 * @param timeOut            Timeout in milliseconds, for determining when response awaiting should stop.
	 *                           0 means default timeout.
	 * @return                   Array of referenced VoMetaData objects, the entry at an index corresponds to
	                             the backend and Metadata name at the same index in the arrays specified as parameters.
	 * @throws                   Throwable
	 */ 

  public static VoMetaData[] findMetaData(String[] arrBackendId, String[] arrMetaDataName, boolean refresh, long timeOut)
      throws Throwable {
    // Both arrays must have the same length, because an entry at one index is paired with the
    // entry at the same index in the other. On a mismatch the call throws without sending
    // anything.
    if (arrBackendId.length != arrMetaDataName.length)
      throw new IllegalArgumentException();
    Boolean ref = Boolean.valueOf(refresh);
    List<RequestItemVo> listRequest = new Vector<RequestItemVo>(arrBackendId.length);
    String strMetaDataId = "";
    Xdo xdoInput = null;
    for (int i = 0; i < arrBackendId.length; i++) {
      // check if this is a hash map
      if (arrMetaDataName[i] != null && arrMetaDataName[i].indexOf("java.util.HashMap") > -1) continue;
      strMetaDataId = MetadataMgr.getMetadataId(arrBackendId[i], arrMetaDataName[i]);
      // Only names that are uncached, or all names when refresh is set, become server requests.
      // The backend id and name checks below run only for those, so a cached entry is never
      // validated.
      if (refresh || (MetadataMgr.isCached(strMetaDataId) == false)) {
        xdoInput = getXdoFactory().createXdo("");

        if (arrBackendId[i] == null)
          throw new NullPointerException("No Backend id specified at index "
              + i);
        if (arrBackendId[i].length() == 0)
          throw new IllegalArgumentException(
              "Backend id is empty at index " + i);
        xdoInput.setValue("BackendId", arrBackendId[i]);

        if (arrMetaDataName[i] == null)
          throw new NullPointerException(
              "No Metadata name specified at index " + i);
        if (arrMetaDataName[i].length() == 0)
          throw new IllegalArgumentException("Metadata name is empty at index " + i);
        xdoInput.setValue("MetadataName", arrMetaDataName[i]);
        xdoInput.setValue("Refresh", ref);
        listRequest.add(new RequestItemVo("uif", "", "uif.FindMetaData",
            xdoInput));
      }
    }
    RequestItemVo[] requestList = listRequest
        .toArray(new RequestItemVo[listRequest.size()]);
    ResponseItemVo[] respList = new ResponseItemVo[0];
    // When every name is already cached, no request is made and respList stays empty.
    if (requestList.length > 0) {
      RequestHandle rh =
        doRequest(new RequestPayloadVo(requestList), null, null, timeOut);
      respList = rh.getResponseItems();
      // Each request item must produce exactly one response item. Any other count is treated as a
      // failed uif.FindMetaData call.
      if (respList == null || respList.length != requestList.length)
        throw new CoreRuntimeException(LStr.make("UIF_SVC_EXEC_FAILED",
            "uif.FindMetaData"));
    }
    Object resp = null;
    ResponseItemVo respItem = null;
    VoMetaData[] recvVmdArr = new VoMetaData[0];
    ArrayList<VoMetaData> recvVmdsList = new ArrayList<VoMetaData>();
    // Each response may carry either an array of VoMetaData or a single one, so both shapes are
    // flattened into one list. Responses without data, and null entries inside an array, are
    // dropped.
    for (int ind = 0; ind < respList.length; ind++) {
      respItem = respList[ind];
      if (respItem.getResponseData() == null) {
        continue;
      }
      Xdo retXdo = respItem.getResponseData();
      if (retXdo != null) {
        resp = retXdo.toObject(null);
        if (resp instanceof VoMetaData[]) {
          recvVmdArr = (VoMetaData[]) resp;
        } else {
          recvVmdArr = new VoMetaData[1];
          recvVmdArr[0] = (VoMetaData) resp;
        }
      }
      for (int recvArrCnt = 0; recvArrCnt < recvVmdArr.length; recvArrCnt++) {
        if (recvVmdArr[recvArrCnt] != null)
          recvVmdsList.add(recvVmdArr[recvArrCnt]);
      }
    }

    // Received metadata is registered under an id built from its own backend id and name, not from
    // the position of the request. The server may therefore return entries in any order or
    // grouping. With refresh set, a cached entry is overwritten; otherwise only missing ids are
    // filled.
    for (int recvIndex = 0; recvIndex < recvVmdsList.size(); recvIndex++) {
      VoMetaData recvVmd = recvVmdsList.get(recvIndex);
      strMetaDataId = MetadataMgr.getMetadataId(recvVmd.getBackendId(),
          recvVmd.getName());
      if (refresh || (MetadataMgr.isCached(strMetaDataId) == false))
        MetadataMgr.register(strMetaDataId, recvVmd);
    }
    // The result is index-aligned with the input arrays and is always read back from MetadataMgr,
    // not from the response list. Cached names, and names skipped as hash maps, are filled from
    // the cache too. For example, with backends {"b1","b1"} and names {"A","B"} where only A is
    // cached, only B is sent to the server, and the result is {cached A, received B}.
    VoMetaData[] ret_vmds = new VoMetaData[arrBackendId.length];
    for (int ind2 = 0; ind2 < arrBackendId.length; ind2++) {
      strMetaDataId = MetadataMgr.getMetadataId(arrBackendId[ind2],
          arrMetaDataName[ind2]);
      ret_vmds[ind2] = MetadataMgr.getMetadata(strMetaDataId);
      // An id for which nothing was found is registered with null, and its slot in the returned
      // array stays null.
      if (ret_vmds[ind2] == null) {
        MetadataMgr.register(strMetaDataId, null);
      }
    }
    return ret_vmds;
  }
  
	/**
	 * See {@link #findMetaData(String, String, boolean)}
	 * uses default timeout.
	 * @param arrBackendId
	 * @param arrMetaDataName
	 * @return
	 * @throws Throwable
	 */
	public static VoMetaData[] findMetaData(String[] arrBackendId, String[] arrMetaDataName) throws Throwable
	{
    return findMetaData(arrBackendId, arrMetaDataName, false);
	}

  /**
   * See {@link #findMetaData(String, String, boolean)}
   * 
   * @param arrBackendId
   * @param arrMetaDataName
   * @param timeOut
   * @return
   * @throws Throwable
   */  
  public static VoMetaData[] findMetaData(String[] arrBackendId, String[] arrMetaDataName, long timeOut) 
    throws Throwable{
    return findMetaData(arrBackendId, arrMetaDataName, false, timeOut);
  }  
	/**
	 * See {@link #findMetaData(String[], String[], boolean)}
	 * 
	 * @param backendId
	 * @param metaDataName
	 * @param refresh    
           True means getting the metadata from the server, false means getting it from client cache. 
	 * @return The referenced VoMetaData object or null if not found.
	 * @throws Throwable
	 */
  public static VoMetaData findMetaData(String backendId, String metaDataName, boolean refresh)
      throws Throwable {
    String[] arrBackendId = new String[] { backendId };
    String[] arrMetaDataName = new String[] { metaDataName };
    VoMetaData[] vmd = findMetaData(arrBackendId, arrMetaDataName, refresh);
    // The array overload never returns null, so this returns the single slot, which is null when
    // the metadata was not found.
    if (vmd != null)
      return vmd[0];
    return null;
	}
	
  /**
   * See {@link #findMetaData(String, String, boolean)}
   * 
   * @param backendId
   * @param metaDataName
   * @param refresh    
           True means getting the metadata from the server, false means getting it from client cache. 
   * @param timeOut
   * @return The referenced VoMetaData object or null if not found.
   * @throws Throwable
   */  
  public static VoMetaData findMetaData(String backendId, String metaDataName, boolean refresh, long timeOut)
    throws Throwable {
    String[] arrBackendId = new String[] { backendId };
    String[] arrMetaDataName = new String[] { metaDataName };
    VoMetaData[] vmd = findMetaData(arrBackendId, arrMetaDataName, refresh, timeOut);
    if (vmd != null)
      return vmd[0];
    return null;
  }  
	
	/**
	 * See {@link #findMetaData(String, String, boolean)}
	 * No refresh, and default timeout
	 * @param backendId
	 * @param metaDataName
	 * @return The referenced VoMetaData object or null if not found.
	 * @throws Throwable
	 */
  public static VoMetaData findMetaData(String backendId, String metaDataName) throws Throwable 
  {
		return findMetaData(backendId, metaDataName, false);
	}
  
  /**
   * See {@link #findMetaData(String, String)}
   * No refresh
   * @param backendId
   * @param metaDataName
   * @return The referenced VoMetaData object or null if not found.
   * @throws Throwable
   */  
  public static VoMetaData findMetaData(String backendId, String metaDataName, long timeOut) 
    throws Throwable
  {
    return findMetaData(backendId, metaDataName, false, timeOut);
  }

  /**
	 * 
	 * Retrieves array of information for each backend.
	 * <br> The returned BackendInfoVo object provides information about some of the required 
	 * fields for the backend which include backend id and type. In addition it provides a boolean flag determining whether it is a remote/cached backend.
	 * 
	 * @return              Array of BackendInfoVo objects
	 * @throws              Throwable
	 */
	public static BackendInfoVo[] enumerateBackends() throws Throwable {
	  return enumerateBackends(null);
	}
 
  /**
   * See {@link #enumerateBackends()}
   *
   * @return              Array of BackendInfoVo objects
   * @throws              Throwable
   */
  public static BackendInfoVo[] enumerateBackends(String serverId) throws Throwable
  {
    ResponseItemVo respItem = null;
    BackendInfoVo[] result = null;
    Xdo inputData = null;

    // ServerId is sent only when given. Otherwise the request carries no input Xdo at all.
    if (serverId != null)
    {
      inputData = getXdoFactory().createXdo("");
      inputData.setValue("ServerId", serverId);
    }

    // Only the first response item is read. Missing data yields an empty array rather than null.
    respItem = doRequest("uif",
                "",
                "uif.EnumBackends",
                inputData).getResponseItems()[0];

    if (respItem.getResponseData() != null)
      result = (BackendInfoVo[]) respItem.getResponseData().toObject(null);
    else
      result = new BackendInfoVo[0];
      
    return result;
  }
  
	/**
	 * 
	 * Calls the server in order to get the service types that are available under the specified backend.
	 * 
	 * @param backendId     backend to retrieve services from
	 * @return              array of service type names, empty if none returned.
	 * @throws              Throwable
	 */
	public static String[] enumerateServiceTypes(String backendId) throws Throwable 
	{
    // A null backend id throws NullPointerException and an empty one IllegalArgumentException,
    // before any request.
    if(backendId == null) throw new NullPointerException();
    if(backendId.length() == 0) throw new IllegalArgumentException("No backend specified");

    ResponseItemVo respItem = null;
    String[] result = null;

    Xdo metaDataInput = getXdoFactory().createXdo("");

    metaDataInput.setValue("BackendId", backendId);
    respItem = doRequest("uif", "", "uif.EnumSvcTypes", metaDataInput).getResponseItems()[0];
    
    if (respItem.getResponseData() != null)
		  result = (String[]) respItem.getResponseData().toObject(null);
    else
      result = new String[0];

    return result;
  }
	
	/**
	 * 
	 * Retrieves the list of services under a service type with the specified &quot;namePattern&quot; from the server.
	 
	 * @param backendId      The Backend id through which the service names are enumerated.
	 * @param svcType		  	The service type whose services are retrieved.
	 * @param namePattern   	A regular expression that the service names should match. Use '.*' as namePattern parameter in order to recieve the complete list of services.
	 * @param refresh	      A boolean flag that determines whether metadata should be retrieved from the server or read from the cache.
	 *                        True means getting the list from the server, false means getting it from cache. 
	 * @return              	String array of service names for the specified serviceType.
	 * @throws              	Throwable
	 */
	public static String[] enumerateServiceNames(String backendId, String svcType, String namePattern, boolean refresh) throws Throwable 
	{
    // All three arguments must be non-null, but only the backend id must also be non-empty.
    if(backendId == null || namePattern == null || svcType == null) throw new NullPointerException();
    if(backendId.length() == 0) throw new IllegalArgumentException("No backend specified");

    ResponseItemVo respItem = null;
    String[] result = null;

    Xdo inputData = getXdoFactory().createXdo("");

    inputData.setValue("BackendId", backendId);
    inputData.setValue("SvcType", svcType);
    inputData.setValue("Pattern", namePattern);
    inputData.setValue("Refresh", refresh);

		respItem = doRequest("uif", "", "uif.EnumSvcNames", inputData).getResponseItems()[0];

		if (respItem.getResponseData() != null)
      result = (String[]) respItem.getResponseData().toObject(null); 
    else
      result = new String[0];

		return result;
	}

	/**
	 * See {@link #enumerateServiceNames(String, String, String, boolean)}
	 * 
	 * @param backendId      The Backend id through which the service names are enumerated.
	 * @param svcType		    The service type whose services are retrieved.
	 * @param namePattern   	A regular expression that the service names should match. Use '.*' as namePattern parameter in order to recieve the complete list of services.
	 * @return              	String array of service names for the specified serviceType.
	 * @throws              	Throwable
	 */
	public static String[] enumerateServiceNames(String backendId, String svcType, String namePattern) throws Throwable
	{
		return enumerateServiceNames(backendId, svcType, namePattern, false);
	}

	/**
	 * 
	 * Retrieves SvcDefVo from the server. 
	 * <br>
	 * The SvcDefVo object provides details about a service identified and represented by 
	 * service name (svcName), through it backend id (backendId) and service type (svcType). 
	 * <br>
	 * There are other sub classes of SvcDefVo based on the type of service which provide more information 
	 * about the service.
	 * 
	 * @param backendId    The backend id through which the service can be identified.
   * @param svcType 	 The service type identifying the service.
	 * @param svcName      The service name identifying the service.
	 * @param refresh      A boolean flag determining whether the service definition should be retrieved from the server or read from the cache. 
	 * @return             Reference to a SvcDefVo object                        
	 * @throws Throwable
	 */
	public static SvcDefVo findService(String backendId, String svcType, String svcName, boolean refresh) throws Throwable 
	{
		String[] arrBackendId = new String[] {backendId};
		String[] arrSvcType =  new String[] {svcType};
		String[] arrSvcName = new String[] {svcName};
		// The array overload never returns null, so this returns the single slot, which is null
		// when the server sent no definition.
		SvcDefVo[] svcdefvo = findService(arrBackendId, arrSvcType, arrSvcName, refresh);
		if(svcdefvo != null)
			return svcdefvo[0];
		
		return null;
	}

	/**
	 * See {@link #findService(String, String, String, boolean)}
	 * 
	 * @param backendId    The backend id through which the service can be identified.
   * @param svcType 	 The service type identifying the service.
	 * @param svcName      The service name identifying the service.                 
	 * @return             Reference to a SvcDefVo object                        
	 * @throws Throwable
	 */
	public static SvcDefVo findService(String backendId, String svcType, String svcName) throws Throwable 
	{
		return findService(backendId, svcType, svcName, false);
	}
	
	/**
	 * See {@link #findService(String, String, String, boolean)}
	 *  
	 * @param arrBackendId       Array of Backend Ids, on which the specified Service is to be searched.
	 * @param arrSvcType         Array of Service types to be searched.
	 * @param arrSvcName         Array of service names to be searched.
	 * @param refresh            A boolean flag determining whether the service definition should be retrieved from the server or read from the cache. 
	 * @return              		 Array of referenced SvcDefVo objects, the entry at an index corresponds to the backend, 
									 Service Name and Service type at the same index in the arrays specified as parameters.
	 * @throws              		 Throwable
	 */
	public static SvcDefVo[] findService(String[] arrBackendId, String[] arrSvcType, String[] arrSvcName, boolean refresh) throws Throwable 
	{
	    // All three arrays must have the same length, because entries at the same index form one
	    // lookup.
	    if(arrBackendId.length != arrSvcType.length || arrSvcType.length != arrSvcName.length)
				throw new IllegalArgumentException();

		Boolean ref = Boolean.valueOf(refresh);
		Xdo xdoInput = null;
		RequestItemVo[] reqItms = new RequestItemVo[arrBackendId.length];
		
		// Validation runs while the items are built, so a bad entry at any index aborts the call
		// before any request is sent. The service type may be empty; only null is rejected.
		for(int ind=0; ind < arrBackendId.length; ind++){
			xdoInput = getXdoFactory().createXdo("");
			if (arrBackendId[ind] == null) throw new NullPointerException("No Backend id specified at index " + ind);
			if (arrBackendId[ind].length() == 0) throw new IllegalArgumentException("Backend id is empty at index " + ind);
	
			xdoInput.setValue("BackendId", arrBackendId[ind]);
			if (arrSvcType[ind] == null) throw new NullPointerException("Service Type is null at index " + ind);
			xdoInput.setValue("ServiceType", arrSvcType[ind]);
			if (arrSvcName[ind] == null) throw new NullPointerException("No Service name specified at index " + ind);
			if (arrSvcName[ind].length() == 0) throw new IllegalArgumentException("Service Name is empty at index " + ind);
			xdoInput.setValue("ServiceName", arrSvcName[ind]);
			xdoInput.setValue("Refresh", ref);
			reqItms[ind] = new RequestItemVo("uif", "", "uif.FindService", xdoInput);
		}
	
		// All lookups go to the server in one payload, whatever the refresh flag.
		ResponseItemVo[] respItems = doRequest(reqItms).getResponseItems();
		// One response item is required per requested service, otherwise uif.FindService is
		// reported as failed.
		if(respItems == null || respItems.length != arrBackendId.length)
			throw new CoreRuntimeException(LStr.make("UIF_SVC_EXEC_FAILED", "uif.FindService"));
		
		SvcDefVo[] svc_def = new SvcDefVo[respItems.length];
		for(int ind=0; ind < arrBackendId.length; ind++)
		{
			// A slot stays null when its response item or its data is missing.
			if(respItems[ind] != null && respItems[ind].getResponseData() != null)
				svc_def[ind] = (SvcDefVo) respItems[ind].getResponseData().toObject(SvcDefVo.class);
		}
		
		return svc_def;
	}	

	/**
	 * See {@link #findService(String[], String[], String[], boolean)}
	 * 
	 * @param arrBackendId        Array of Backend Ids, on which the specified Service is to be searched.
	 * @param arrSvcType         Array of Service types to be searched.
	 * @param arrSvcName         Array of service names to be searched.	 			
	 * @return              		Array of referenced SvcDefVo objects, the entry at an index corresponds to the backend, 
									Service Name and Service type at the same index in the arrays specified as parameters.
	 * @throws              		Throwable
	 */
	public static SvcDefVo[] findService(String[] arrBackendId, String[] arrSvcType, String[] arrSvcName) throws Throwable 
	{
		return findService(arrBackendId, arrSvcType, arrSvcName, false);
	}

	/**
	 * 
	 * Retrieves list of tables which from the server which match given &quot;namePattern&quot;.
	 * Table names are names of 'in' database objects.
	 * 
	 * @param backendId      The Backend id through which the table names are enumerated.
	 * @param namePattern    A regular expression that the table names should match. Use '.*' as namePattern parameter in order to receive a complete list of tables.
	 * @param refresh        A boolean flag that determines whether metadata should be retrieved from the server or read from the cache.   
	 * @return               String array of table names, or an empty array, if none found.
	 * @throws              Throwable
	 */
	public static String[] enumerateTableNames(String backendId, String namePattern, boolean refresh) throws Throwable 
	{
	    // Both arguments must be non-null, and the backend id must be non-empty.
	    if(backendId == null || namePattern == null) throw new NullPointerException();
	    if(backendId.length() == 0) throw new IllegalArgumentException("No backend id specified");
	    
		String[] result = null;
	    ResponseItemVo respItem = null;
	    
	    Xdo metaDataInput = getXdoFactory().createXdo("");
	
	    metaDataInput.setValue("BackendId", backendId);
	    metaDataInput.setValue("Pattern", namePattern);
	    metaDataInput.setValue("Refresh", refresh);
	    respItem = doRequest("uif", "", "uif.EnumTableNames", metaDataInput).getResponseItems()[0];
	    
	    if (respItem.getResponseData() != null)
	      result = (String[]) respItem.getResponseData().toObject(null);
	    else
	      result = new String[0];

	    return result;
	 }

	/**
	 * See {@link #enumerateTableNames(String, String, boolean) }
	 * 
	 * @param backendId      Backend id through which the table names are enumerated.
	 * @param namePattern    A regular expression that the table names should match. Use '.*' as namePattern parameter in order to recieve complete list of tables.
	 * @return               String array of table names, or an empty array, if none found.
	 * @throws              Throwable
	 */
	public static String[] enumerateTableNames(String backendId, String namePattern) throws Throwable 
	{
		return enumerateTableNames(backendId, namePattern, false);
	}

	/**
	 * Retrieves all value object names on the backend server which match a specific name pattern.
	 * 
	 * @param backendId      The Backend id through which the value object names are enumerated.
	 * @param namePattern    A regular expression that the value object names should match. Use '.*' as namePattern parameter
	 *                       in order to recieve a complete list of value objects.
	 * @param refresh        A boolean flag determining whether the list of value object names
	 *                       should be retrieved from the server or read from the cache. 
	 * @return               String array of available value object names.
	 * @throws               Throwable
	 */
	public static String[] enumerateValueObjects(String backendId, String namePattern,	boolean refresh) throws Throwable
	{
		// Both arguments must be non-null, and the backend id must be non-empty.
		if(backendId == null || namePattern == null) throw new NullPointerException();
	    if(backendId.length() == 0) throw new IllegalArgumentException("No backend specified");
	    
		String[] result = null;
	    ResponseItemVo respItem = null;
	    
	    Xdo metaDataInput = getXdoFactory().createXdo("");
	    
	    metaDataInput.setValue("BackendId", backendId);
	    metaDataInput.setValue("Pattern", namePattern);
	    metaDataInput.setValue("Refresh", refresh);
	    respItem = doRequest("uif", "", "uif.EnumValueObjects", metaDataInput).getResponseItems()[0];
	    if (respItem.getResponseData() != null)
	      result = (String[]) respItem.getResponseData().toObject(null);
	    else
	      result = new String[0];

	    return result;
	}
	
	/**
	 * See {@link #enumerateValueObjects(String, String, boolean)}
	 * 	
	 * @param backendId      The Backend id through which the value object names are enumerated.
	 * @param namePattern    A regular expression that the value object names should match. Use '.*' as namePattern parameter
	 *                       in order to recieve a complete list of value objects.
	 * @return               String array of available value object names.                   
	 * @throws               Throwable
	 */
	public static String[] enumerateValueObjects(String backendId, String namePattern) throws Throwable
	{
		return enumerateValueObjects(backendId, namePattern, false);
	}
	
	
	/**
	 * Closes a client side opened operation handle
	 * 
	 * @param handle
	 * @param serverId
	 */
  public static void closeOperationHandle(OperationHandleVo handle, String serverId) {
    // A null handle is ignored. A failure to close is only logged at WARNING and never reaches the
    // caller.
    if (handle != null) {
      Xdo xdo = getXdoFactory().createXdo("");
      xdo.setValue("ServerId", serverId);
      
      RequestItemVo req = new RequestItemVo("uif", "", "uif.CloseOperationHandle", xdo);
      req.setOperationHandle(handle);

      try {
        RequestResponseMgr.doRequest(new RequestItemVo[] { req });
      } catch (Throwable t) {
        LOGGER.log(LogLevel.WARNING, "Exception in closing an OperationHandle", t);
      }
    }
  }
  
  /**
   * See {@link #log(String, LogRecord[], long, String)}
   * 
   * @param identifier
   * @param records
   * @throws Throwable
   */
  public static void log(String identifier, LogRecord[] records) throws Throwable
  {
    log(identifier, records, 0L);
  }
  
	/**
	 * Log an array of LogRecords to the server log destination with an identifier string attached to it. 
	 * The attached identifier and the name of the client become part of the log to be later filtered.
	 * 
	 * @param identifier
	 * @param records
	 * @param timeout
	 * @throws Throwable
	 * 
	 */
	public static void log(String identifier, LogRecord[] records, long timeout) throws Throwable
  {
	  log(identifier, records, timeout, null);
  }
  
	/**
	 * Log an array of LogRecords to the server-side handler with an identifier string attached to it. 
	 * The attached identifier and the name of the client become part of the log to be later filtered.
	 * Nothing is sent for inproc connections.
	 * 
	 * @param identifier
	 * @param records
	 * @param timeout
	 * @param serverId
	 * @throws Throwable
	 * 
	 */
  public static void log(String identifier, LogRecord[] records, long timeout, String serverId) throws Throwable
	{
    UifServerConnection sc = getInstance().getConnection(serverId, false);
    ConnectionVo conn = sc.getConnection();
    
    if(conn.getProtocol() == INPROC){
      return;
    }
    
    String strClientId = conn.getClientId();

    // A null or empty records array sends nothing.
    if (records != null && records.length != 0)
		{
			LogRecordInfo[] lrInfoArr = new LogRecordInfo[records.length];
			for (int cnt = 0; cnt < records.length; cnt++)
			{
				// Every record is wrapped with this connection's client id and the caller's
				// identifier so it can be filtered on the server.
				lrInfoArr[cnt] = new LogRecordInfo(strClientId, identifier, records[cnt]);
			}
	
			Xdo logRecXdo = getXdoFactory().createXdo("");
		  logRecXdo.setValue("ServerId", serverId);
		  logRecXdo.setValue("LogRecordInfo", lrInfoArr);
		  
			RequestItemVo reqItem = new RequestItemVo("uif", "", "uif.Log",	logRecXdo);

      // A timeout of 0 means the default timeout, as in doRequest.
      RequestHandle rh = doRequest(new RequestPayloadVo(new RequestItemVo[] { reqItem }), null, null, timeout);
			ResponseItemVo respItem = rh.getResponse().getResponseItems()[0];
			respItem.getResponseData();
		}
	}

	/**
	 * 
	 * @param userName    Username of the user logging in to the application.
	 * @param password    Password for the user name passed to the method. Represented by a character
	                        array. Can be null if using external authentication.
	 * @param otherData   A map of user defined parameter which are passed along during Authentication
	                        to aid development of custom Authenticators.
	 * @throws AuthenticationFailedException  Thrown when login fails do to wrong or incorrect credentials.
	 * @throws PasswordExpiredException       Thrown when password has expired.
	 * @throws Throwable
	 */
  public static void login(String userName, char[] password, Map<String, Object> otherData) 
			throws AuthenticationFailedException, PasswordExpiredException, Throwable 
	{
      // A null serverId lets getConnection pick the default server.
      getInstance().loginImpl(userName, password, null, otherData, null);
	}

	/**
	 * 
	 * @param userName      Username of the user logging in to the application.
	 * @param password      Password for the user name passed to the method. Represented by a 
	 *                        character array.
	 * @param newPassword   A new password that can be set by the user while user is logging in.
	                          Represented by a character array.
	 * @param otherData     A map of user defined parameter which are passed along during Authentication
								                      to aid development of custom Authenticators.
	 * @throws AuthenticationFailedException  Thrown when login fails do to wrong or incorrect credentials.
	 * @throws PasswordExpiredException       Thrown when password has expired.
	 * @throws PasswordChangeException        Thrown when password has expired and setting a new password has failed.
	 * @throws Throwable
	 */
	public static void login(String userName, char[] password, char[] newPassword, Map<String, Object> otherData) 
			throws AuthenticationFailedException, PasswordExpiredException, PasswordChangeException, Throwable 
	{
		getInstance().loginImpl(userName, password, newPassword, otherData, null);
	}

	/**
	 * 
	 * @param userName    Username of the user logging in to the application.
	 * @param ticket      A unique ticket that the caller can pass on to the module while logging in. Could be used to authenticate the user instead of a password.
	 * @param otherData   A map of user defined parameter which are passed along during authentication to aid development of custom Authenticators.
	 * @throws AuthenticationFailedException
	 * @throws Throwable
	 */
	public static void login(String userName, String ticket, Map<String, Object> otherData) 
			throws AuthenticationFailedException, Throwable 
	{
    // Logs in with a ticket instead of a password, on the default server and with bShared false.
    getInstance().loginUsingTicketImpl(userName, ticket, otherData, null, false);
	}
	
  /**
   * Like {@link #login(String, char[], Map)}
   * 
   * @param userName
   * @param password
   * @param otherData
   * @param serverId
   * @throws AuthenticationFailedException
   * @throws PasswordExpiredException
   * @throws Throwable
   */
  public static void login(String userName, char[] password, Map<String, Object> otherData, String serverId) 
      throws AuthenticationFailedException, PasswordExpiredException, Throwable 
  {
      getInstance().loginImpl(userName, password, null, otherData, serverId);
  }

  /**
   * Like {@link #login(String, char[], char[], Map)}
   * 
   * @param userName
   * @param password
   * @param newPassword
   * @param otherData
   * @param serverId
   * @throws AuthenticationFailedException
   * @throws PasswordExpiredException
   * @throws PasswordChangeException
   * @throws Throwable
   */
  public static void login(String userName, char[] password, char[] newPassword, Map<String, Object> otherData, String serverId) 
      throws AuthenticationFailedException, PasswordExpiredException, PasswordChangeException, Throwable 
  {
    getInstance().loginImpl(userName, password, newPassword, otherData, serverId);
  }
   
  /**
   * Like {@link #login(String, String, Map)}
   * 
   * @param userName
   * @param ticket
   * @param otherData
   * @param serverId
   * @param bShared
   * @throws AuthenticationFailedException
   * @throws Throwable
   */
  public static void login(String userName, String ticket, Map<String, Object> otherData, String serverId, boolean bShared) 
      throws AuthenticationFailedException, Throwable 
  {
    getInstance().loginUsingTicketImpl(userName, ticket, otherData, serverId, bShared);
  }
  /**
	 * 
	 * log out the current user from the application server. 
	 */
	public static void logout() 
	{
		getInstance().logoutImpl();
	}

	/**
	 * 
	 * Changes the client's password to new password after the user has logged in.
	 * 
	 * @param password     The old password of the user.
	 * @param newPassword  The new password to be set.
	 * @exception PasswordChangeException  Thrown if changing the password fails.
	 */
	public static void changePassword(String serverId, String userName, char[] password, char[] newPassword) 
	    throws PasswordChangeException 
	{
	  Xdo data = getXdoFactory().createXdo(""); 

    data.setValue("Name", userName);
    data.setValue("OldPwd", password);
    data.setValue("NewPwd", newPassword);
    
    RequestItemVo reqItem = new RequestItemVo("uif", "", "uif.ChangePassword", data);
		RequestPayloadVo reqPayload = new RequestPayloadVo(new RequestItemVo[]{reqItem});
    RequestResponseMgr mgr = getInstance();
    
    // When the connection has a non-empty secured URL, the password change is sent with SECURED
    // transport instead of the connection's default.
    String securedURL = mgr.getConnection(serverId, false).getConnection().getSecuredURL();
    if(securedURL != null && securedURL.length() > 0)
    {
      // use HTTPS
      reqPayload.setTransportMode(TransportMode.SECURED);
    }
    
		try
		{
			RequestHandle rh = RequestResponseMgr.doRequest(reqPayload);
      ResponseItemVo respItem = rh.getResponseItems()[0];
      Throwable err = respItem.getError();

			// An error reported inside the response item is thrown here so that the catch below
			// handles it the same way as a transport failure.
			if (err != null) throw err;
		} 
		catch (Throwable t) 
		{
			// Callers see only PasswordChangeException from the request: an existing one passes
			// through, and anything else is wrapped. getInstance and createXdo run before the try,
			// so their exceptions are not wrapped.
			if(t instanceof PasswordChangeException) throw (PasswordChangeException)t;
			throw new PasswordChangeException(t);
		}
	}
	
  /**
   * Returns the current connection, with the ticket set.
   * An instance of ConnectionVo represents the connection state.
   * 
   * @return the current connection
   */
  public static ConnectionVo getConnectionState()
  {
    return getConnectionState(null);
  }
  
  /**
   * Like {@link #getConnectionState()}
   * 
   * @return the current connection
   */
  public static ConnectionVo getConnectionState(String serverId)
  {
    UifServerConnection sc = getInstance().getConnection(serverId, false);
    
    ConnectionVo conn = sc.getConnection();
    
    // The ticket set here is the manager-wide ticket from getTicket, whichever serverId was asked
    // for.
    conn.setTicket(RequestResponseMgr.getTicket());
    
    return conn;
  }

  /**
   * Like {@link #getConnectionState()}, but returns a string.
   * @return string version of ConnectionVo
   *
   * Returns the current connection, with the ticket set.
   * @throws Exception
   */
  public static String getConnectionStateAsString() throws Exception
  {
    return convertObjectToString(getConnectionState());
  }
	
	/**
   * Retrieves the array of LicenseSpec for server side to be used in validation of licenses
   * @return array of LicenseSpec
   */
	public static LicenseSpec[] getLicenseSpecs() throws Throwable
  {
	  return getLicenseSpecs(null);
	}

	/**
   * Like {@link #getLicenseSpecs()}
   */  
  public static LicenseSpec[] getLicenseSpecs(String serverId) throws Throwable
  {
    ResponseItemVo respItem = null;
    LicenseSpec[] result = null;
    Xdo input = getXdoFactory().createXdo("");
    
    // ServerId is set even when null, unlike enumerateBackends.
    input.setValue("ServerId", serverId);
    
    respItem = doRequest("uif", "", "uif.GetLicenseSpecs", input).getResponseItems()[0];
    if (respItem.getResponseData() != null)
      result = (LicenseSpec[]) respItem.getResponseData().toObject(null);
    else
      result = new LicenseSpec[0];

    return result;
  }
  
  /**
   * Registers a listener that is notified about attachment downloads.
   * @param listener
   */
  public static void registerAttachmentDownloadListener(AttachmentDownloadListener listener)
  {
    getInstance().registerAttachmentDownloadListenerImpl(listener);
  }

  /**
	 * Clears the request handle and metadata caches.
	 */
	public static void clearAllClientCache()
	{
	  // Clears both the request handle cache and the metadata cache. The next findMetaData call
	  // without refresh will go to the server again.
	  RequestHandle.fini(null);
	  MetadataMgr.clear();
	}

  /* (non-Javadoc)
   * @see com.mellano.uif.client.connection.RequestResponseMgrBase#clearClientCache()
   */
  @Override
  protected void clearClientCache()
  {
    // Routes the base-class cache-clearing hook to the same static clearing used by callers.
    clearAllClientCache();
  }
  
  /**
	 * Registers the security listener.
	 */
	public static void registerSecurityListener(SecurityListener listener){
		
		// Replaces any previous listener; only one is held. It does not require the service to be
		// initialized.
		s_SecurityListener = listener;
	}
	
  /**
   * Sets availability flag and notifies listeners <code>ServerAvailabilityListener</code> of the change.
   * 
   * @param serverId
   * @param bEnabled
   */
  public static void setServerAvailability(String serverId, boolean bEnabled)
  {
    RequestResponseMgr mgr = getInstance();
    
    // A null serverId applies the flag to every connection and also clears the manager's ticket. A
    // specific id leaves the ticket untouched.
    if(serverId == null){ // all
      for(UifServerConnection sc : mgr.m_UifSrvrConnections){
        mgr.setServerAvailability(sc, bEnabled);
      }
      mgr.setTicket(null);
      
    }else{
      UifServerConnection srvConn = mgr.m_mapSrvIdToSrvConn.get(serverId);
     
      // An unknown server id is reported as UifDisplayableException rather than ignored.
      if(srvConn == null){
        throw new UifDisplayableException("Server with ID '" + serverId + "' was not found.");
      }
      
      mgr.setServerAvailability(srvConn, bEnabled);
    }
  }

	/**
	 * Sets enabled/disabled state of backend
	 * 
	 * @param backendId     The id of the backend to disable/enable
	 * @param bDisable      true to disable, false to enable
   */
	public static void disableBackend(String backendId, boolean bDisable){
	  
	  if(backendId == null) throw new UifDisplayableException("Backend ID is null");
	  
	  UifServerConnection conn = null;
	  RequestResponseMgr mgr = getInstance();
	  
    // With a single server the default connection is used. With several, the backend must map to a
    // known server id, otherwise a UifDisplayableException is thrown before any request.
    if(!mgr.m_bMultiServer){
      conn = mgr.getConnection(null, false);
    }else{
      String serverId = mgr.m_MultiServerHelper.getServerId(backendId);
      if(serverId == null){
        throw new UifDisplayableException("Backend with ID '" + backendId + "' was not found.");
      }
      
      conn = mgr.m_mapSrvIdToSrvConn.get(serverId);
    }
    
    Xdo input = getXdoFactory().createXdo("");
    input.setValue("BackendId", backendId);
    input.setValue("Disable", bDisable);
    
    RequestPayloadVo reqPayLoad = new RequestPayloadVo("uif", "", "uif.DisableBackend", input);
    
    // Any failure of the server call is rethrown unchecked as CoreRuntimeException.
    try {
      doRequest(reqPayLoad).getResponse();
    } catch (Throwable t) {
      throw new CoreRuntimeException(t);
    }

    // The local backend state changes only after the server request has returned without error. A
    // failure above leaves the connection's state as it was.
    conn.backendDisabled(backendId, bDisable);
	}

	/**
	 * Registers a listener to receive notifications when HTTP server
	 *        requests redirection. It may be called only if HTTP protocol is used.
	 *
	 * @param listener   The listener to receive the notifications.
	 */
  public static void registerHttpReqRedirectListener(HttpReqRedirectListener listener)
  {
    RequestResponseMgr mgr = RequestResponseMgr.getInstance();

    for(UifServerConnection sc : mgr.m_UifSrvrConnections){
      ConnectionVo conn = sc.getConnection();
      
      if(conn.getProtocol() != HTTP){
        LOGGER.log(LogLevel.WARNING, "HTTP request redirect listener can be set for HTTP connections only.");
      }else{
        HttpServerConnection httpConn = (HttpServerConnection)sc;
        httpConn.registerHttpReqRedirectListener(listener);
      }
    }
  }
  
  /**
   * Turn on HTTP cookie storage, so HTTP requests will use stored cookies automatically
   */
  public static void activateCookieStorage()
  {
    RequestResponseMgr mgr = RequestResponseMgr.getInstance();
    
    for(UifServerConnection conn : mgr.m_UifSrvrConnections){
      // Connections that are not HTTP are silently left out.
      if(conn instanceof HttpServerConnection){
        ((HttpServerConnection)conn).activateCookieStorage();
      }
    }
  }
  
  /**
   * True if currently connected to multiple servers.
   */
  public static boolean isMultiServer()
  {
    // Returns false when not initialized instead of throwing NotYetInitializedException, unlike
    // the other accessors.
    if(s_Mgr == null){
      return false;
    }
    
    return RequestResponseMgr.getInstance().m_bMultiServer;
  }
  
  /**
   * For multi server connections, a helper to get the
   * multi server config info
   */
  public static MultiServerHelper getMultiServerHelper()
  {
    return getInstance().m_MultiServerHelper;
  }
}
