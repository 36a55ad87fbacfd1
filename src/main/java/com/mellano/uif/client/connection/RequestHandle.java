/*
 * Tracks one queued request from preparation to completion. Completion comes either from a single
 * server round trip or from merging the answers of several subset handles. execute does the work
 * on a worker thread: it marks cacheable items, serializes the payload as binary or XML, sends it,
 * deserializes the answer, fills items from the server or from a per-manager static cache, records
 * timing figures, and finishes in setCompletedStatus. Callers either block in getResponse, which
 * waits on this object's monitor until setCompletedStatus calls notifyAll, or register a callback.
 * Timer ticks arrive through onTimerNotify, and the handle's own callAborted retries on another
 * physical backend when a server or backend is reported unavailable.
 */
package com.mellano.uif.client.connection;

import mellano.core.CoreRuntimeException;
import mellano.core.logging.LogLevel;
import mellano.core.util.VoUtil;

import com.mellano.uif.common.AuthenticatedSessionRequiredException;
import com.mellano.uif.common.BackendNotAvailableException;
import com.mellano.uif.common.RequestCancelledException;
import com.mellano.uif.common.RequestTimedoutException;
import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.SessionTimedOutException;
import com.mellano.uif.common.Util;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.RequestGroupVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.mellano.uif.common.datatype.ResponseWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Handle for an outstanding unit of work. This class encapsulates the client's
 * request itself and the {@link ResponseCallBack callback}.
 */
public final class RequestHandle implements Cloneable, ResponseCallBack
{
    /**
     * Holds one of the STATUS_ constants. setStatus leaves it unchanged once m_Done is set, but
     * cancel writes it directly.
     */
    private byte               m_Status; 
    /**
     * System.nanoTime() reading taken at completion; the multi-server merge uses each subset's
     * value as that subset's end time.
     */
    private long               m_CompletedTime; 
    /**
     * Package-visible round-trip duration, read but not assigned here; it feeds the protocol and
     * client-overhead figures and is converted with Util.convertElapsedTimeToMillis.
     */
    long                       m_RequestElapsed;
    long                       m_RequestSentTime;     
    /**
     * Timeout budget; zero or a negative value means onTimerNotify never times this handle out.
     */
    private long               m_TimeoutMillisec;
    /**
     * Timer ticks added up by onTimerNotify; markForResubmission resets it so a retry gets the
     * full budget again.
     */
    private long               m_TimeoutElapsed;
    /**
     * Completion flag; once true, setCompletedStatus ignores any later completion, so the first
     * outcome wins.
     */
    private boolean            m_Done;
    private ResponsePayloadVo  m_Response;
    private RequestPayloadVo   m_Request;
    /**
     * Failure outside the payload (exception, timeout, cancel); when set it takes precedence over
     * the payload's own error in getResponse and the callbacks.
     */
    private Throwable          m_ProtocolError;
    /**
     * setResponseCallback keeps the replaced callback and context here, so setCompletedStatus can
     * notify both the old and the new listener.
     */
    private ResponseCallBack   m_CallBack, m_origCallback;
    private Object             m_CallbackContext, m_origCallbackContext;
    private UifServerConnection   m_Conn;

    private static final byte  STATUS_INIT                  = 0;
    private static final byte  STATUS_RESUBMIT              = 1;
    private static final byte  STATUS_IN_PROGRESS           = 2;
    private static final byte  STATUS_PREP                  = 3; 
    private static final byte  STATUS_SENT_TO_SRVR          = 4; 
    private static final byte  STATUS_CANCEL_REQ            = 5;
    private static final byte  STATUS_DONE                  = 6;
    private static final byte  STATUS_CANCELLED             = 91; 
    private static final byte  STATUS_TIMEDOUT              = 92;
    private static final byte  STATUS_FAILED                = 99;
    
    /**
     * One cache per manager, keyed by m_Mgr (null for the default RequestResponseMgr). It maps
     * request items to successful answers from non-transactional groups. Its own monitor guards
     * only the creation of a manager's entry.
     */
    private static HashMap<RequestResponseMgrBase, Hashtable<RequestItemVo, ResponseItemVo>> s_RequestCache = 
        new HashMap<RequestResponseMgrBase, Hashtable<RequestItemVo,ResponseItemVo>>();
    /**
     * Serializes execute on the same handle, so a resubmitted run cannot overlap a run still in
     * progress.
     */
    private Object               m_Sync  = new Object();
    /**
     * Monitor a multi-server parent waits on; a subset whose callback context is this handle
     * notifies it in setCompletedStatus.
     */
    private Object               m_MultiServerSync = new Object();
    
    /**
     * -1 means not measured yet; a request that never goes to the server sets these three to 0.
     */
    private int m_nRequestSize;
    private int m_nResponseSize;
    private int m_nResponseCnt;
    /**
     * First physical backend reported unavailable; callAborted stops retrying once the helper
     * hands this id back.
     */
    private String m_startingDefaultPhysicalBackendId;
    /**
     * Subset handles of a transaction spanning servers. setSubsetRequestHandles must fill this
     * before execute runs such a request.
     */
    private RequestHandle[] m_MultiServerRequestHandles;
    /**
     * Null stands for the RequestResponseMgr singleton; getReqRespMgrInstance resolves it.
     */
    private RequestResponseMgrBase m_Mgr;
    
    /**
     * Copied onto the RequestCancelledException built by markAsCancelled; execute sets it on a
     * session timeout and clears it for other errors.
     */
    private boolean hideSessionTimeOutErrorPopup = false;

    /**
     * Starts in STATUS_INIT with no response or error and sizes at -1. It ensures the manager's
     * cache entry exists before any lookup in prepareToSend or doneWithServer.
     */
    RequestHandle(RequestPayloadVo req, ResponseCallBack callback, long maxTimeoutMillisec, RequestResponseMgrBase mgr)
    {
        m_Request           = req;
        m_CallBack          = callback;
        m_TimeoutMillisec   = maxTimeoutMillisec;
        m_Status            = STATUS_INIT;
        m_CompletedTime     = 0;
        m_Response          = null;
        m_ProtocolError     = null;
        m_CallbackContext   = null;
        m_Done              = false;
        m_nRequestSize = m_nResponseSize = m_nResponseCnt = -1;
        // Only non-default managers are kept. For a RequestResponseMgr, m_Mgr stays null, so all
        // default-manager handles share the null cache key.
        if (!(mgr instanceof RequestResponseMgr))
        {
        	m_Mgr = mgr;
        }
        // The lock keeps the containsKey check and the put together, so two handles for one
        // manager cannot each install a separate table.
        synchronized (s_RequestCache)
        {
	        if (!s_RequestCache.containsKey(m_Mgr))
	        {
	        	s_RequestCache.put(m_Mgr, new Hashtable<RequestItemVo, ResponseItemVo>());
	        	
	        }
        }
    }

    RequestHandle(RequestPayloadVo req, ResponseCallBack callback, Object context , long maxTimeoutMillisec, RequestResponseMgrBase mgr)
    {
        this (req, callback, maxTimeoutMillisec, mgr);
        m_CallbackContext = context;
    }

    /**
     * Binds the connection that the no-argument execute and getServerId use.
     */
    RequestHandle(RequestPayloadVo req, ResponseCallBack callback, Object context, long maxTimeoutMillisec, UifServerConnection sc, RequestResponseMgrBase mgr)
    {
        this (req, callback, maxTimeoutMillisec, mgr);
        m_CallbackContext   = context;
        m_Conn        = sc;
    }
    
    /**
     * Maps the null m_Mgr to the singleton, so callers need no null checks.
     */
    private RequestResponseMgrBase getReqRespMgrInstance()
    {
    	if (m_Mgr == null)
    		return RequestResponseMgr.getInstance();
    	
    	return m_Mgr;
    }
    
    /**
     * Cancel a request. 
     * 
     */
    public synchronized void cancel()
    {
        if (m_Status != STATUS_DONE)
        {
            m_Status = STATUS_CANCEL_REQ;
            markAsCancelled();
        }
    }

    /**
     * Check whether response is available.
     * @return <code>false</code> , if the response is not yet available.
     * @see #getResponse
     */
    public synchronized boolean isResponseAvailable()
    {
        return m_Done;
    }
    
    /**
     * Reads each subset's m_Done without taking its lock. An empty subset array counts as
     * available.
     */
    private boolean isMultiServerResponseAvailable()
    {	
    	for (RequestHandle rh : m_MultiServerRequestHandles)
    	{
    		if (rh.m_Done == false)
    			return false;
    	}
    	return true;
    }

    /**
     * Get the response items for this request.
     * @return The {@link ResponseItemVo}s for the current request.
     * @throws Throwable Any exceptions thrown by the application in the course of handling this request.
     */
    public ResponseItemVo[] getResponseItems() throws Throwable
    {
    	// A timeout of 0 waits with no limit.
    	return getResponseItems(0);
    }
    
    /**
     * Get the response items contained in this response, waiting for response.
     * @param timeoutMillisec Maximum timeout to wait for the response to arrive, in milliseconds.
     * @return The {@link ResponseItemVo}s for the current request.
     * @throws Throwable Any exceptions thrown by the application in the course of handling this request.
     */
    public ResponseItemVo[] getResponseItems(long timeoutMillisec) throws Throwable
    {
    	return getResponse(timeoutMillisec).getResponseItems();
    }
    
    /**
     * Get the response for this request.
     * @return The {@link ResponsePayloadVo}.
     * @throws Throwable Any exceptions thrown by the application in the course of handling this request.
     */
    public synchronized ResponsePayloadVo getResponse() throws Throwable
    {
        return getResponse(0);
    }

    /**
     * Get the response for this request, waiting the specified
     * timeout interval for the response to arrive, if not currently
     * available.
     * @param timeoutMillisec
     *            Maximum timeout to wait for the response to arrive, in
     *            milliseconds.
     * @return The {@link ResponsePayloadVo}.
     * @throws Throwable Any exceptions thrown by the application in the course of handling this request.
     */
    public synchronized ResponsePayloadVo getResponse(long timeoutMillisec) throws Throwable
    {
        if (!isResponseAvailable())
        {
        	// don't block a thread that has already been interrupted
        	if (Thread.currentThread().isInterrupted())
        		throw new InterruptedException();
            // Negative values are mapped to 0 because Object.wait rejects them; 0 waits until
            // notified.
            wait (timeoutMillisec<=0 ? 0 : timeoutMillisec);
        }

        // if response not yet available, don't wait forever
        if( !this.isResponseAvailable())
        {
            markAsTimedout();
        }

        // The protocol error is checked first; otherwise m_Response must be present, since its
        // error is read next.
        if (m_ProtocolError != null)
            throw m_ProtocolError;
        
        Throwable t = m_Response.error_();
        if( t != null)
            throw t;

        return m_Response;
    }
    
    /**
     * Set the callback on an existing request; if the request
     * already completed, the callback will be immediately
     * invoked on this thread.
     *  
     * @param callback The callback to use for this request.
     * @param context The callback context, optionally {@link ResponseCallBack}.
     * @see ResponseCallBack
     */
    public synchronized void setResponseCallback(ResponseCallBack callback, Object context)
    {
    	m_origCallback = m_CallBack;
    	m_origCallbackContext = m_CallbackContext;
    	m_CallBack = callback;
    	m_CallbackContext = context;   

    	if (m_Done && m_CallBack != null)
    	{
            try
            {
                if(m_ProtocolError != null)
                    m_CallBack.callAborted(m_ProtocolError, m_CallbackContext, m_Request);
                else if( m_Response.error_() != null)
                    m_CallBack.callAborted(m_Response.error_(), m_CallbackContext, m_Request);
                else
                    m_CallBack.callDone(m_Response, m_CallbackContext, m_Request);
            }
            catch( Throwable t)
            {
                RequestResponseMgrBase.LOGGER.log( LogLevel.SEVERE, t.getMessage(), t);             
            }
    	}
    }

    /**
     * Uses the connection bound by the constructor.
     */
    void execute()
    {
    	execute (this.m_Conn);
    }

    /**
     * Runs one attempt. It either merges finished subset answers or does a single server round
     * trip, then records perf figures and completes the handle. Any Throwable turns the outcome
     * into STATUS_FAILED with no payload. Early returns (resubmit, veto, session timeout) leave
     * the handle incomplete, skipping stats and completion.
     */
    void execute(UifServerConnection conn)
    {
        ResponsePayloadVo responseObj = null;
        AttachmentVo      respAttachment = null;
        long              serverTimeDEPRECATED     = 0;
        long reqSentTimeDEPRECATED = 0;
        Throwable         error = null;
        byte status = STATUS_IN_PROGRESS;
        List<AttachmentVo> attachments = new ArrayList<AttachmentVo>();
        // The manager is resolved once and used for the veto, the session-timeout hand-off and the
        // stats.
        RequestResponseMgrBase mgr = getReqRespMgrInstance();

        try
        {
            synchronized(m_Sync)
            {
               // A handle completed before the worker reached it, for example cancelled or timed
               // out, is not sent.
               if (m_Done)
                   return;

                setStatus(STATUS_PREP);
                //Transaction spanning multiple servers
                if (m_Request.spansMultipleServers())
                {
                	// Waits until every subset is done; each subset's completion notifies this
                	// monitor. The loop re-checks after every wake-up, and a resubmit notice ends
                	// the attempt without completing.
                	synchronized (m_MultiServerSync)
                	{
	                	while (!isMultiServerResponseAvailable())
	                	{
	                		m_MultiServerSync.wait();
	                		// can be just be a resubmit notification
	                    	if (isResubmitted())
	                    		return;
	                	}
                	}
                	ResponseItemVo[] arrRespItems;
                	ArrayList<ResponseItemVo> arrSubsetRespItems = new ArrayList<ResponseItemVo>();
                	long clientStartTime = 0,  clientSendTime = 0, clientEndTime = 0;
                	// The first subset's payload becomes the merged result. Sizes and server times
                	// are summed, the earliest start and send times and the latest end time kept.
                	// Example: server times 40 and 25 give 65. A failed subset makes getResponse
                	// throw, which fails the whole transaction.
                	for (RequestHandle handle : m_MultiServerRequestHandles)
                	{
                		ResponsePayloadVo resp = handle.getResponse();
                		if (responseObj == null)
                    	{
                    		responseObj = resp;
                    		m_nRequestSize = handle.getRequestSize();
                    		m_nResponseSize = handle.getResponseSize();
                    		clientSendTime = handle.m_Request.getClientSendTime();
                    		clientStartTime = handle.m_Request.getClientStartTime();
                    		clientEndTime = handle.m_CompletedTime;
                    	} 
                		else 
                    	{
                    		m_nRequestSize += handle.getRequestSize();
                    		m_nResponseSize += handle.getResponseSize();
                    		clientSendTime = Math.min(clientSendTime, handle.m_Request.getClientSendTime());
                    		clientStartTime = Math.min(clientStartTime, handle.m_Request.getClientStartTime());
                    		clientEndTime = Math.max(clientEndTime, handle.m_CompletedTime);
                    		responseObj.setServerElapsedTime_(resp.getServerElapsedTime() + responseObj.getServerElapsedTime());
                    	}
                		arrSubsetRespItems.addAll(Arrays.asList(resp.getResponseItems()));
                	}
                	m_Request._setClientStartTime(clientStartTime); 
            		m_Request._setClientSendTime(clientSendTime);
            		responseObj.setRequestSize_(m_nRequestSize);
            		responseObj.setResponseSize_(m_nResponseSize);
            		responseObj.setClientElapsedTime_(Util.convertElapsedTimeToMillis(clientEndTime - clientStartTime));
            		// each answer takes the place of its request item, as one server gives them
            		arrRespItems = new ResponseItemVo[m_Request.getReqItemCount_()];
            		int nIndex = 0;
            		for (RequestGroupVo grp : m_Request.getRequestGroups())
            			for (RequestItemVo reqItem : grp.getRequestItems())
            			{
            				for (ResponseItemVo respItem : arrSubsetRespItems)
            					if (respItem != null && respItem.getRequestId().equals(reqItem.getRequestId()))
            						arrRespItems[nIndex] = respItem;
            				nIndex++;
            			}
            		responseObj.setResponseItems_(arrRespItems);
            		// Marking done here makes the single-server branch below skip.
            		setStatus(STATUS_DONE);
                }
                if (m_Status != STATUS_DONE) 
                {
	                // A logout-ticket request uses the connection's ticket; other requests use the
	                // ticket of the manager, cast to DynamicRequestResponseMgr when non-default.
	                String tkt = m_Request.isLogoutTktRequest_() 
	                ? conn.getConnection().getTicket() 
	                			: m_Mgr == null ? RequestResponseMgr.getTicket() : ((DynamicRequestResponseMgr)m_Mgr).getTicket();
	                
	                // Must run before serialization, so the clientId, ticket, cached flags and
	                // attachment ids are in the bytes sent.
	                prepareToSend(conn.getConnection(), attachments, tkt);
	                // When the request is not sent, an empty payload with sizes 0 goes to
	                // doneWithServer, which fills the cached items.
	                if (m_Request.shouldBeSentToServer_()) 
	                {
	                    setStatus(STATUS_SENT_TO_SRVR);
	
	                    byte[]          req = null;
	                    String      xmlReq  = null;
                        ResponseWrapper respWrapper = null;
	
	                    boolean bXmlSer = false;
                        HttpServerConnection httpConn = null;
	                    // Only HTTP connections can choose XML; any other protocol uses binary
	                    // serialization.
	                    if( conn.getConnection().getProtocol() == ConnectionVo.HTTP )
	                    {
	                        httpConn = (HttpServerConnection) conn;
	                        bXmlSer = httpConn.getSerializeAsXml();
	                    }
	                    if( bXmlSer == false )
	                    {
	                        req = VoUtil.serializeVo(m_Request);
	                        // Request size is the serialized bytes plus upload attachment lengths;
	                        // a 1200-byte payload with a 300-byte attachment gives 1500.
	                        m_nRequestSize = req.length + (int) getUploadAttachmentsSize(attachments);
	                    }
	                    else
	                    {
	                        xmlReq = XStreamUtil.toXML(m_Request);
	        	        m_nRequestSize = xmlReq.getBytes().length+(int) getUploadAttachmentsSize(attachments);
	                        if( httpConn.getPrintXmlPayload())
	                        {
	                            System.out.println("====================================================");
	                            System.out.println(xmlReq);
	                            System.out.println("====================================================");
	                        }
	                        // Round-trip check for debugging only: a mismatch is printed and the
	                        // send still goes ahead.
	                        if( httpConn.getCompareXmlHttpPayloads())
	                        {
	                            // check that we get the same thing which was set for request from Deserialization side
	                            RequestPayloadVo tempReqPayload = (RequestPayloadVo) XStreamUtil.fromXML(xmlReq);
	                            if( XStreamUtil.checkEquality(m_Request, tempReqPayload) == false)
	                            {
	                                System.out.println("==============================================================================");
	                                System.out.println("XML Serialized request payload does not match original payload.");
	                                if( httpConn.getPrintXmlPayload() == false)
	                                {
	                                    System.out.println(xmlReq);
	                                }                       
	                                System.out.println("==============================================================================");
	                            }                    
	                        }                
	                    }

	                    // The manager may veto the send. The handle then stays incomplete, and the
	                    // finally block still closes the attachments.
	                    if (mgr.canRequestBeProcessed(this) == false)
	                    	return;
	                    
	                    // The connection is opened lazily, just before first use.
	                    if (!conn.isConnected())
	                    {
	                    	conn.connect();
	                    }
	                    
	                    AttachmentVo [] attachmentArr = new AttachmentVo[attachments.size()];
	                    attachmentArr = attachments.toArray(attachmentArr);   
	
						// Wall-clock send time, stored on the connection as its last request time
						// and fed to the old-style stats.
						reqSentTimeDEPRECATED = System.currentTimeMillis();	
						conn.getConnection().setLastRequestTime(reqSentTimeDEPRECATED);
						 
	                    // Both paths pass this handle to the connection, together with the
	                    // transport mode the request chose.
	                    if( bXmlSer == true )
	                    {
	                        respWrapper = conn.doRequest(this, xmlReq, attachmentArr, m_Request.getTranportMode());
	                    }
	                    else
	                    {
	                        respWrapper =  conn.doRequest(this, req, attachmentArr, m_Request.getTranportMode());
	                    }
	
	                    // An empty payload means the answer arrived as an attachment. If there is
	                    // no attachment either, the exception fails the request. The response size
	                    // is then the attachment length.
	                    byte[] respPayload = respWrapper.getResponsePayload();
	                    if (respPayload == null || respPayload.length == 0)
	                    {
	                        respAttachment = respWrapper.getAttachment();
	                        if (respAttachment == null)
	                        {
	                            throw new CoreRuntimeException(LStr.make("UIF_PAYLOAD_SERIALIZATION_FAILED"));
	                        }
	                        responseObj = new ResponsePayloadVo();
	                        m_nResponseSize = (int) respAttachment.getLength();
	                    }
	                    else
	                    {
		                    // deserialize response
		                    if ((bXmlSer == true))
		                    {
	                            String xmlResp = new String(respPayload);
	                            responseObj = (ResponsePayloadVo)XStreamUtil.fromXML(xmlResp);
	                        }
	                        else
	                        {
	                            responseObj = (ResponsePayloadVo)VoUtil.deserializeVo(respPayload);
	                        }
	                        m_nResponseSize = respPayload.length;
	                    }
	                    // Item count and both sizes are written before doneWithServer, so
	                    // callbacks see them.
	                    m_nResponseCnt = responseObj.getCount();
	                    responseObj.setRequestSize_(m_nRequestSize);
	                    responseObj.setResponseSize_(m_nResponseSize);
	                    
	                    // Prefer the server elapsed time reported by the connection, if any.
	                    serverTimeDEPRECATED = reqSentTimeDEPRECATED + responseObj.getServerElapsedTime();
	                    // A positive elapsed time reported by the connection overrides the one
	                    // inside the payload.
	                    long et = respWrapper.getServerElapsedTime();
	                    if (et > 0)
	        				responseObj.setServerElapsedTime_(Util.convertElapsedTimeToMillis(et));
	                    
	                }
	                else 
	                {
	                	// Nothing was sent, so the request, response and item counts are all 0.
	                	responseObj = new ResponsePayloadVo();
	                	m_nRequestSize = m_nResponseSize = m_nResponseCnt = 0;
	                }
	                
	                Throwable t = responseObj.error_();
                    if (t != null)
                    {
                    	// A session timeout or missing authenticated session is passed to the
                    	// manager, and the method returns without completing the handle. Logout
                    	// requests are excluded, so they complete normally with the error.
                    	if ((t instanceof SessionTimedOutException || t instanceof AuthenticatedSessionRequiredException) && 
                    			m_Request.isLogoutRequest_() == false && m_Request.isLogoutTktRequest_() == false)
                    	{
                    		hideSessionTimeOutErrorPopup = RequestResponseMgr.hideSessionTimeOutErrorPopup;
                    		mgr.onSessionTimedOut(this, conn.getConnection().getConnectionId());
                    		return;
                    	}
                    	// Other errors clear the flag, so a later cancellation does not carry a
                    	// stale session-popup setting.
                    	hideSessionTimeOutErrorPopup = false;
                    }
                    // Assembles the items in request order; a payload carrying an error is left as
                    // it is.
                    doneWithServer(responseObj, respAttachment);
                 }
                // Reached only when no exception occurred and no early return was taken.
                status = STATUS_DONE;
            }
        }

        catch (Throwable t)
        {
        	// Covers serialization, transport, merge and assembly failures alike. Dropping
        	// responseObj means no payload is stored and the timing block skips payload-based
        	// figures.
        	RequestResponseMgrBase.LOGGER.log( LogLevel.SEVERE, t.getMessage(), t);
            error = t;
            status = STATUS_FAILED;
            responseObj = null;
        }
        finally 
        {
           // Closes the upload attachment streams that prepareToSend collected, also after a
           // failure or an early return.
           int count = attachments.size();
           for (int i =0; i < count; i++)
           {
               closeAttachment(attachments.get(i));
           }
        }

        // Protocol time is the round trip in milliseconds minus server time; for a round trip of
        // 120 ms and a server time of 80 ms, it is 40.
        long serverElapsedTime = 0L, protocolElapsedTime = 0L, endTime;
        if (responseObj != null)
        {
        	serverElapsedTime = responseObj.getServerElapsedTime();
        	protocolElapsedTime = Util.convertElapsedTimeToMillis(this.m_RequestElapsed) - serverElapsedTime;
        	responseObj.setProtocolElapsedTime_(protocolElapsedTime);
        }
        endTime = System.nanoTime();
        // We already know the total and the protocol, review the numbers and figure out the client overhead.
        long backendTime = 0L;
        if (responseObj != null){
        	backendTime = responseObj.getBackendElapsedTime();
        }
        // Client overhead is the whole span from client start to now, minus the network round
        // trip.
        long clientOverheadTime = Util.convertElapsedTimeToMillis(endTime - this.m_Request.getClientStartTime() - this.m_RequestElapsed);

        // Dynamic managers keep their own perf store; the default manager updates both static
        // stores.
        if (mgr instanceof DynamicRequestResponseMgr)
        {
	        ((DynamicRequestResponseMgr)mgr).getReqRespPerfs().addRoundTrip(m_RequestSentTime, m_RequestSentTime + m_RequestElapsed, serverElapsedTime,
	        		backendTime, protocolElapsedTime, clientOverheadTime, this.m_nRequestSize, this.m_nResponseSize,
	        		m_Request.getReqItemCount_(),m_nResponseCnt);
        }
        else
        {
	        ReqRespPerfs.addRoundTrip(m_RequestSentTime, m_RequestSentTime + m_RequestElapsed, serverElapsedTime,
	        		backendTime, protocolElapsedTime, clientOverheadTime, this.m_nRequestSize, this.m_nResponseSize,
	        		m_Request.getReqItemCount_(),m_nResponseCnt);

	        //keeping update of old class
	        ReqRespPerfsOld.addRoundTrip(reqSentTimeDEPRECATED, serverTimeDEPRECATED, this.m_nRequestSize, this.m_nResponseSize);
        }
        // Stores the outcome, fires the callbacks and wakes waiters, unless a callback marked the
        // handle for resubmission.
        setCompletedStatus(status, endTime, error, responseObj);

        // Multi-server parents are skipped; their subsets run execute themselves.
        if (!m_Request.spansMultipleServers())
        {
        	// Integer.MAX_VALUE asks for the full payload depth.
        	if (RequestResponseMgrBase.SVC_LOGGER.isLoggable(LogLevel.FINEST))
        		RequestResponseMgrBase.SVC_LOGGER.log(LogLevel.FINEST,  getRequestAsString(m_Request, Integer.MAX_VALUE));
        	        	        	
        	if (RequestResponseMgrBase.SVC_LOGGER.isLoggable(LogLevel.FINEST))
        		RequestResponseMgrBase.SVC_LOGGER.log(LogLevel.FINEST, getResponseAsString(m_Response, Integer.MAX_VALUE));
        }
    }

	/* marks cached request items and collects the attachments to upload */
	private void prepareToSend(ConnectionVo conn, List<AttachmentVo> attachments, String tkt)
    {
        // Copy clientId and ticket onto the request payload.
        // This step must precede the cache look-up done below.
        m_Request.prepareToSend_(conn.getClientId(), tkt);
        
        // Caching applies only to items in non-transactional groups that carry no attachment.
        boolean  isTxEnabled = false;        
        RequestGroupVo[] reqGrps = m_Request.getRequestGroups();
        int nGrps = reqGrps.length;
        RequestItemVo[]  reqItems = null;
        RequestItemVo reqItem = null;
        AttachmentVo attachment = null;
         for (int nReqGrp = 0; nReqGrp < nGrps; nReqGrp++)
         {
        	 isTxEnabled = reqGrps[nReqGrp].isTransactionEnabled();
        	 reqItems = reqGrps[nReqGrp].getRequestItems();
        	 for (int nReqItem = 0; nReqItem < reqItems.length; nReqItem++)
        	 {
        		 reqItem = reqItems[nReqItem];        		 
        		 attachment = reqItem.getAttachment();
				// Handle caching
				if (reqItem.isCacheable() && (isTxEnabled == false && attachment == null))
                {
					// revert back to the logical backend id, incase it was explicitly set.
					RequestResponseMgrBase.MultiServerHelper ms = m_Mgr == null ? RequestResponseMgr.getMultiServerHelper() : ((DynamicRequestResponseMgr) m_Mgr).getMultiServerHelper();
					
					// For a logical item, the effective backend is switched to the logical id
					// during the lookup and then restored. doneWithServer stores such items under
					// the logical id, so only this form can match.
					String affiliatedBackendId = null;
					if (reqItem.isLogicalRequest())
					{
						affiliatedBackendId = ms.getEffectiveBackend(reqItem);
						String logicalBackendId = ms.getLogicalBackendId(affiliatedBackendId);
						ms.setEffectiveBackend(reqItem, logicalBackendId);
					}

					// The cached flag decides later whether doneWithServer reads this item from
					// the cache or from the server's answer.
					reqItem.setCached_(s_RequestCache.get(m_Mgr).containsKey(reqItem));

					// if reset was done, then reset the backend affiliation
					if (affiliatedBackendId != null)
						ms.setEffectiveBackend(reqItem, affiliatedBackendId);
                }
				// Attachments are collected for upload whether or not the item is cacheable,
				// tagged with their item's request id.
				if (attachment != null)
				{
					attachments.add(attachment);
					attachment.setRequestId_(reqItem.getRequestId());
				}
        	 }        	 	        	 
        	 
        
        }
    }

    /**
     * Fill in the response item info from the caller within
     * the instance of this class "awaiting a response" for
     * that caller.
     */
    private void doneWithServer( ResponsePayloadVo responseObj,
                                 AttachmentVo      attachment) throws Throwable
    {
        // A payload-level error leaves the items untouched, so callers see only the error.
        if( responseObj.error_() != null) 
            return;

        ResponseItemVo[]  respItems = null;
        
        // a response delivered as an attachment answers the first request item
        if (attachment != null)
        {
                // An attachment answer is given to the first item of the first group; the result
                // then holds exactly one item.
                RequestItemVo reqItem = m_Request.getRequestGroups()[0].getRequestItems()[0];
                ResponseItemVo respItem = new ResponseItemVo(reqItem, null,null , 0L);
                respItem.setAttachment(attachment);
                respItems = new ResponseItemVo[1];
                respItems[0] = respItem;
        }
		else
		{
			RequestResponseMgrBase.MultiServerHelper ms = m_Mgr == null ? RequestResponseMgr.getMultiServerHelper() : ((DynamicRequestResponseMgr) m_Mgr).getMultiServerHelper();

			// Slots follow request item order across groups. For an item not served from cache,
			// the first received answer with the same id fills the slot; received arrays may
			// contain nulls.
			respItems = new ResponseItemVo[m_Request.getReqItemCount_()];
			int nGrps = m_Request.getRequestGroups().length;
			RequestGroupVo[] reqGrps = m_Request.getRequestGroups();
			RequestItemVo[] reqItems = null;
			RequestItemVo reqItem = null;
			ResponseItemVo[] recvResp;
			int nIndex = 0;
			for (int nReqGrp = 0; nReqGrp < nGrps; nReqGrp++)
			{
				reqItems = reqGrps[nReqGrp].getRequestItems();

				for (int nReqItem = 0; nReqItem < reqItems.length; nReqItem++, nIndex++)
				{
					reqItem = reqItems[nReqItem];
					if (reqItem.getCached_() == false)
					{
						recvResp = responseObj.getResponseItems();
						for (int i = 0; i < recvResp.length; i++)
						{
							// received response items may contain nulls
							if (recvResp[i] != null &&  recvResp[i].getRequestId().compareTo(reqItem.getRequestId()) == 0)
							{
								respItems[nIndex] = recvResp[i];
								//caching non-error response only for non tx requests
								if (reqItem.isCacheable() && reqGrps[nReqGrp].isTransactionEnabled() == false && respItems[nIndex].getError() == null)
								{
									RequestItemVo ri = reqItem;
									if (reqItem.isLogicalRequest())
									{
										// make a clone of reqItem and make it point to logical backend id.
										ri = (RequestItemVo) reqItem.clone();
										ri.setRequestTag(null);
										String affiliatedBackendId = ms.getEffectiveBackend(reqItem);
										String logicalBackendId = ms.getLogicalBackendId(affiliatedBackendId);
										ms.setEffectiveBackend(ri, logicalBackendId);
									}
									s_RequestCache.get(m_Mgr).put(ri, respItems[nIndex]);

								}
								break;
							}
						}
					}
					else
					{
						// Builds the same key as on storage. A key with no entry would fail here,
						// so prepareToSend must have marked the item cached only when the key was
						// present.
						RequestItemVo ri = reqItem;
						if (reqItem.isLogicalRequest())
						{
							ri = (RequestItemVo) reqItem.clone();
							ri.setRequestTag(null);
							String affiliatedBackendId = ms.getEffectiveBackend(reqItem);
							String logicalBackendId = ms.getLogicalBackendId(affiliatedBackendId);
							ms.setEffectiveBackend(ri, logicalBackendId);
						}
						ResponseItemVo cachedResp = s_RequestCache.get(m_Mgr).get(ri);
						ResponseItemVo newResp = null;
						// A cached error is given back as this item's error. Otherwise data,
						// operation handle and auth spec are copied into a new item for this
						// request, with elapsed time 0.
						Throwable t = cachedResp.getError();

						if (t != null)
						{
							newResp = new ResponseItemVo(reqItem, t, 0L);
						}
						else
						{
							newResp = new ResponseItemVo(reqItem, cachedResp.getResponseData(), cachedResp.getOperationHandle(), 0L);

							newResp.setAuthSpec(cachedResp.getAuthSpec());
						}

						respItems[nIndex] = newResp;
					}

				}
			}
			
		}
        // Load the currently computed responses onto the response object.
        responseObj.setResponseItems_(respItems);
        
        // Stamps completion with System.nanoTime(), the same clock the other end times here use.
        responseObj.doneWithServer_(System.nanoTime(), m_Request, null);
    }

    /**
     * Completes the handle with a RequestTimedoutException, then calls cancel. That changes
     * m_Status to STATUS_CANCEL_REQ but keeps the stored timeout error, because the second
     * completion is ignored.
     */
    void markAsTimedout()
    {
    	setCompletedStatus(STATUS_TIMEDOUT, System.nanoTime(),  new RequestTimedoutException(m_Request.getRequestId(),m_TimeoutMillisec), null);
    	cancel();
    }
    
    void markAsCancelled()
    {
    	markAsCancelled(false);
    }
    
    /**
     * The exception carries both the caller's hide-dialog choice and the session-popup flag set by
     * the last session timeout.
     */
    void markAsCancelled(boolean hideErrorDialog)
    {
    	RequestCancelledException rex = new RequestCancelledException(m_Request.getRequestId(),hideErrorDialog);
    	rex.setHideSessionTimeOutErrorPopup(this.hideSessionTimeOutErrorPopup);
    	setCompletedStatus(STATUS_CANCELLED, System.nanoTime(), rex,null);
    }

    /**
     * Only the first call has any effect. It stores the outcome, calls the current callback and
     * then any earlier one, and wakes a waiting multi-server parent. Unless a callback marked the
     * handle for resubmission, it then removes the handle from the manager and wakes threads
     * blocked in getResponse. Callback exceptions are only logged.
     */
    private synchronized void setCompletedStatus(byte status, long endTime, Throwable error, ResponsePayloadVo resp)
    {
        if( m_Done) return; // this request was already completed (a multi-part request probably)

        m_ProtocolError     = error;  // may be null
        m_Status            = status;
        m_CompletedTime     = endTime;
        m_Response          = resp;
        m_Done              = true;

        if( m_CallBack != null)
        {
            try
            {
                if(m_ProtocolError != null)
                    m_CallBack.callAborted(m_ProtocolError, m_CallbackContext, m_Request);
                else if( m_Response.error_() != null)
                    m_CallBack.callAborted(m_Response.error_(), m_CallbackContext, m_Request);
                else
                    m_CallBack.callDone(m_Response, m_CallbackContext, m_Request);
            }
            catch( Throwable t)
            {
                RequestResponseMgrBase.LOGGER.log( LogLevel.SEVERE, t.getMessage(), t);
            }
        }

        if( m_Done)
        {
        	//If a callback is set later (either before queueRequest() where RequestHandle is CallBack
        	//or after queueRequest() through setCallBack())
        	if (m_origCallback != null && (!(m_origCallback instanceof RequestHandle)))
        	{
        	   try
	       		{
	              if(m_ProtocolError != null)
	            	  m_origCallback.callAborted(m_ProtocolError, m_origCallbackContext, m_Request);
	              else if( m_Response.error_() != null)
	            	  m_origCallback.callAborted(m_Response.error_(), m_origCallbackContext, m_Request);
	              else
	            	  m_origCallback.callDone(m_Response, m_origCallbackContext, m_Request);
        	    }
        	    catch( Throwable t)
        	    {
        	        RequestResponseMgrBase.LOGGER.log( LogLevel.SEVERE, t.getMessage(), t);             
        	    }
        	}
        	
            // A subset handle gets its multi-server parent as callback context, so this wakes the
            // parent waiting in execute.
            if (m_CallbackContext instanceof  RequestHandle)
            {
                RequestHandle shell = (RequestHandle)m_CallbackContext;
                synchronized (shell.m_MultiServerSync)
                {
                    shell.m_MultiServerSync.notify();
                }
            }
        }

        // When a callback triggered callAborted and a resubmission, the handle stays registered
        // and waiters keep waiting for the retry's outcome.
        if (!isResubmitted())
        {
            // Free this object as it's not needed anymore.
            getReqRespMgrInstance().removeRequest(this);

            // must be last in response thread thread
            notifyAll();
        }
    }

    /**
     * Ignored once the handle is done, so a late status step cannot overwrite a final state.
     */
    synchronized void setStatus(byte status)
    {
    	if (!m_Done)
    		m_Status = status;
    }

    /**
     * Drops the callback before cancelling, so the cancellation does not reach it; an earlier
     * callback saved by setResponseCallback can still be told.
     */
    synchronized void shutdown()
    {
        m_CallBack = null;
        markAsCancelled();
    }
    
    /**
     * Resetting the elapsed ticks gives the retry its full timeout budget.
     */
    void markForResubmission()
    {
    	if (m_Status != STATUS_RESUBMIT)
    		setStatus(STATUS_RESUBMIT);
    	m_TimeoutElapsed = 0L;
    }
    
    boolean isResubmitted()
    {
    	return m_Status == STATUS_RESUBMIT;
    }

    /**
     * Returns true when the handle needs no more ticks: no timeout set, already done, or just
     * expired. Example: with a 1000 ms timeout and 250 ms ticks, the fourth tick leaves 0 ms,
     * times the handle out and returns true.
     */
    boolean onTimerNotify(long tickMillisec)
    {
        if( m_TimeoutMillisec > 0 && !m_Done)
        {
            m_TimeoutElapsed += tickMillisec;

            // still time left
            if( (m_TimeoutMillisec - m_TimeoutElapsed) > 0)
            {
                return false;
            }
            markAsTimedout();
        }

        return true;
    }

	/**
	 * Method name: fini
	 * The RequestResponseMgr is a Singleton that has to clean up its static
	 * maps, lists. Otherwise objects hang around and JVMs require more
	 * gargbage routines to clean it, etc...
	 * 
	 * This has to be called by RequestResponseMgr.fini().
	 */
	static void fini(RequestResponseMgrBase rrm)
	{
		// The default manager's cache is stored under the null key, so the null m_Mgr is used for
		// it too.
		Hashtable<RequestItemVo, ResponseItemVo> rc = s_RequestCache.get(rrm);
		if (rc != null)
		{
			rc.clear();
			s_RequestCache.remove(rrm);
		}
	}
	
    RequestPayloadVo getRequest_()
    {
        return m_Request;
    }
    
    ResponsePayloadVo getResponse_()
    {
        return m_Response;
    }

    /**
     * Throws until the handle is done. It may still return -1 when the attempt failed before the
     * size was measured.
     */
    public int getRequestSize() 
	{
    	if (!m_Done)
    		throw new IllegalStateException("Response not yet received");
		return m_nRequestSize;
	}
	
    public int getResponseSize() 
	{
    	if (!m_Done)
    		throw new IllegalStateException("Response not yet received");
		return m_nResponseSize;
	}
    
    /**
     * Failures are logged, not thrown, so the finally loop in execute goes on to close the
     * remaining attachments.
     */
    private void closeAttachment(AttachmentVo attachment)
    {
    	try
    	{
    		if (attachment != null)
    		{
    			InputStream is = attachment.getInputStream();
    			if (is != null)
    			{
    				is.close();
    			}
    		}
    	}
    	catch(Throwable t)
    	{
    		RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, t.getMessage(), t);
    	}
    }
    
    /**
     * Null entries add nothing; each length is a long, and the caller casts the sum to int.
     */
    private long getUploadAttachmentsSize(List<AttachmentVo> attachments)
    {
        long total = 0;
        
        for(AttachmentVo attachVo : attachments)
        {
            if( attachVo != null)
            {
                total += attachVo.getLength();
            }
        }
        return total;
    }
    
    long getTimeOut(){
    	return this.m_TimeoutMillisec;
    }
    
	/**
	 * Used only for FINEST service logging; lvl is passed on to control the depth.
	 */
	private String getRequestAsString(RequestPayloadVo reqPay, int lvl)
	{
		StringBuffer buf = new StringBuffer("RequestPayload{");

		final String indent = "    ";

		if (reqPay != null)
		{
			buf.append(RequestItemVo.LINE_SEP);
			buf.append(reqPay.toStringImpl_(lvl, indent, true));
			buf.append(RequestItemVo.LINE_SEP);
		} 
		else
		{
            buf.append("<null>");
		}
		buf.append("}");
		return (buf.toString());
	}

	private String getResponseAsString(ResponsePayloadVo respPay, int lvl)
	{
		StringBuffer buf = new StringBuffer("ResponsePayload{");

		final String indent = "    ";

		if (respPay != null)
		{
			buf.append(RequestItemVo.LINE_SEP);
			buf.append(respPay.toStringImpl_(lvl, indent, true));
			buf.append(RequestItemVo.LINE_SEP);
		}
		else
		{
			buf.append("<null>");
		}
		buf.append("}");
		return (buf.toString());
	}
	
	/**
	 * A multi-server parent has no bound connection and gets null.
	 */
	String getServerId()
	{
		if (m_Conn != null)
			return m_Conn.getConnection().getConnectionId();
		// multi-server transaction
		return null;
	}
	
	void setSubsetRequestHandles(RequestHandle[] handles)
	{
		this.m_MultiServerRequestHandles = handles;
	}

	/**
	 * Used when the handle is its own callback. The first item failing with
	 * BackendNotAvailableException sends the request into callAborted for failover; otherwise
	 * nothing happens. The checked Throwable from the getter is wrapped.
	 */
	public void callDone(ResponsePayloadVo response, Object callbackContext, RequestPayloadVo request) 
	{
		try {
			for (ResponseItemVo r : response.getResponseItems())
			{
				Throwable t = r.getError();
				if (t != null && t instanceof BackendNotAvailableException){
					this.callAborted(t, callbackContext, request);
					return;
				}
			}
		} catch (Throwable tt) {
			throw new CoreRuntimeException(tt);
		}
	}

	/**
	 * Acts only on unavailable servers or backends. It asks the helper for the next default
	 * physical backend after the first item's backend. If that differs from the first one tried,
	 * it repoints logical items, copies tags and resubmits. If the helper returns null or the
	 * starting id, the handle ends with BackendNotAvailableException for the logical backend.
	 */
	public void callAborted(Throwable cause, Object callbackContext, RequestPayloadVo request) 
	{
		if (!(cause instanceof ServerNotAvailableException) && !(cause instanceof BackendNotAvailableException))
		{
			return;
		}
		RequestResponseMgrBase.MultiServerHelper ms = m_Mgr == null ? RequestResponseMgr.getMultiServerHelper() :  ((DynamicRequestResponseMgr)m_Mgr).getMultiServerHelper() ;
		String unavailableBackendId = ms.getEffectiveBackend(request.getRequestGroups()[0].getRequestItems()[0]);
		// The first unavailable backend is remembered across retries, so the helper always knows
		// where the chain started.
		if (m_startingDefaultPhysicalBackendId == null)
		{
			m_startingDefaultPhysicalBackendId = unavailableBackendId;
		}
		
		final String nextBackendId = ms.setNextDefaultPhysicalBackendId(m_startingDefaultPhysicalBackendId, unavailableBackendId);
		
		// found a valid fall over backend id to connect phys id
		if (nextBackendId != null && !nextBackendId.equals(m_startingDefaultPhysicalBackendId))
		{
			// m_Done is still true here, so setStatus leaves m_Status unchanged; clearing m_Done
			// then lets the resubmitted run complete again.
			setStatus(STATUS_IN_PROGRESS);
			m_Done = false;
			// replace the original id within the logical request so it can be resubmitted on the new fallover backend
			for (RequestGroupVo g : request.getRequestGroups()){
				for (RequestItemVo i : g.getRequestItems()){
					if (i.isLogicalRequest()){
						ms.setEffectiveBackend(i, nextBackendId);
					}
				}
			}
			//if we get the backend not available exception, then we have responses in the response item
			//copy the request tags to the corresponding request item
			if (cause instanceof BackendNotAvailableException)
			{
				// with no response payload there are no tags to copy
				ResponseItemVo[] arrRespItems = new ResponseItemVo[0];
				try
				{
					arrRespItems = this.m_Response.getResponseItems();
				}
				catch (Throwable e) {}
				for (ResponseItemVo r : arrRespItems)
				{
					if (r.getRequestTag()!= null)
					{
						for (RequestGroupVo g : request.getRequestGroups())
						{
							for (RequestItemVo i : g.getRequestItems())
							{
								if (i.getRequestId().equals(r.getRequestId()))
									i.setRequestTag(r.getRequestTag());
							}
						}
					}
					
				}
			
				
			}
			// Rebinds the connection to the server that hosts the next backend, using the
			// manager's server-id map.
			m_Conn = this.getReqRespMgrInstance().m_mapSrvIdToSrvConn.get(ms.getServerId(nextBackendId));
			this.markForResubmission();
			this.getReqRespMgrInstance().resubmitRequest(this);
			return;
		}
		// Giving up marks the handle done here; m_ProtocolError is cleared so the error is
		// reported per item.
		m_Done = true;
		m_ProtocolError = null;
		RuntimeException error = new BackendNotAvailableException(ms.getLogicalBackendId(unavailableBackendId));
		if (this.m_Response == null)
		{
			// With no payload, every item gets the backend error. Its tag moves from the request
			// item to the response item.
			List<ResponseItemVo> respItemList = new ArrayList<ResponseItemVo>();
			for (RequestGroupVo g : request.getRequestGroups())
			{
				for (RequestItemVo i : g.getRequestItems())
				{
					ResponseItemVo r = new ResponseItemVo(i, error, 0L);
					//had to set the tag in case of mix of resource not available and success responses
					r.setRequestTag(i.getRequestTag());
					i.setRequestTag(null);
					respItemList.add(r);
				}
			}
			ResponseItemVo[] respItems = respItemList.toArray(new ResponseItemVo[respItemList.size()]);
			this.m_Response = new ResponsePayloadVo(respItems);
		}
		else
		{
			// With a payload, only items that failed as backend-not-available get the error naming
			// the logical backend; successful items keep their data.
			try 
			{
				for (ResponseItemVo respItem : this.m_Response.getResponseItems())
				{
					if (respItem.getError() instanceof BackendNotAvailableException)
						respItem.setError(error, null, null);
				}
			}
			catch (Throwable e) {}
		}
	}
}
