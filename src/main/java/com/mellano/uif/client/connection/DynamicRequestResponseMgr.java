/*
 * Client-side request manager that turns high-level calls into payloads of "uif" service items and
 * sends them to one or more servers. Those calls cover metadata and service lookup, enumeration of
 * backends, service types and names, tables and value objects, remote logging, login, password
 * change and backend disabling. Every send funnels through the four-argument doRequest, which
 * calls checkInitialized and then the base class's sendRequestImpl. Callers read results from the
 * RequestHandle it returns. The initialize overloads must come first: initialization happens at
 * most once, guarded by m_bInitialized, and most other methods go through checkInitialized.
 * findMetaData shares a DynamicMetadataMgr cache across calls, and clearAllClientCache empties it.
 * The server connection list and id map inherited from the base class back the MRU lookup,
 * availability switching, backend disabling, listener registration and cookie activation.
 */
package com.mellano.uif.client.connection;

import mellano.core.CoreException;
import mellano.core.CoreRuntimeException;
import mellano.core.logging.LogLevel;
import mellano.core.logging.LogRecord;
import mellano.core.vo.VoMetaData;

import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.DynamicMetadataMgr;
import com.mellano.uif.common.LogRecordInfo;
import com.mellano.uif.common.PasswordChangeException;
import com.mellano.uif.common.PasswordExpiredException;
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
 * Final subclass that adds a metadata cache and a performance holder; the connection list, server
 * map, ticket, login map and initialization flag it reads are all inherited from
 * RequestResponseMgrBase.
 */
public final class DynamicRequestResponseMgr extends RequestResponseMgrBase
{
  /**
   * Cache of VoMetaData keyed by the id from DynamicMetadataMgr.getMetadataId; findMetaData fills
   * it, and clearAllClientCache empties it.
   */
  private DynamicMetadataMgr m_metadataMgr;
  /**
   * Created once here and handed out by getReqRespPerfs; nothing else in this class reads or
   * changes it.
   */
  private DynamicReqRespPerfs m_reqRespPerfs;

  /**
   * Default constructor
   */
  public DynamicRequestResponseMgr() {
    m_metadataMgr = new DynamicMetadataMgr();
    m_reqRespPerfs = new DynamicReqRespPerfs();
    // The inherited request thread group, queue and thread array start out null; restoreConnection
    // calls startRequestProcessing only once a ticket is known.
    m_ReqThreadGroup = null;
    m_RequestQueue = null;
    m_ThreadArr = null;
  }

  public XdoFactory getXdoFactory()
  {
    return s_XdoFactory;
  }

  /**
   * Rebuilds state from a saved ConnectionVo. It returns at once when already initialized;
   * otherwise it initializes from that single connection. Only when the saved ticket is non-null
   * does it reinstate the ticket and start request processing, so a state saved without a ticket
   * leaves the manager initialized with no processing started.
   */
  private synchronized void restoreConnection(ConnectionVo connection) throws Exception
  {
    if (m_bInitialized) {
      return;
    }

    initialize(connection);
    String ticket = connection.getTicket();
    checkInitialized();

    if (ticket != null) {
      setTicket(ticket);
      startRequestProcessing();
    }
  }

  /**
   * Counterpart of getConnectionStateAsString: the string is converted back by the base class and
   * cast to ConnectionVo. A string that decodes to another type fails with ClassCastException
   * before any state is touched.
   */
  public void restoreConnection(String strConnection) throws Exception
  {
    restoreConnection((ConnectionVo) convertStringToObject(strConnection));
  }

  /**
   * Initialize the newly obtained Persistent state
   * @param connection Server addresses
   * @exception Exception <code>CoreException</code>
   */
  public synchronized void initialize(ConnectionVo connection)
    throws Exception
  {
    // Wraps the one connection in a single-element array and passes no logical-to-physical backend
    // map.
    initialize(new ConnectionVo[] {connection}, null);
  }

  /**
   * Idempotent: after one success, later calls return without touching state. Any Throwable from
   * initializeImpl, errors included, is wrapped in a CoreException. In that case m_bInitialized
   * stays false, so a later call tries again.
   */
  public synchronized void initialize(ConnectionVo[] connections,
                                      Map<String, List<String>> mapLogicalBackend2PhysicalBackends)
    throws Exception
  {
    if (m_bInitialized) {
      return;
    }

    try {
      initializeImpl(connections, mapLogicalBackend2PhysicalBackends);
      // Set only after initializeImpl returns normally, so a partly failed setup is never marked
      // done.
      m_bInitialized = true;
    } catch (Throwable t) {
      throw new CoreException(LStr.make("UIF_INITIALIZE_FAILED"), t);
    }
  }

  /**
   * Initialize the newly obtained Persistent state
   *
   * @param protocol protocol for connecting to server (100 inproc, 101 RMI, 102 HTTP)
   * @param connUrl server address (not used for inproc)
   */
  public void initialize(int protocol, String connUrl) throws Exception
  {
    ConnectionVo connection = null;

    // Maps the protocol constant to a ConnectionVo. Inproc ignores connUrl, RMI uses it directly,
    // and HTTP uses it with an empty second argument and TransportMode.UNSECURED. Any other value
    // throws CoreRuntimeException before initialize is reached, so nothing is changed.
    switch (protocol) {
      case INPROC:
        connection = ConnectionVo.buildInprocConnection();
        break;

      case RMI:
        connection = ConnectionVo.buildRmiConnection(connUrl);
        break;

      case HTTP:
        connection = ConnectionVo.buildHttpConnection(connUrl, "", TransportMode.UNSECURED);
        break;

      default:
        throw new CoreRuntimeException(LStr.make("UIF_INVALID_PROTOCOL", String.valueOf(protocol)));
    }

    initialize(connection);
  }

  /**
   * Shutdown
   */
  public synchronized void shutdown(boolean logout)
  {
    // Every Throwable from checkInitialized or shutdownImpl is caught and dropped, so this method
    // never reports a failure to its caller.
    try {
      checkInitialized().shutdownImpl(logout);
    } catch (Throwable e) {
    }
  }

  public void shutdown()
  {
    // The no-argument form always asks shutdownImpl to log out as well.
    shutdown(true);
  }

  public RequestHandle doRequest(RequestPayloadVo request) throws Throwable
  {
    // Passes no callback, no callback context and a timeout of 0; how 0 is treated is decided by
    // sendRequestImpl.
    return doRequest(request, null, null, 0);
  }

  public RequestHandle doRequest(RequestItemVo[] requestItems) throws Throwable
  {
    // The payload is built with this manager as its owner, as in every other payload constructed
    // in this class.
    return doRequest(new RequestPayloadVo(requestItems, this));
  }

  public RequestHandle doRequest(String backendId,
                                 String strSvcType,
                                 String serviceName,
                                 Xdo value) throws Throwable
  {
    return doRequest(new RequestPayloadVo(backendId, strSvcType, serviceName, value, this));
  }

  public RequestHandle doRequest(RequestPayloadVo request,
                                 ResponseCallBack callback,
                                 Object callbackContext,
                                 long timeoutMillisec) throws Throwable
  {
    // All doRequest overloads end here, so checkInitialized always runs before a send; the handle
    // returned is what callers read responses from.
    return checkInitialized().sendRequestImpl(request, callback, callbackContext, timeoutMillisec);
  }

  public RequestHandle doRequest(RequestItemVo[] requestItems,
                                 ResponseCallBack callback,
                                 Object callbackContext,
                                 long timeoutMillisec) throws Throwable
  {
    return doRequest(new RequestPayloadVo(requestItems, this), callback, callbackContext,
      timeoutMillisec);
  }

  public RequestHandle doRequest(String backendId,
                                 String strSvcType,
                                 String serviceName,
                                 Xdo value,
                                 ResponseCallBack callback,
                                 Object callbackContext,
                                 long timeoutMillisec) throws Throwable
  {
    return doRequest(new RequestPayloadVo(backendId, strSvcType, serviceName, value, this), callback, callbackContext,
      timeoutMillisec);
  }

  public void registerSessionListener(SessionListener listener)
  {
    checkInitialized().registerSessionListenerImpl(listener);
  }

  public String getTicket()
  {
    return m_strTicket;
  }

  public Map getLoginMap()
  {
    return m_loginMap;
  }

  /**
   * Returns the connection with the largest last-request time. When canAuthenticate is true,
   * connections that cannot authenticate are skipped. mru starts at 0 and the test is strictly
   * greater, so a connection whose time is 0 or less is never picked, and null comes back if none
   * qualifies. On ties the earliest in list order wins: times 5, 9, 9 select the second
   * connection.
   */
  public ConnectionVo getMostRecentlyUsedConnection(boolean canAuthenticate) {
    ConnectionVo conn = null;
    ConnectionVo connMRU = null;

    long mru = 0L;

    checkInitialized();

    for (UifServerConnection srvConn : m_UifSrvrConnections) {
      conn = srvConn.getConnection();
      if (conn != null) {
        if (!canAuthenticate || conn.canAuthenticate()) {
          long lastRequestTime = conn.getLastRequestTime();
          if (lastRequestTime > mru) {
            mru = lastRequestTime;
            connMRU = conn;
          }
        }
      }
    }

    return connMRU;
  }

  public VoMetaData[] findMetaData(String[] arrBackendId,
                                   String[] arrMetaDataName,
                                   boolean refresh) throws Throwable
  {
    return findMetaData(arrBackendId, arrMetaDataName, refresh, 0);
  }

  /**
   * Works in three passes. First it builds one uif.FindMetaData item for each entry that is not
   * cached, or for every entry when refresh is true, and sends them in one payload. Then it
   * registers the answers in the cache. Finally it reads every requested id back from the cache in
   * the caller's order. Both arrays must have equal length, otherwise IllegalArgumentException is
   * thrown.
   */
  public VoMetaData[] findMetaData(String[] arrBackendId,
                                   String[] arrMetaDataName,
                                   boolean refresh,
                                   long timeoutMillisec) throws Throwable
  {
    if (arrBackendId.length != arrMetaDataName.length) {
      throw new IllegalArgumentException();
    }

    // Boxed once so the same Boolean instance goes into every request item.
    Boolean ref = refresh;
    List<RequestItemVo> items =
      new Vector<RequestItemVo>(arrBackendId.length);
    Xdo input;
    String strId = "";

    for (int i = 0; i < arrBackendId.length; ++i) {
      input = null;
      // Entries whose metadata name contains java.util.HashMap are never requested; their result
      // slot holds whatever the cache already has for that id.
      if (arrMetaDataName[i] != null && arrMetaDataName[i].indexOf("java.util.HashMap") > -1) {
        continue;
      }
      // Metadata is cached per backend/metadata name combination
      strId = DynamicMetadataMgr.getMetadataId(arrBackendId[i], arrMetaDataName[i]);
      // Null or empty backend ids and metadata names are rejected only inside this branch. A
      // cached entry with refresh false skips these checks and never reaches the server.
      if (refresh || !m_metadataMgr.isCached(strId)) {
        input = getXdoFactory().createXdo("");

        if (arrBackendId[i] == null) {
          throw new NullPointerException("No Backend id specified at index " + i);
        }

        if (arrBackendId[i].length() == 0) {
          throw new IllegalArgumentException("Backend id is empty at index " + i);
        }

        input.setValue("BackendId", arrBackendId[i]);

        if (arrMetaDataName[i] == null) {
          throw new NullPointerException("No Metadata name specified at index " + i);
        }

        if (arrMetaDataName[i].length() == 0) {
          throw new IllegalArgumentException("Metadata name is empty at index " + i);
        }

        input.setValue("MetadataName", arrMetaDataName[i]);
        input.setValue("Refresh", ref);
        // Items are appended only for entries that need a request, so list positions stop matching
        // i once any entry has been skipped.
        items.add(new RequestItemVo("uif", "", "uif.FindMetaData", input));
      }
    }

    RequestItemVo[] reqItems = items.toArray(new RequestItemVo[items.size()]);
    ResponseItemVo[] respItems = new ResponseItemVo[0];

    // A send happens only when at least one item was built; an all-cached call sends nothing.
    // Otherwise the server must return exactly one response item per request item, or
    // CoreRuntimeException is thrown.
    if (reqItems.length > 0) {
      respItems = doRequest(new RequestPayloadVo(reqItems, this), null, null, timeoutMillisec).getResponseItems();
      if ((respItems == null) || (respItems.length != reqItems.length)) {
        throw new CoreRuntimeException(LStr.make("UIF_SVC_EXEC_FAILED", "uif.FindMetaData"));
      }
    }

    Object resp = null;
    ResponseItemVo respItem = null;
    VoMetaData[] recvVmdArr = new VoMetaData[0];
    ArrayList<VoMetaData> recvVmdsList = new ArrayList<VoMetaData>();

    for (int j = 0; j < respItems.length; j++) {
      respItem = respItems[j];
      if (respItem.getResponseData() != null) {
        Xdo xdo = respItem.getResponseData();
        if (xdo != null) {
          // Converted with no target class; the data may be a VoMetaData array or a single
          // VoMetaData, and both shapes are flattened into recvVmdsList with null elements
          // dropped.
          resp = xdo.toObject(null);

          if (resp instanceof VoMetaData[])
          {
            recvVmdArr = (VoMetaData[]) resp;
          } else {
            recvVmdArr = new VoMetaData[1];
            recvVmdArr[0] = (VoMetaData) resp;
          }
        }

        for (int k = 0; k < recvVmdArr.length; k++) {
          if (recvVmdArr[k] != null) {
            recvVmdsList.add(recvVmdArr[k]);
          }
        }
      }
    }

    //Register them in MetadataMgr
    for (int i = 0; i < recvVmdsList.size(); i++) {
      // Each answer is keyed by its own backend id and name, not by its position, so response
      // order does not need to match request order.
      VoMetaData recvVmd = recvVmdsList.get(i);
      strId = DynamicMetadataMgr.getMetadataId(recvVmd.getBackendId(), recvVmd.getName());
      // Without refresh, an id that is already cached keeps its old entry and the new one is
      // ignored; with refresh, the cached entry is replaced.
      if (refresh || !m_metadataMgr.isCached(strId)) {
        m_metadataMgr.register(strId, recvVmd);
      }
    }
    //Put them in ret_vmds according to request sequence

    VoMetaData[] ret_vmds = new VoMetaData[arrBackendId.length];
    for (int j = 0; j < arrBackendId.length; j++) {
      strId = DynamicMetadataMgr.getMetadataId(arrBackendId[j], arrMetaDataName[j]);
      // The result always has arrBackendId.length slots. A slot stays null when the cache has
      // nothing for its id, and that id is then registered with a null value.
      ret_vmds[j] = m_metadataMgr.getMetadata(strId);
      if (ret_vmds[j] == null) {
        m_metadataMgr.register(strId, null);
      }
    }

    return ret_vmds;
  }

  public VoMetaData[] findMetaData(String[] arrBackendId,
                                   String[] arrMetaDataName) throws Throwable
  {
    return findMetaData(arrBackendId, arrMetaDataName, false);
  }

  public VoMetaData[] findMetaData(String[] arrBackendId,
                                   String[] arrMetaDataName,
                                   long timeoutMilliSec) throws Throwable
  {
    return findMetaData(arrBackendId, arrMetaDataName, false, timeoutMilliSec);
  }

  public VoMetaData findMetaData(String backendId,
                                 String metaDataName,
                                 boolean refresh) throws Throwable
  {
    // Single-entry form: wraps both arguments in one-element arrays and returns the first slot of
    // the array result.
    String[] arrBackendId = {backendId};
    String[] arrMetaDataName = {metaDataName};

    VoMetaData[] vmd = findMetaData(arrBackendId, arrMetaDataName, refresh);

    return ((vmd != null) ? vmd[0] : null);
  }

  public VoMetaData findMetaData(String backendId,
                                 String metaDataName,
                                 boolean refresh,
                                 long timeoutMilliSec) throws Throwable
  {
    String[] arrBackendId = {backendId};
    String[] arrMetaDataName = {metaDataName};

    VoMetaData[] vmd = findMetaData(arrBackendId, arrMetaDataName, refresh, timeoutMilliSec);

    return (vmd != null) ? vmd[0] : null;
  }

  public VoMetaData findMetaData(String backendId,
                                 String metaDataName) throws Throwable
  {
    return findMetaData(backendId, metaDataName, false);
  }

  public VoMetaData findMetaData(String backendId,
                                 String metaDataName,
                                 long timeoutMilliSec) throws Throwable
  {
    return findMetaData(backendId, metaDataName, false, timeoutMilliSec);
  }

  public BackendInfoVo[] enumerateBackends() throws Throwable
  {
    return enumerateBackends(null);
  }

  public BackendInfoVo[] enumerateBackends(String serverId)
    throws Throwable
  {
    ResponseItemVo respItem = null;
    BackendInfoVo[] result = null;
    Xdo input = null;

    // The input Xdo is created only when a server id is given; with null, the request carries no
    // input at all.
    if (serverId != null) {
      input = getXdoFactory().createXdo("");
      input.setValue("ServerId", serverId);
    }

    // Only the first response item is read; its data is cast to BackendInfoVo[], and missing data
    // yields an empty array rather than null.
    respItem = this.doRequest("uif", "", "uif.EnumBackends",
      input).getResponseItems()[0];

    if (respItem.getResponseData() != null) {
      result = (BackendInfoVo[]) (respItem.getResponseData()).toObject(null);
    } else {
      result = new BackendInfoVo[0];
    }

    return result;
  }

  public String[] enumerateServiceTypes(String backendId) throws Throwable
  {
    // Null is rejected with NullPointerException and an empty id with IllegalArgumentException,
    // both before any request is built.
    if (backendId == null) {
      throw new NullPointerException();
    }

    if (backendId.length() == 0) {
      throw new IllegalArgumentException("No backend specified");
    }

    ResponseItemVo respItem = null;
    String[] result = null;
    Xdo metaDataInput = getXdoFactory().createXdo("");
    metaDataInput.setValue("BackendId", backendId);

    respItem = this.doRequest("uif", "", "uif.EnumSvcTypes",
      metaDataInput).getResponseItems()[0];

    if (respItem.getResponseData() != null) {
      result = (String[]) (respItem.getResponseData()).toObject(null);
    } else {
      result = new String[0];
    }

    return result;
  }

  public String[] enumerateServiceNames(String backendId,
                                        String svcType,
                                        String namePattern,
                                        boolean refresh) throws Throwable
  {
    // Backend id, service type and pattern must all be non-null. Only the backend id must also be
    // non-empty; an empty type or pattern is sent as-is.
    if ((backendId == null) || (namePattern == null) || (svcType == null)) {
      throw new NullPointerException();
    }

    if (backendId.length() == 0) {
      throw new IllegalArgumentException("No backend specified");
    }

    ResponseItemVo respItem = null;
    String[] result = null;
    Xdo input = getXdoFactory().createXdo("");
    input.setValue("BackendId", backendId);
    input.setValue("SvcType", svcType);
    input.setValue("Pattern", namePattern);
    input.setValue("Refresh", refresh);

    respItem = this.doRequest("uif", "", "uif.EnumSvcNames",
      input).getResponseItems()[0];

    if (respItem.getResponseData() != null) {
      result = (String[]) (respItem.getResponseData()).toObject(null);
    } else {
      result = new String[0];
    }

    return result;
  }

  public String[] enumerateServiceNames(String backendId,
                                        String svcType,
                                        String namePattern) throws Throwable
  {
    // Same as the four-argument form with refresh false.
    return enumerateServiceNames(backendId, svcType, namePattern, false);
  }

  public SvcDefVo findService(String backendId,
                              String svcType,
                              String svcName,
                              boolean refresh) throws Throwable
  {
    String[] arrBackendId = {backendId};
    String[] arrSvcType = {svcType};
    String[] arrSvcName = {svcName};

    // Delegates to the array form with one entry and returns its first slot, which is null when
    // the server sent no data.
    SvcDefVo[] svcdefvo = findService(arrBackendId, arrSvcType, arrSvcName, refresh);
    return ((svcdefvo != null) ? svcdefvo[0] : null);
  }

  public SvcDefVo findService(String backendId,
                              String svcType,
                              String svcName) throws Throwable
  {
    return findService(backendId, svcType, svcName, false);
  }

  public SvcDefVo[] findService(String[] arrBackendId,
                                String[] arrSvcType,
                                String[] arrSvcName,
                                boolean refresh) throws Throwable
  {
    // All three arrays must share one length. Unlike findMetaData there is no cache here, so every
    // call goes to the server, with one uif.FindService item per index in input order.
    if ((arrBackendId.length != arrSvcType.length) || (arrSvcType.length != arrSvcName.length)) {
      throw new IllegalArgumentException();
    }

    Boolean ref = refresh;
    Xdo input = null;
    RequestItemVo[] reqItms = new RequestItemVo[arrBackendId.length];

    for (int i = 0; i < arrBackendId.length; i++) {
      input = getXdoFactory().createXdo("");

      if (arrBackendId[i] == null) {
        throw new NullPointerException("No Backend id specified at index " + i);
      }

      if (arrBackendId[i].length() == 0) {
        throw new IllegalArgumentException("Backend id is empty at index " + i);
      }

      input.setValue("BackendId", arrBackendId[i]);

      // The service type may be empty; only null is rejected, while backend id and service name
      // must also be non-empty.
      if (arrSvcType[i] == null) {
        throw new NullPointerException("Service Type is null at index " + i);
      }

      input.setValue("ServiceType", arrSvcType[i]);

      if (arrSvcName[i] == null) {
        throw new NullPointerException("No Service name specified at index " + i);
      }

      if (arrSvcName[i].length() == 0) {
        throw new IllegalArgumentException("Service Name is empty at index " + i);
      }

      input.setValue("ServiceName", arrSvcName[i]);
      input.setValue("Refresh", ref);
      reqItms[i] = new RequestItemVo("uif", "", "uif.FindService", input);
    }

    // Sent with no callback and a timeout of 0 through the item-array overload.
    ResponseItemVo[] respItems = doRequest(reqItms).getResponseItems();

    // The response count must equal the input count, so slot i of the result always answers input
    // i.
    if ((respItems == null) || (respItems.length != arrBackendId.length)) {
      throw new CoreRuntimeException(LStr.make("UIF_SVC_EXEC_FAILED", "uif.FindService"));
    }

    SvcDefVo[] svc_def = new SvcDefVo[respItems.length];

    for (int i = 0; i < arrBackendId.length; i++) {
      if (respItems[i] != null) {
        if (respItems[i].getResponseData() != null) {
          // Converted with SvcDefVo as the target class; slots whose response or data is missing
          // stay null in the returned array.
          svc_def[i] = (SvcDefVo) (respItems[i].getResponseData()).toObject(SvcDefVo.class);
        }
      }
    }

    return svc_def;
  }

  public SvcDefVo[] findService(String[] arrBackendId,
                                String[] arrSvcType,
                                String[] arrSvcName) throws Throwable
  {
    return findService(arrBackendId, arrSvcType, arrSvcName, false);
  }

  public String[] enumerateTableNames(String backendId,
                                      String namePattern,
                                      boolean refresh) throws Throwable
  {
    // Null backend id or pattern is rejected. An empty pattern is allowed, but an empty backend id
    // is not.
    if ((backendId == null) || (namePattern == null)) {
      throw new NullPointerException();
    }

    if (backendId.length() == 0) {
      throw new IllegalArgumentException("No backend id specified");
    }

    String[] result = null;
    ResponseItemVo respItem = null;
    Xdo metaDataInput = getXdoFactory().createXdo("");
    metaDataInput.setValue("BackendId", backendId);
    metaDataInput.setValue("Pattern", namePattern);
    metaDataInput.setValue("Refresh", refresh);

    // Only the first response item of uif.EnumTableNames is read; missing data gives an empty
    // array.
    respItem = this.doRequest("uif", "", "uif.EnumTableNames", metaDataInput).getResponseItems()[0];

    if (respItem.getResponseData() != null) {
      result = (String[]) (respItem.getResponseData()).toObject(null);
    } else {
      result = new String[0];
    }

    return result;
  }

  public String[] enumerateTableNames(String backendId,
                                      String namePattern) throws Throwable
  {
    return enumerateTableNames(backendId, namePattern, false);
  }

  public String[] enumerateValueObjects(String backendId,
                                        String namePattern,
                                        boolean refresh) throws Throwable
  {
    // Same validation as enumerateTableNames; Pattern and Refresh are sent with the backend id to
    // uif.EnumValueObjects.
    if ((backendId == null) || (namePattern == null)) {
      throw new NullPointerException();
    }

    if (backendId.length() == 0) {
      throw new IllegalArgumentException("No backend specified");
    }

    String[] result = null;
    ResponseItemVo respItem = null;
    Xdo metaDataInput = getXdoFactory().createXdo("");
    metaDataInput.setValue("BackendId", backendId);
    metaDataInput.setValue("Pattern", namePattern);
    metaDataInput.setValue("Refresh", refresh);

    respItem = this.doRequest("uif", "", "uif.EnumValueObjects",
      metaDataInput).getResponseItems()[0];

    if (respItem.getResponseData() != null) {
      result = (String[]) (respItem.getResponseData()).toObject(null);
    } else {
      result = new String[0];
    }

    return result;
  }

  public String[] enumerateValueObjects(String backendId,
                                        String namePattern) throws Throwable
  {
    // Same as the three-argument form with refresh false.
    return enumerateValueObjects(backendId, namePattern, false);
  }

  public void closeOperationHandle(OperationHandleVo handle, String serverId)
  {
    // A null handle is ignored. The handle is attached to the request item itself, not put into
    // the Xdo, and the server id travels in the Xdo.
    if (handle != null) {
      Xdo xdo = getXdoFactory().createXdo("");
      xdo.setValue("ServerId", serverId);
      RequestItemVo req = new RequestItemVo("uif", "",
        "uif.CloseOperationHandle", xdo);
      req.setOperationHandle(handle);

      try {
        this.doRequest(new RequestItemVo[] {req});
      } catch (Throwable t) {
        // Failures are only logged as a warning, so closing a handle never throws to the caller.
        LOGGER.log(LogLevel.WARNING, "Exception in closing an OperationHandle", t);
      }
    }
  }

  public void log(String identifier, LogRecord[] records)
    throws Throwable
  {
    log(identifier, records, 0);
  }

  public void log(String identifier, LogRecord[] records, long timeoutMilliSec)
    throws Throwable
  {
    log(identifier, records, timeoutMilliSec, null);
  }

  public void log(String identifier,
                  LogRecord[] records,
                  long timeoutMilliSec, String serverId)
    throws Throwable
  {
    // The connection is looked up before the records are checked, so even a null or empty array
    // goes through checkInitialized and the server lookup; nothing is sent in that case.
    UifServerConnection sc = checkInitialized().getConnection(serverId, false);
    ConnectionVo connection = sc.getConnection();

    // Don't try to log remotely for inproc client
    if (connection.getProtocol() == INPROC) {
      return;
    }

    String clientId = connection.getClientId();

    if ((records == null) || (records.length == 0)) {
      return;
    }

    LogRecordInfo[] lrInfoArr = new LogRecordInfo[records.length];
    for (int i = 0; i < records.length; i++) {
      // Each record is wrapped with the connection's client id and the caller's identifier, and
      // all of them go out in one uif.Log item.
      lrInfoArr[i] = new LogRecordInfo(clientId, identifier, records[i]);
    }

    Xdo xdo = getXdoFactory().createXdo("");
    xdo.setValue("ServerId", serverId);
    xdo.setValue("LogRecordInfo", lrInfoArr);

    RequestItemVo reqItem = new RequestItemVo("uif", "", "uif.Log", xdo);

    RequestHandle rh = doRequest(new RequestPayloadVo(new RequestItemVo[] {reqItem}, this),
                                 null,
                                 null,
                                 timeoutMilliSec);

    ResponseItemVo respItem = rh.getResponse().getResponseItems()[0];

    // The result is ignored
    respItem.getResponseData();
  }

  public void login(String userName,
                    char[] password,
                    Map<String, Object> otherData)
    throws AuthenticationFailedException, PasswordExpiredException, Throwable
  {
    // Password login with no new password and no server id; the work is done by loginImpl.
    checkInitialized().loginImpl(userName, password, null, otherData, null);
  }

  public void login(String userName,
                    char[] password,
                    char[] newPassword,
                    Map<String, Object> otherData)
    throws AuthenticationFailedException, PasswordExpiredException, PasswordChangeException,
           Throwable
  {
    // newPassword is passed through to loginImpl; this overload additionally declares
    // PasswordChangeException.
    checkInitialized().loginImpl(userName, password, newPassword, otherData, null);
  }

  public void login(String userName,
                    String ticket,
                    Map<String, Object> otherData)
    throws AuthenticationFailedException, Throwable
  {
    // Ticket login with a null server id and sharing turned off.
    checkInitialized().loginUsingTicketImpl(userName, ticket, otherData, null, false);
  }

  public void login(String userName,
                    char[] password,
                    Map<String, Object> otherData, String serverId)
    throws AuthenticationFailedException, PasswordExpiredException, Throwable
  {
    // Same as the three-argument password login but aimed at the given server id.
    checkInitialized().loginImpl(userName, password, null, otherData, serverId);
  }

  public void login(String userName,
                    char[] password,
                    char[] newPassword,
                    Map<String, Object> otherData, String serverId)
    throws AuthenticationFailedException, PasswordExpiredException, PasswordChangeException,
           Throwable
  {
    checkInitialized().loginImpl(userName, password, newPassword, otherData, serverId);
  }

  public void login(String userName,
                    String ticket,
                    Map<String, Object> otherData, String serverId, boolean bShared)
    throws AuthenticationFailedException, Throwable
  {
    // Ticket login with an explicit server id and sharing flag.
    checkInitialized().loginUsingTicketImpl(userName, ticket, otherData, serverId,
                                             bShared);
  }

  public void logout()
  {
    checkInitialized().logoutImpl();
  }

  public void changePassword(String serverId, String userName, char[] password, char[] newPassword)
    throws PasswordChangeException
  {
    // The user name and both passwords are placed in the Xdo of a single uif.ChangePassword item.
    Xdo data = getXdoFactory().createXdo("");
    data.setValue("Name", userName);
    data.setValue("OldPwd", password);
    data.setValue("NewPwd", newPassword);
    RequestItemVo reqItem = new RequestItemVo("uif", "",
      "uif.ChangePassword", data);

    RequestPayloadVo reqPayload = new RequestPayloadVo(new RequestItemVo[] {reqItem}, this);

    // Runs after the payload is built but before the connection lookup that decides the transport
    // mode.
    checkInitialized();

    String url = getConnection(serverId, false).getConnection().getSecuredURL();
    // A non-empty secured URL on the chosen server's connection switches this one payload to
    // TransportMode.SECURED; otherwise the default mode is left unchanged.
    if ((url != null) && (url.length() > 0)) {
      reqPayload.setTransportMode(TransportMode.SECURED);
    }

    try {
      RequestHandle rh = doRequest(reqPayload);

      ResponseItemVo respItem = rh.getResponseItems()[0];
      Throwable t = respItem.getError();

      if (t != null) {
        // An error carried inside the response item is rethrown, so the catch below handles it
        // like a transport failure.
        throw t;
      }
    } catch (Throwable e) {
      // Every failure reaches the caller as PasswordChangeException: one that already is one is
      // rethrown unchanged, and anything else is wrapped.
      if (e instanceof PasswordChangeException) {
        throw (PasswordChangeException) e;
      }
      throw new PasswordChangeException(e);
    }
  }

  public ConnectionVo getConnectionState() {
    return getConnectionState(null);
  }

  public ConnectionVo getConnectionState(String serverId) {
    // Copies the manager's current ticket into the chosen connection's ConnectionVo and returns
    // it. This is the state getConnectionStateAsString serializes and restoreConnection(String)
    // reads back.
    UifServerConnection sc = checkInitialized().getConnection(serverId, false);
    ConnectionVo connection = sc.getConnection();

    connection.setTicket(getTicket());
    return connection;
  }

  public String getConnectionStateAsString()
    throws Exception
  {
    return convertObjectToString(getConnectionState());
  }

  /**
   * Get LicenseSpec(s) for the backend
   *
   * @return LicenseSpec[] array of specs containting the server's license model.
   * @exception Throwable
   */
  public LicenseSpec[] getLicenseSpecs() throws Throwable
  {
    return getLicenseSpecs(null);
  }

  /**
   * Get LicenseSpec(s) for the server
   *
   * @param serverId id of the server
   * @return LicenseSpec[] array of specs containting the server's license model.
   * @exception Throwable
   */
  public LicenseSpec[] getLicenseSpecs(String serverId) throws Throwable
  {
    ResponseItemVo respItem = null;
    LicenseSpec[] result = null;
    Xdo input = getXdoFactory().createXdo("");
    // ServerId is always set, even to null; enumerateBackends, by contrast, sends no input for a
    // null server id. Missing data yields an empty array.
    input.setValue("ServerId", serverId);

    respItem = this.doRequest("uif", "", "uif.GetLicenseSpecs",
      input).getResponseItems()[0];

    if (respItem.getResponseData() != null) {
      result = (LicenseSpec[]) (respItem.getResponseData()).toObject(null);
    } else {
      result = new LicenseSpec[0];
    }

    return result;
  }

  public void registerAttachmentDownloadListener(AttachmentDownloadListener listener)
  {
    checkInitialized().registerAttachmentDownloadListenerImpl(listener);
  }

  public void clearAllClientCache()
  {
    // Clears both client-side caches, the RequestHandle state for this manager and the metadata
    // cache, so later findMetaData calls go back to the server.
    RequestHandle.fini(this);
    m_metadataMgr.clear();
  }

  /**
   * Base-class hook routed to the public clearAllClientCache.
   */
  @Override
  protected void clearClientCache()
  {
    clearAllClientCache();
  }

  /**
   * Register the security listener which will be asked to confirm the server
   * and to handle form authentication. It should be registered before the
   * login method is called.
   * @param listener - Class implementing SecurityListener interface
   */
  public void registerSecurityListener(SecurityListener listener)
  {
    // Only stores the listener, with no initialization check, so unlike the other register methods
    // it can be called before initialize.
    s_SecurityListener = listener;
  }

  public void setServerAvailability(String serverId, boolean bEnabled) {
    checkInitialized();

    // A null id applies the flag to every connection and also clears the ticket, whichever way
    // bEnabled is set. A specific id changes only that connection and keeps the ticket.
    if (serverId == null) {
      for (UifServerConnection sc : m_UifSrvrConnections) {
        setServerAvailability(sc, bEnabled);
      }

      setTicket(null);
    } else {
      UifServerConnection srvConn = m_mapSrvIdToSrvConn.get(serverId);

      if (srvConn == null) {
        // An unknown server id is reported with UifDisplayableException, and no connection is
        // changed.
        throw new UifDisplayableException("Server with ID '" + serverId + "' was not found.");
      }

      setServerAvailability(srvConn, bEnabled);
    }
  }

  public void disableBackend(String backendId, boolean bDisable) {
    if (backendId == null) {
      throw new UifDisplayableException("Backend ID is null");
    }

    UifServerConnection conn = null;

    // In single-server mode the default connection is used. In multi-server mode the helper maps
    // the backend to a server id, and an unmapped backend is reported as not found.
    if (!m_bMultiServer) {
      conn = getConnection(null, false);
    } else {
      String serverId = m_MultiServerHelper.getServerId(backendId);
      if (serverId ==  null) {
        throw new UifDisplayableException("Backend with ID '" + backendId + "' was not found.");
      }

      conn = m_mapSrvIdToSrvConn.get(serverId);
    }

    Xdo input = getXdoFactory().createXdo("");
    input.setValue("BackendId", backendId);
    input.setValue("Disable", bDisable);
    RequestPayloadVo reqPayLoad =
      new RequestPayloadVo("uif", "", "uif.DisableBackend", input, this);

    try {
      // Failures are rethrown as CoreRuntimeException; because this comes first, backendDisabled
      // below runs only after the server request succeeded.
      doRequest(reqPayLoad).getResponse();
    } catch (Throwable t) {
      throw new CoreRuntimeException(t);
    }

    // Local connection state changes last, so a failed request leaves it as it was.
    conn.backendDisabled(backendId, bDisable);
  }

  public void registerHttpReqRedirectListener(HttpReqRedirectListener listener) {
    checkInitialized();

    for (UifServerConnection sc : m_UifSrvrConnections) {
      ConnectionVo conn = sc.getConnection();
      // Only HTTP connections get the listener; each other connection just logs a warning, so in a
      // mixed setup only the HTTP subset is registered.
      if (conn.getProtocol() != HTTP) {
        LOGGER.log(LogLevel.WARNING,
                   "HTTP request redirect listener can be set for HTTP connections only.");
      } else {
        HttpServerConnection httpConn = (HttpServerConnection) sc;
        httpConn.registerHttpReqRedirectListener(listener);
      }
    }
  }

  /**
   * Activates HTTP Cookie storage.
   *
   * Used to activate the HTTP Cookie storage and retrieval on the client side.
   */
  public void activateCookieStorage() {
    checkInitialized();

    // Connections are chosen here by HttpServerConnection type rather than by protocol value as in
    // registerHttpReqRedirectListener; other types are skipped without a warning.
    for (UifServerConnection conn : m_UifSrvrConnections) {
      if (conn instanceof HttpServerConnection) {
        ((HttpServerConnection) conn).activateCookieStorage();
      }
    }
  }

  public DynamicReqRespPerfs getReqRespPerfs() {
    return m_reqRespPerfs;
  }

  public boolean isMultiServer() {
    // disableBackend reads this flag to choose between the default connection and a lookup through
    // the multi-server helper.
    return m_bMultiServer;
  }

  public RequestResponseMgrBase.MultiServerHelper getMultiServerHelper() {
    return m_MultiServerHelper;
  }

}
