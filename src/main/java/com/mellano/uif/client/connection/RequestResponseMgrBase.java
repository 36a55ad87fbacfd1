/*
 * Queues client requests to one or more server connections and runs them on a pool of daemon
 * worker threads, with a timer thread that ticks timed requests about once a second. Callers
 * submit through sendRequestImpl, and workers pull through getRequest and execute each handle.
 * Login, logout and ticket logout run directly on the calling thread through executeLoginRequest
 * or RequestHandle.execute. A single status value, guarded by the request-queue lock, moves
 * between started, paused, stopped and shutdown, and decides whether new requests are queued,
 * deferred or rejected. A session timeout pauses processing and parks queued work in the deferred
 * queue until a login resubmits it or it is cancelled. initializeImpl must run before requests are
 * sent, and shutdownImpl stops the threads and closes the connections.
 */
package com.mellano.uif.client.connection;

import mellano.core.CoreRuntimeException;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;

import com.mellano.uif.common.AuthenticatedSessionRequiredException;
import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.NotYetInitializedException;
import com.mellano.uif.common.PasswordChangeException;
import com.mellano.uif.common.PasswordExpiredException;
import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.RequestGroupVo;
import com.mellano.uif.common.datatype.RequestItemVo;
import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.TransportMode;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;

/**
 * RequestResponseMgrBase.java - provides base functionality 
 * for implementing protocol specific apis 
 */
public abstract class RequestResponseMgrBase 
{
	
	/**
	 * Shared by all managers; builds the Xdo containers for login requests.
	 */
	protected static XdoFactory s_XdoFactory = new ClientXdoFactory();
	protected TimerThread m_TimerThread;
	/**
	 * One worker for each unit of the largest maxConnections among the configured connections,
	 * filled by initializeImpl.
	 */
	protected ArrayList<ReqThread> m_ThreadArr;
	protected ThreadGroup m_ReqThreadGroup;
	/**
	 * Requests waiting for a worker. Its monitor also guards m_DeferredQueue and
	 * m_nReqProcessingStatus, and idle workers wait on it.
	 */
	protected ArrayList<RequestHandle> m_RequestQueue;
	/**
	 * Holds requests deferred while paused, and also each request a worker has taken and not yet
	 * finished. removeRequest drops a handle on completion, so pause and shutdown can still reach
	 * running work.
	 */
	protected ArrayList<RequestHandle> m_DeferredQueue;
	/**
	 * Handles with a positive timeout, ticked by TimerThread. It has its own monitor; wherever
	 * both locks are held, the request-queue lock is taken first.
	 */
	protected ArrayList<RequestHandle> m_TimerQueue;	

	/**
	 * Leaves queues and threads unset; initializeImpl must run before any request method touches
	 * them.
	 */
	public RequestResponseMgrBase()
	{
		m_ReqThreadGroup = null;
		m_RequestQueue = null;
		m_ThreadArr = null;
	}

	/**
	 * Returns this so the check can be chained; throws while m_bInitialized is false, which
	 * shutdownImpl sets again at its end.
	 */
	RequestResponseMgrBase checkInitialized()
	{
		if ( !m_bInitialized )
			throw new NotYetInitializedException(RequestResponseMgrBase.class);
		return this;
	}

	protected UifServerConnection[] m_UifSrvrConnections; 
	/**
	 * Server ID to connection. initializeImpl rejects duplicate IDs, and getConnection falls back
	 * to scanning the array when an ID is missing here.
	 */
	protected Map<String, UifServerConnection> m_mapSrvIdToSrvConn = 
		new HashMap<String, UifServerConnection>();
	protected boolean m_bInitialized = false;

	/**
	 * True when initializeImpl got more than one connection; handles then carry their own
	 * connection and MultiServerHelper routes requests by backend.
	 */
	protected boolean m_bMultiServer = false;
	
	protected MultiServerHelper m_MultiServerHelper;

	// Request Processing can be in one of the following
	// four states.
	//
	// 1> STARTED: Request Processing is going on normally
	// 2> PAUSED : Request Processing is paused, all new
	//		requests are queued in the deferred queue
	//		instead of request queue
	// 3> STOPPED: Request Processing is stopped, all new 
	//		requests are being rejected
	// 4> SHUTDOWN: Request Processing is shutting down
	//      only existing request can be completed
	//    request queue and deferred queue are being cleared,
	//    worker & timer threads are being stopped, no new 
	//       request processed
	protected int m_nReqProcessingStatus = PROCESSING_STOPPED; 

	/**
	 * Ticket of the current session; null means no session, and onSessionTimedOut reads that as
	 * the cue to cancel deferred requests.
	 */
	protected String m_strTicket; 
	/**
	 * Login data from the server's LoginMap, or the credentials that were sent when the server
	 * returns none.
	 */
	protected Map m_loginMap = new HashMap();
	protected String m_strUserName = ""; 

	protected SessionListener m_SessionListener;
	
	protected AttachmentDownloadListener m_AttachmentListener;
	
	protected IdleTimeoutMgr m_IdleTimeoutMgr = null;
	
	protected SecurityListener m_SecurityListener;
	/**
	 * When set, takes precedence over the instance listener in acceptHttpServerCertificate.
	 */
	protected static SecurityListener s_SecurityListener;
	
	/**
	 * Protocol codes matched against ConnectionVo.getProtocol in initializeImpl to pick the
	 * connection class.
	 */
	public static final int INPROC = 100;
	public static final int RMI = 101;
	public static final int HTTP = 102;	
	
	public static final Logger SVC_LOGGER = Logger.getLogger(
			"com.mellano.uif.client.SvcRequestResponse");

	static final Logger LOGGER = Logger.getLogger(
			"com.mellano.uif.client.connection");
	
	/**
	 * Worker loop: takes the next handle from the manager and executes it, until exitThread has
	 * been called and the current getRequest returns.
	 */
	static class ReqThread extends Thread 
	{
		private UifServerConnection m_Conn;
		private RequestResponseMgrBase m_Mgr;
		private volatile boolean m_bExit;

		ReqThread(ThreadGroup group, String name, 
				UifServerConnection conn, RequestResponseMgrBase mgr)
		{
			super(group, name);
			m_Conn = conn;
			m_Mgr = mgr;
			m_bExit = false;
			setDaemon(true);
		}

		public void run()
		{
			do
			{
				RequestHandle rh = null;
				try
				{
					rh = m_Mgr.getRequest();

					// In single-server mode every worker runs on the connection given at
					// construction; in multi-server mode the no-argument execute leaves the
					// connection choice to the handle.
					if ( rh != null )
						if ( !m_Mgr.m_bMultiServer )
							rh.execute(m_Conn);
						else
							rh.execute();
				}
				catch(Throwable t)
				{
					// Any failure is logged and the loop goes on, so one failing request does not
					// end the worker.
					LOGGER.log(LogLevel.SEVERE,t.getMessage(),t);
				}
			} while ( !m_bExit );

			LOGGER.log(LogLevel.FINEST, getName() + " is shutting down..."); 

			m_Mgr = null;
		}

		void exitThread()
		{
			m_bExit = true;
		}
	} 

	/**
	 * Returns null at once after shutdown, and otherwise blocks on the queue's monitor while the
	 * queue is empty.
	 */
	RequestHandle getRequest()
	{
		RequestHandle rh = null;
		synchronized (m_RequestQueue)
		{
			if ( isRequestProcessingShutdown() )
				return rh;

			if ( m_RequestQueue.isEmpty() )
			{
				try
				{
					// A wake-up does not guarantee work: shutdown's notifyAll or another worker
					// taking the item leaves the queue empty, so null is returned and ReqThread
					// simply loops.
					m_RequestQueue.wait();
				}
				catch(InterruptedException ie)
				{
					LOGGER.log(LogLevel.SEVERE, ie.getMessage(),ie);
				}
			}

			if ( !m_RequestQueue.isEmpty() )
				rh = m_RequestQueue.remove(0);

			// The taken handle is tracked in the deferred queue while it runs, so
			// pauseRequestProcessing and clearAllRequests can still find it.
			if ( rh != null )
				m_DeferredQueue.add(rh);

			return rh;
		}
	}

	/**
	 * While the timer queue has entries, calls OnTimerNotify with 1000 ms about once a second; it
	 * waits on the queue's monitor while the queue is empty.
	 */
	static class TimerThread extends Thread 
	{
		private RequestResponseMgrBase m_Mgr;
		private volatile boolean m_bExit;

		TimerThread(RequestResponseMgrBase mgr)
		{
			super("RequestResponseTimerThread");
			m_Mgr = mgr;
			m_bExit = false;
			setDaemon(true);
		}

		public void run()
		{
			while ( true )
			{
				try
				{
					synchronized(m_Mgr.m_TimerQueue)
					{

						// The exit flag is read only here under the lock, so exitThread followed
						// by a notify on the timer queue ends the thread on its next pass.
						if ( m_bExit )
							break;

						if ( m_Mgr.m_TimerQueue.isEmpty() )
							m_Mgr.m_TimerQueue.wait();
					} 
					
					// The sleep is outside the lock so submissions can add entries meanwhile;
					// ticks are therefore at least one second apart, plus the time OnTimerNotify
					// takes.
					Thread.sleep(1000);
				}
				catch(InterruptedException ie)
				{
					LOGGER.log(LogLevel.WARNING, getName() + " interrupted...", ie);
					// An interrupt ends the thread at once, without the shutdown log line.
					return;
				}catch(Throwable t){}

				m_Mgr.OnTimerNotify(1000);  
			}

			LOGGER.log(LogLevel.FINEST, getName() + " is shutting down..."); 

			m_Mgr = null;
		}

		void exitThread()
		{
			m_bExit = true;
		}
	} 



	/**
	 * Gives each timed handle not marked as resubmitted one tick; a handle whose onTimerNotify
	 * returns true leaves the queue.
	 */
	synchronized void OnTimerNotify(long tickMilliSec)
	{
		synchronized(m_TimerQueue)
		{
			for( int i=0; i<m_TimerQueue.size(); i++)
			{
				RequestHandle rh = m_TimerQueue.get(i);


				if ( rh.isResubmitted() )
					continue;

				boolean bDone = rh.onTimerNotify(tickMilliSec);

				if ( bDone )
				{
					m_TimerQueue.remove(i);
					// Keeps the index on the element that slid into this slot: with [a,b,c] and b
					// done at i=1, i goes back to 0 and the loop visits c at 1; without it c would
					// be skipped.
					i--;
				}
			}
		}
	}

	/**
	 * Builds one connection object per ConnectionVo, checks IDs, sets up routing or connects, then
	 * creates the queues and starts the workers.
	 */
	protected void initializeImpl( ConnectionVo[] connections,
			Map<String, List<String>> mapLogicalBackend2PhysicalBackends) 
			throws Throwable
	{
		m_bMultiServer = connections.length > 1;
		Map<String, String> mapBackendIdToServerId = new HashMap<String, String>();

		m_UifSrvrConnections = new UifServerConnection[connections.length];
		// Worker count is the largest maxConnections: connections allowing 2 and 5 give 5 workers,
		// all built with connection 0, which only single-server mode uses.
		int maxConnections = 0;
		for (int i = 0; i < connections.length; i++) {
			ConnectionVo conn = connections[i];
			maxConnections = Math.max(maxConnections, 
					conn.getMaxConnections());

			String serverId  = conn.getConnectionId();
			int protocol  = conn.getProtocol();

			if ( protocol == HTTP  ) 
				m_UifSrvrConnections[i] = 
					new HttpServerConnection(conn, this);
			else if ( protocol == RMI  ) 
				m_UifSrvrConnections[i] = 
					new RmiServerConnection(conn, this);
			else if ( protocol == INPROC ) 
				m_UifSrvrConnections[i] =
					new InprocServerConnection(conn, this);

			//we do not allow duplicate connections
			if ( m_mapSrvIdToSrvConn.containsKey( serverId ) )
			{
				// Undoes the registrations made so far so a failed initialize leaves no partial ID
				// map.
				m_mapSrvIdToSrvConn.clear();
				m_UifSrvrConnections = null;
				throw new IllegalArgumentException(
						"Connection IDs must be unique: " + 
						serverId);
			}


			if ( m_bMultiServer )
			{
				// Multi-server mode also needs a non-null ID, because backend routing maps backend
				// IDs to these server IDs.
				if ( serverId == null || 
						m_mapSrvIdToSrvConn.containsKey(serverId) )
				{
					m_mapSrvIdToSrvConn.clear();
					m_UifSrvrConnections = null;
					throw new IllegalArgumentException(
							"Connection IDs must be unique: " + 
							serverId);
				}

				List<String> backendIds = conn.getBackendIds();
				for( String backendId: backendIds )
				{
					// Backend IDs must be non-null and unique across all connections; backend "x"
					// listed on servers s1 and s2 throws when s2 is reached.
					if ( backendId != null && 
							!mapBackendIdToServerId.containsKey(backendId) )
						mapBackendIdToServerId.put(backendId, serverId);
					else
					{
						throw new IllegalArgumentException(
								"Backend IDs must be unique: " + 
								backendId);
					}
				}
			}

			m_mapSrvIdToSrvConn.put(serverId, m_UifSrvrConnections[i]);
		}

		// Single-server mode connects at once; multi-server connections are not connected here,
		// and the helper receives the collected backend-to-server map.
		if ( !m_bMultiServer )
			m_UifSrvrConnections[0].connect();
		else
			m_MultiServerHelper = new MultiServerHelper(
					mapLogicalBackend2PhysicalBackends, 
					mapBackendIdToServerId);

		m_RequestQueue = new ArrayList<RequestHandle>();
		m_DeferredQueue = new ArrayList<RequestHandle>();
		m_TimerQueue = new ArrayList<RequestHandle>();
		m_ThreadArr = new ArrayList<ReqThread>();
		m_ReqThreadGroup = new ThreadGroup("RequestThreadGroup");
		m_ReqThreadGroup.setDaemon(true);

		// Threads are started only after all of them exist.
		for( int i=0; i < maxConnections; i++)
			m_ThreadArr.add(new ReqThread(m_ReqThreadGroup, 
					"ReqThread_T" + (i+1), m_UifSrvrConnections[0], this));

		// start all threads
		for( int i=0; i < maxConnections; i++)
		{
			m_ThreadArr.get(i).start();
		}
	}

	protected abstract void clearClientCache();
	
	/**
	 * Order matters: reject new requests and shut down queued ones first, optionally log out, stop
	 * the idle timer, then wake and end the threads, and close connections last.
	 */
	protected synchronized void shutdownImpl(boolean logout) throws Throwable
	{
		shutdownRequestProcessing();

		// logoutImpl starts processing again when it ends, so it is shut down once more after it
		if ( logout )
		{
			logoutImpl();
			shutdownRequestProcessing();
		}

		// the idle-timeout thread must not outlive the manager
		if ( m_IdleTimeoutMgr != null && m_IdleTimeoutMgr.timeoutSvc != null )
			m_IdleTimeoutMgr.timeoutSvc.shutdownNow();
		m_IdleTimeoutMgr = null;

		int i = 0;
		// Exit flags are set before the wake-up, so a worker woken in getRequest sees shutdown,
		// returns null and leaves its loop.
		for( i=0; i<m_ThreadArr.size(); i++)
			m_ThreadArr.get(i).exitThread();

		//to wake them up
		synchronized(m_RequestQueue)
		{
			try {
				// notifyAll, because every idle worker waits on this monitor.
				m_RequestQueue.notifyAll();
			}
			catch(final Throwable e){
				LOGGER.log(LogLevel.SEVERE, e.getMessage(), e);
			}
		}

		// Null when no timed request was ever sent.
		if ( m_TimerThread != null )
			m_TimerThread.exitThread();

		// wake up the timer thread in case it is waiting
		// on the timer queue

		synchronized(m_TimerQueue)
		{
			try
			{
				m_TimerQueue.notify();
			}catch(final Throwable e){
				LOGGER.log(LogLevel.WARNING, e.getMessage(), e);
			}
		}

		// Connections close after the threads were told to exit; queued work was already shut down
		// by shutdownRequestProcessing.
		if ( m_UifSrvrConnections != null )
		{
			for(i=0; i < m_UifSrvrConnections.length; i++)
				m_UifSrvrConnections[i].close();
		}

		clearClientCache();

		// From here on checkInitialized throws and callers must initialize again.
		m_bInitialized = false;
	}
	
	/**
	 * Wraps the payload in a handle, splits it per server in multi-server mode, then queues,
	 * defers or rejects it by the processing status.
	 */
	protected RequestHandle sendRequestImpl(
			RequestPayloadVo request, ResponseCallBack callback,
			Object callbackContext, long maxTimeoutMillisec)
	{
		// A payload without items is rejected before any handle or queue entry exists.
		if ( request.getReqItemCount_() == 0 )
			throw new CoreRuntimeException(
					LStr.make("UIF_NO_REQUEST_ITEM_TO_PROCESS"));

		RequestHandle rh = null;
		if ( !m_bMultiServer )
			rh = new RequestHandle( request, callback, 
					callbackContext, maxTimeoutMillisec, this);
		else
		{
			String[] servers = request.getRequestedServers();
			// The handle uses the first requested server's connection, or getConnection's fallback
			// when the list is empty or the ID unknown.
			String serverId = servers.length > 0 ? servers[0]:null;
			UifServerConnection sc = getConnection(serverId, false);
			rh = new RequestHandle( request, callback, 
					callbackContext, maxTimeoutMillisec, sc, this);
			
			// Each server gets its subset sent recursively as a child handle with no callback and
			// the parent as callbackContext; children are queued before the parent. Servers
			// [s1,s2] queue two children, then the parent.
			if ( request.spansMultipleServers() )
			{
				RequestHandle[] handles = new RequestHandle[servers.length];
				int i = 0;
				for (String sid : servers)
				{
					RequestPayloadVo subreq = request.cloneSubset(sid);
					handles[i++] = sendRequestImpl(subreq, null, rh, 
						maxTimeoutMillisec);
				}
				rh.setSubsetRequestHandles(handles);
			}
			else
			if ( request.hasOnlyLogicalRequests() ) 
			{
				// The handle becomes its own callback, passing the context on only when it is a
				// parent handle, which is the case for a child of a split request.
				rh.setResponseCallback(rh, 
						callbackContext instanceof RequestHandle? 
								callbackContext:null);
			}
		}

		synchronized (m_RequestQueue)
		{
			// if request processing is shutdown or stopped
			// then we cannot accept any request
			if ( isRequestProcessingStoppedOrShutdown() )
			{
				// Stopped means no session yet, so AuthenticatedSessionRequiredException; shutdown
				// gives NotYetInitializedException.
				if ( isRequestProcessingStopped() )
					throw new AuthenticatedSessionRequiredException();
				else
					throw new NotYetInitializedException(this.getClass());					
			}

			// if request processing is paused
			// all newly incoming requests are queued in
			// deferred queue for later processing.
			if ( !isRequestProcessingPaused() )
			{
				// insert the request into the queue
				// of the next service request to be 
				// processed
				m_RequestQueue.add(rh);

				// notify wakes one waiting worker, matching the one new item.
				m_RequestQueue.notify();

				// The timer thread is created on the first timed request; deferred requests get
				// timer entries later, in processPendingRequests.
				if ( maxTimeoutMillisec > 0 )
				{
					synchronized(m_TimerQueue)
					{
						if ( m_TimerThread == null )
						{
							m_TimerThread =  new TimerThread(this);
							m_TimerThread.start();
						}

						m_TimerQueue.add(rh); 
						m_TimerQueue.notify();
					}
				}
			}
			else	
				m_DeferredQueue.add(rh);
		}

		return rh;
	}

	// called by the thread on whose socket/http-channel the
	// session timed-out
	void onSessionTimedOut(RequestHandle handle, String serverId)
	{
		LOGGER.log(LogLevel.DEBUG, "Session timed out on the Server");

		// Only the first report pauses processing; later reports find it paused and skip the
		// listener, so it runs once per timeout. Reports from resubmitted handles, or after stop
		// or shutdown, are ignored.
		boolean isPaused = true;		
		synchronized(this)
		{
			synchronized(m_RequestQueue)
			{
				// if RP has already moved into shutdown 
				// or stopped state then we do not 
				// want to process session timeout event
				if ( isRequestProcessingStoppedOrShutdown() )
					return ;

				if ( handle.isResubmitted() )
					return;

				isPaused = isRequestProcessingPaused();
				
				if ( !isPaused )
				{
					pauseRequestProcessing();

					// Single-server mode clears the ticket, so the cancellation below runs unless
					// the listener logs in again; multi-server mode keeps the ticket.
					if ( !m_bMultiServer )
						setTicket(null);
				}
			}
		}

		if ( !isPaused )
		{
			// The listener runs after both locks are released, so it may call the synchronized
			// login methods, which set a new ticket and restart processing.
			SessionListener listener = m_SessionListener;
			try
			{
				if ( listener != null )
				{
					LOGGER.log(LogLevel.DEBUG, "Invoking the session timeout listener");
					listener.timedOut(new SessionEvent(
						serverId, m_strUserName, this));
				}
				else
					LOGGER.log(LogLevel.SEVERE, "No session timeout listener installed");
			}catch(final Throwable t){
				LOGGER.log(LogLevel.SEVERE, "Exception in Listener.timedOut", t);
			}	

			// if no new ticket was obtained or no listener is
			// installed, cancel all deferred requests
			if ( m_strTicket == null || listener == null )
			{
				// copied under the queue lock; each cancel takes that lock again to remove itself
				ArrayList<RequestHandle> deferred;
				synchronized(m_RequestQueue)
				{
					deferred = new ArrayList<RequestHandle>(m_DeferredQueue);
				}
				for( int i = deferred.size() - 1; i >= 0; i--)
					deferred.get(i).cancel();
			}

			// Still paused means no login restarted processing; processPendingRequests then
			// resumes and resubmits whatever cancel left behind. If the listener logged in,
			// loginImpl already set a ticket and started processing, so both blocks are skipped.
			if ( isRequestProcessingPaused() )
				processPendingRequests();
		}
	}

	String getUserName()
	{
		return m_strUserName;
	}

	/**
	 * Does nothing when already paused. Moves queued requests to the deferred queue and drops
	 * every timer entry, so timeouts stop counting until resubmission adds them back; the thread
	 * runs at maximum priority during the move.
	 */
	void pauseRequestProcessing()
	{
		synchronized(m_RequestQueue)
		{
			if ( !isRequestProcessingPaused() )
			{
				m_nReqProcessingStatus = PROCESSING_PAUSED;

				LOGGER.log(LogLevel.DEBUG, "Request Processing is being paused...");

				int priority = Thread.currentThread().getPriority();
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

				m_DeferredQueue.addAll(m_RequestQueue);
				m_RequestQueue.clear();

				synchronized(m_TimerQueue)
				{
					m_TimerQueue.clear();
				}


				LOGGER.log(LogLevel.DEBUG, "Request Processing is paused...");

				Thread.currentThread().setPriority(priority);
			}
		}
	}

	/**
	 * Sets the started state without resubmitting deferred requests; logoutImpl uses it to accept
	 * requests again.
	 */
	protected void startRequestProcessing()
	{
		synchronized(m_RequestQueue)
		{
			LOGGER.log(LogLevel.DEBUG, "Request Processing is being started...");
			m_nReqProcessingStatus = PROCESSING_STARTED;
			LOGGER.log(LogLevel.DEBUG, "Request Processing is started...");
		}
	}

	/**
	 * Does nothing while started. From paused or stopped, marks each deferred handle for
	 * resubmission and requeues it, gives those with a timeout back to the timer, wakes all
	 * workers and sets started. Deferred [a timeout 0, b timeout 5000] requeues both, times only
	 * b.
	 */
	void processPendingRequests()
	{
		synchronized(m_RequestQueue)
		{
			LOGGER.log(LogLevel.DEBUG, "Processing pending requests...");

			if ( !isRequestProcessingStarted() )
			{
				ArrayList<RequestHandle> tq = new ArrayList<RequestHandle>();
				RequestHandle rh = null;
				int count = m_DeferredQueue.size();
				for( int i = 0; i < count; i++)
				{
					rh = m_DeferredQueue.get(i);
					rh.markForResubmission();
					m_RequestQueue.add(rh);
					if ( rh.getTimeOut() > 0 )
						tq.add(rh);
				}

				m_DeferredQueue.clear();

				synchronized(m_TimerQueue)
				{
					if ( tq.size() > 0 )
					{
						m_TimerQueue.addAll(tq);
						m_TimerQueue.notify();
					}
				}

				if ( count > 0 )
					m_RequestQueue.notifyAll();

				m_nReqProcessingStatus = PROCESSING_STARTED;
			}
		}
	}

	/**
	 * After this, new requests throw AuthenticatedSessionRequiredException until a login or logout
	 * sets the started state.
	 */
	private void stopRequestProcessing()
	{
		LOGGER.log(LogLevel.DEBUG, "Request Processing is being stopped...");
		clearAllRequests(PROCESSING_STOPPED);
		LOGGER.log(LogLevel.DEBUG, "Request Processing is stopped...");
	}

	private void shutdownRequestProcessing()
	{
		LOGGER.log(LogLevel.DEBUG, "Request Processing is being shutdown...");
		clearAllRequests(PROCESSING_SHUTDOWN);			
		LOGGER.log(LogLevel.DEBUG, "Request Processing is shutdown...");
	}

	private void clearAllRequests(int status)
	{
		ArrayList<RequestHandle> handles = new ArrayList<RequestHandle>();
		synchronized(m_RequestQueue)
		{
			// The status changes under the lock before the queues are drained, so no new request
			// gets in while they are emptied.
			m_nReqProcessingStatus = status;
			handles.addAll(m_RequestQueue);
			handles.addAll(m_DeferredQueue);
			m_RequestQueue.clear();
			m_DeferredQueue.clear();			
		}

		// Outside the queue lock: a completing handle holds its own lock while it takes the
		// queue's to remove itself.
		for( int i = 0; i < handles.size(); i++ )
		{
			try{
				// A failing shutdown is ignored so the remaining handles are still shut down.
				handles.get(i).shutdown();
			}catch (final Throwable e){}
		}

		synchronized(m_TimerQueue)
		{
			m_TimerQueue.clear();
		}
	}

	/**
	 * The numeric order matters: isRequestProcessingStoppedOrShutdown tests >= PROCESSING_STOPPED,
	 * so stopped and shutdown must remain the two highest values.
	 */
	final private static int PROCESSING_STARTED = 1;
	final private static int PROCESSING_PAUSED  = 2;
	final private static int PROCESSING_STOPPED  = 3;
	final private static int PROCESSING_SHUTDOWN  = 4;

	boolean isRequestProcessingStarted()
	{
		return m_nReqProcessingStatus == PROCESSING_STARTED;
	}

	boolean isRequestProcessingPaused()
	{
		return m_nReqProcessingStatus == PROCESSING_PAUSED;
	}

	boolean isRequestProcessingStopped()
	{
		return m_nReqProcessingStatus == PROCESSING_STOPPED;
	}

	boolean isRequestProcessingShutdown()
	{
		return m_nReqProcessingStatus == PROCESSING_SHUTDOWN;
	}

	boolean isRequestProcessingStoppedOrShutdown()
	{
		return m_nReqProcessingStatus >= PROCESSING_STOPPED;
	}

	/**
	 * Login, logout and ticket-logout payloads pass in every state but shutdown, so they can run
	 * while stopped or paused; any other request runs only while started and not marked as
	 * resubmitted.
	 */
	boolean canRequestBeProcessed(RequestHandle rh)
	{
		// if request processing is shutdown then no 
		// request can be executed
		if ( isRequestProcessingShutdown() )
			return false;

		
		// UIF requests are allowed 
		RequestPayloadVo request = rh.getRequest_();
		if ( request.isLoginRequest_() ||
			 request.isLogoutRequest_() ||
			 request.isLogoutTktRequest_()		)
			return true;

		// re-submitted requests are not processed
		if ( rh.isResubmitted() )
			return false;		

		// if processing is stopped and the request is
		// not a login request then it cannot be processed  
		if ( isRequestProcessingStopped() )
			return false;		
		else if ( isRequestProcessingPaused() )
			return false;

		return true;
	}

	boolean canResponseBeProcessed(RequestHandle rh)
	{
		return canRequestBeProcessed(rh);
	}

	//called when request belonging to service is finished
	void removeRequest(RequestHandle rh)
	{
		// Removes from both queues, because a finished handle may still sit in either.
		if ( rh != null )
		{
			synchronized(m_RequestQueue)
			{
				m_DeferredQueue.remove(rh);
				m_RequestQueue.remove(rh);
			}
		}
	}

	/**
	 * Moves the handle from the deferred queue to the end of the request queue.
	 */
	void resubmitRequest(RequestHandle rh)
	{
		if ( rh != null )
		{
			synchronized(m_RequestQueue)
			{
				m_DeferredQueue.remove(rh);
				m_RequestQueue.add(rh);
			}
		}
	}

	protected void setTicket(String tkt)
	{
		m_strTicket = tkt;
	}
	
	protected void setLoginMap(Map loginMap)
	{
		m_loginMap = loginMap;
	}

	/**
	 * Returns the connection for a known ID, otherwise the first connection in the array (with
	 * bAuthenticate, the first whose ConnectionVo can authenticate), or null if none qualifies. An
	 * unknown ID "s9" with bAuthenticate picks the first authenticating connection.
	 */
	protected UifServerConnection getConnection(String serverId, boolean bAuthenticate)
	{

		UifServerConnection srvConn = null;
		if ( serverId != null )
			srvConn = m_mapSrvIdToSrvConn.get(serverId);

		if ( srvConn != null )
			return srvConn;

		for( UifServerConnection sc: m_UifSrvrConnections)
		{
			ConnectionVo conn = sc.getConnection();
			if ( bAuthenticate && !conn.canAuthenticate() )
				continue;

			srvConn = sc;
			break;
		}

		return srvConn;
	}

	/**
	 * Sends uif.Login synchronously, stores the returned ticket and login map, arms the idle
	 * timeout and restarts processing; the user name is recorded last.
	 */
	protected synchronized void loginImpl(
			String userName, char[] password, char[] newPassword,
			Map<String, Object> otherData, String serverId)
		throws AuthenticationFailedException, PasswordExpiredException,
			PasswordChangeException, Throwable
	{
		// Cleared first so a failed login leaves no ticket behind.
		setTicket(null);

		if ( userName.length() == 0 )
			throw new IllegalArgumentException("Username is empty");

		HashMap<String, Object> cred = new HashMap<String, Object>();
		if ( otherData != null )
			cred.putAll(otherData);

		// The credentials carry the disabled-backend list to the server and also serve as the
		// login map when the server returns none.
		addDisabledBEInfo(serverId, cred);
		UifServerConnection sc = getConnection(serverId, true);

		ConnectionVo conn = sc.getConnection();
		Xdo xdo = s_XdoFactory.createXdo("");
		xdo.setValue("LoginName", userName);
		xdo.setValue("Password", password != null ? 
				new String(password):null);
		xdo.setValue("HostName", conn.getClientId());
		xdo.setValue("NewPassword", newPassword != null ? 
				new String(newPassword):null);
		xdo.setValue("OtherData", cred);

		Xdo respData = executeLoginRequest(sc, "uif.Login", xdo);

		// The ticket is kept both for the manager and on the connection, which logoutImpl checks
		// per connection.
		String ticket = (String)respData.getValue_("$Return");
		setTicket(ticket);
		conn.setTicket(ticket);

		Map loginMap = (Map)respData.getValue_("LoginMap");
		if ( loginMap != null )
			setLoginMap(loginMap);
		else
			setLoginMap(cred);

		if ( conn.getConnectionTimeout() > 0 )
			updateTimeout(conn.getConnectionId(), conn.getConnectionTimeout());

		// A different user after a timeout pause gets no replay of the old user's work: deferred
		// requests are shut down, then processPendingRequests just sets started. Pause for "a",
		// login as "b" drops them.
		if ( isRequestProcessingPaused() && 
				m_strUserName != null && 
				!userName.equals(m_strUserName) )
			stopRequestProcessing();

		processPendingRequests();

		// Set only after success; a failure leaves the previous name.
		m_strUserName = userName;		
	}
	
	/**
	 * Logs in with an existing ticket through uif.LoginUsingTicket on any connection, not only
	 * authenticating ones; the user name is taken from the server's reply.
	 */
	protected synchronized void loginUsingTicketImpl(
			String userName, String tkt, Map<String, Object> otherData,
			String serverId, boolean bShared) 
		throws AuthenticationFailedException, Throwable 
	{
		if ( tkt == null || tkt.length() == 0 )
			throw new IllegalArgumentException("Ticket is empty");

		if ( userName == null || userName.length() == 0 )
			throw new IllegalArgumentException("Username is empty");

		HashMap<String, Object> cred = new HashMap<String, Object>();
		if ( otherData != null )
			cred.putAll(otherData);

		addDisabledBEInfo(serverId, cred);

		UifServerConnection sc = getConnection(serverId, false);
		ConnectionVo conn = sc.getConnection();
		Xdo xdo = s_XdoFactory.createXdo("");
		xdo.setValue("LoginName", userName);
		xdo.setValue("Ticket", tkt);
		xdo.setValue("Impersonate", Boolean.TRUE);
		xdo.setValue("Shared", bShared);
		xdo.setValue("HostName", conn.getClientId());
		xdo.setValue("OtherData", cred);

		try
		{
			Xdo respData = executeLoginRequest(sc, "uif.LoginUsingTicket", xdo);
			Map map = (Map)respData.toObject(null);
			String ticket = (String)map.get("NewTicket");
			setTicket(ticket);
			conn.setTicket(ticket);

			String uname = (String)map.get("LoginName");

			Map loginMap = (Map)map.get("LoginMap");
			if ( loginMap != null )
				setLoginMap(loginMap);
			else
				setLoginMap(cred);

			if ( conn.getConnectionTimeout() > 0 )
				updateTimeout(conn.getConnectionId(), conn.getConnectionTimeout());

			processPendingRequests();

			m_strUserName = uname;		
		}
		catch(Throwable t)
		{
			// in multi-server mode the ticket is kept when the
			// server is merely unavailable, otherwise it is reset
			if ( m_bMultiServer )
			{
				// In single-server mode the ticket is left as it was before the call.
				if ( !(t instanceof ServerNotAvailableException) ) 
					setTicket(null);
			}
			throw t;
		}
	}
	
	/**
	 * Scans the given connections, or all when null, for the largest positive last-request time.
	 * Times 0, 50, 50 return the first at 50, since ties keep the earlier one; all zero returns
	 * null.
	 */
	public ConnectionVo getMostRecentlyUsedConnection(boolean canAuthenticate,
			UifServerConnection[] serverConnections)
	{
		ConnectionVo conn = null; 
		ConnectionVo connMRU = null; 
		long mru = 0;
		UifServerConnection[] srvrConns;
		
		checkInitialized();
		if (serverConnections == null)
			srvrConns = m_UifSrvrConnections;
		else
			srvrConns = serverConnections;
		
		// locally find the connection with MRU
		// (most recently used time) on the client and send it
		for (UifServerConnection srvConn : srvrConns) {

			conn = srvConn.getConnection();

			if ( conn == null )
				continue;

			if ( canAuthenticate && !conn.canAuthenticate() )
				continue;

			long lastRequestTime = conn.getLastRequestTime();
			if ( lastRequestTime > mru )
			{
				mru = lastRequestTime;
				connMRU = conn;
			}
		}
		
		return connMRU;
	}
	
	/**
	 * Multi-server mode looks up only the given server ID, so a null or unknown ID adds nothing;
	 * single-server mode uses the first connection.
	 */
	private void addDisabledBEInfo(String serverId, Map loginMap)
	{
		// add disabled backend information to the loginMap
		UifServerConnection conn = null;
		if (m_bMultiServer)
			conn = m_mapSrvIdToSrvConn.get(serverId);
		else
			conn = getConnection(null, false);

		if ( conn == null )
			return;

		ArrayList<String> disabledBEList = conn.m_arrDisabledBackends;
		if ( disabledBEList == null || disabledBEList.isEmpty() )
			return;

		loginMap.put("$$Uif_DisabledBEs", 
				disabledBEList.toArray(new String[0]));
	}

	private String encrypt(String pwd)
	{
		String prefixedPwd = "DSS" + pwd;
		return new String ( Base64.encodeBase64( prefixedPwd.getBytes() ) );
	}

	/**
	 * Builds a one-item login payload for the given service, marks it as a login request and
	 * executes it on the calling thread outside the worker queue, returning the first response
	 * item's data.
	 */
	private synchronized Xdo executeLoginRequest(UifServerConnection sc, 
			String svcName, Xdo data) 
		throws AuthenticationFailedException, 
		   PasswordExpiredException, PasswordChangeException, Throwable
	{
		sc.bind();

		RequestPayloadVo reqPayLoad = new RequestPayloadVo();
		reqPayLoad.markAsLoginRequest_();
		
		ConnectionVo conn = sc.getConnection();
		String url = conn.getSecuredURL();
		// A non-empty secured URL switches the payload to the secured transport mode.
		if ( url != null && url.length() > 0 )
			reqPayLoad.setTransportMode(TransportMode.SECURED);
		
		String pwd = (String)data.getValue("Password");
		// The password text is replaced either by the string from encrypt, when the connection
		// allows it, or by a char array holding the same text.
		if ( pwd != null )
			data.setValue("Password", conn.canEncryptPwd() ? encrypt(pwd): pwd.toCharArray());

		pwd = (String)data.getValue("NewPassword");
		if ( pwd != null )
			data.setValue("NewPassword", conn.canEncryptPwd() ? encrypt(pwd): pwd.toCharArray());

		RequestItemVo reqItem = 
			new RequestItemVo( "uif", "", svcName, data);
				
		reqPayLoad.addRequestGroup(
				new RequestGroupVo( new RequestItemVo[]{reqItem}, this ));
		RequestHandle rh = new RequestHandle( reqPayLoad, null, 0, this );
		rh.execute(sc);
		ResponseItemVo[] respItems = rh.getResponse().getResponseItems();
		return respItems[0].getResponseData();
	}
	
	/**
	 * Stops processing first, so all pending requests are aborted, then logs out each connection
	 * holding a ticket; errors are logged, never thrown.
	 */
	protected synchronized void logoutImpl()
	{
		try
		{
			// all the previously submitted requests
			// are being aborted
			stopRequestProcessing();

			// Without a session this returns, and the finally block still restarts processing.
			if ( m_strTicket == null )
				return;

			m_strUserName = null;

			RequestPayloadVo reqPayLoad = new RequestPayloadVo("uif", "", "uif.Logout", null, this);
			reqPayLoad.markAsLogoutRequest_();

			// The shared logout payload is sent on every connection with a ticket; each
			// connection's disabled state is reset whether or not it had one.
			for( int i=0; i<m_UifSrvrConnections.length; i++)
			{
				UifServerConnection conn = m_UifSrvrConnections[i];
				if ( conn.getConnection().getTicket() != null )
				{
					RequestHandle rh = new RequestHandle( reqPayLoad, null, 0, this );
					rh.execute(conn);
				}
				conn.resetDisabledState();
			}

			if ( !m_bMultiServer )
				return;

			// log out each distinct ticket only once
			HashMap<String, Object> tktMap = new HashMap<String, Object>();
			for( int i=0; i<m_UifSrvrConnections.length; i++)
			{
				UifServerConnection conn = m_UifSrvrConnections[i];
				String tkt = conn.getConnection().getTicket();
				if ( tkt != null && !tktMap.containsKey(tkt) )
				{
					logoutTicket(conn);
					tktMap.put(tkt, null);
				}
			}
		}
		catch(Throwable t)
		{
			LOGGER.log(LogLevel.WARNING, "Exception in logout", t);
		}
		finally
		{
			setTicket(null);
			// Processing is started again, so requests are accepted right after logout;
			// shutdownImpl therefore shuts it down a second time.
			startRequestProcessing();
		}
	}

	/**
	 * Logs out one connection's ticket; a null connection or an empty ticket does nothing.
	 */
	private synchronized void logoutTicket(UifServerConnection conn)
	{ 
		if ( conn == null )
			return;

		String ticket = conn.getConnection().getTicket();

		if ( ticket == null || ticket.length() == 0 )
			return;

		RequestPayloadVo reqPayLoad = new RequestPayloadVo("uif", "", "uif.LogoutTicket", null,this);
		reqPayLoad.markAsLogoutTktRequest_();
		RequestHandle rh = new RequestHandle( reqPayLoad, null,0, this );
		rh.execute(conn);
	}
	
	protected static String convertObjectToString(Object obj) throws IOException
	 {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		byte[] arr = baos.toByteArray();
		// The serialized bytes are read as one signed two's-complement number and written in base
		// 36; convertStringToObject undoes both steps.
		BigInteger bi = new BigInteger(arr);
		return bi.toString(36);
	}
	
	protected static Object convertStringToObject(String str)
		throws IOException, ClassNotFoundException 
	{
		BigInteger bi = new BigInteger(str, 36);
		byte[] arr = bi.toByteArray();
		ByteArrayInputStream bais = new ByteArrayInputStream(arr);
		ObjectInputStream ois = new ObjectInputStream(bais);
		return ois.readObject();
	}
	
	protected void registerAttachmentDownloadListenerImpl(
			AttachmentDownloadListener listener)
	{
		m_AttachmentListener = listener;
	}

	protected void registerSessionListenerImpl(SessionListener listener)
	{
		m_SessionListener = listener;
	}

	/**
	 * Passes an attachment to the registered listener, but only when the first item of the first
	 * request group has a request tag; otherwise it returns silently.
	 */
	void onAttachmentDownload(RequestHandle rh, AttachmentVo attachment) 
		throws IOException
	{
		LOGGER.log(LogLevel.DEBUG, "Attachment being downloaded");

		RequestItemVo reqItem = rh.getRequest_().getRequestGroups()[0].getRequestItems()[0];

		Object tag = reqItem.getRequestTag();

		if ( tag == null )
			return;

		AttachmentDownloadListener listener = m_AttachmentListener;
		if ( listener != null )
			listener.download(new AttachmentEvent(rh, attachment,this));
		else
			LOGGER.log(LogLevel.SEVERE, "No AttachmentDownloadListener registered!!!");
	}
	
	/**
	 * Asks the security listener whether to accept an untrusted server certificate; with no
	 * listener, or when the listener throws, it returns false.
	 */
	boolean acceptHttpServerCertificate(X509Certificate cert)
	{
		LOGGER.log(LogLevel.DEBUG, "Server certificate is not trusted");

		try
		{
			SecurityListener listener = 
				s_SecurityListener != null ? s_SecurityListener: m_SecurityListener;
			if ( listener != null )
			{
				return listener.accept(new SecurityEvent(cert));
			}
			else
			{
				LOGGER.log(LogLevel.SEVERE, "No SecurityListener registered!!!");
			}
		} 
		catch (Throwable t)
		{
			//just in case an error occurs in the user's Listener
			LOGGER.log(LogLevel.WARNING, t.getMessage(), t);
		}
		return false;
	}
	
    /**
     * Logs the client out after a period without server activity, using one scheduled task on a
     * single-thread executor that is created on first use.
     */
    private class IdleTimeoutMgr
    {
		private int m_timeoutSecs = 0;
		private String m_serverId = ""; 
    	private ScheduledExecutorService timeoutSvc = null;
    	ScheduledFuture futureTask = null;
    	
    	/**
    	 * Only ever raises the interval: 300 then 120 keeps 300, while a later 600 cancels the
    	 * pending task, without interrupting it, and schedules a new one for 600 seconds.
    	 */
    	public void updateTimeout(String serverId, int timeoutSecs)
    	{
    		// The longest timeout of all client logins is used
    		// for all servers/backends, not a timeout per backend.

    		if (m_timeoutSecs < timeoutSecs)
    		{
    			m_timeoutSecs = timeoutSecs;
    			m_serverId = serverId;

    			// reset task time
    			if (timeoutSvc == null)
        			timeoutSvc = Executors.newSingleThreadScheduledExecutor();
    			else if (futureTask != null)
    				futureTask.cancel(false);

    			futureTask = timeoutSvc.schedule(
    				new LogoutTask(), 
    				timeoutSecs, 
    				TimeUnit.SECONDS);
    			
				String msg = "Idle timeout interval set to " + timeoutSecs + 
							 " seconds. Current known server with longest timeout: " + 
							 serverId;
				LOGGER.log(LogLevel.DEBUG, msg);
    		}
    	}
    	
    	/**
    	 * Called from inside the task; shutdown lets it finish, and a zero interval means the next
    	 * updateTimeout creates a new executor.
    	 */
    	private void resetState()
    	{
			timeoutSvc.shutdown();
			timeoutSvc = null;
			m_timeoutSecs = 0;
			m_serverId = "";
    	}
    	
    	private class LogoutTask implements Runnable
    	{
    		@Override
    		public void run()
    		{
    			// findout the last request in msecs
    			long reqTimeMSecs = getMostRecentlyUsedConnection(false, 
    				null).getLastRequestTime();
    			// The check runs against the most recent request on any connection. With a 300 s
    			// interval and the last request 100 s ago, idle is 100000 ms, so the task is
    			// rescheduled for 200000 ms.
    			long idleTimeMSecs = System.currentTimeMillis() - reqTimeMSecs; 
    			if (idleTimeMSecs > m_timeoutSecs * 1000)
    			{
    				String msg = "Idle timeout triggered. No server activity for " +
    							 idleTimeMSecs / 1000 + " seconds. " + 
    							 "The client will be logged out.";
    				LOGGER.log(LogLevel.DEBUG, msg);
    				
    				logoutImpl();
    				
    				// set timeout mgr state
    				resetState();
    			}
    			else
    			{
    				// reschedule the task again
    				String msg = "Idle timeout triggered. However, last server activity was " + 
							 idleTimeMSecs / 1000 + " seconds ago, which is less than timeout interval. " +
							 "The client will not be logged out.";
    				LOGGER.log(LogLevel.DEBUG, msg);
    				
    				long newTimeoutMSecs = m_timeoutSecs * 1000 - idleTimeMSecs;
    				futureTask = timeoutSvc.schedule(
    					    				new LogoutTask(), 
    					    				newTimeoutMSecs, 
    					    				TimeUnit.MILLISECONDS);
    			}
    		}
    	}
    }

    /**
     * Creates the timeout manager lazily; shutdownImpl stops its executor and discards it.
     */
    void updateTimeout(String serverId, int timeoutSecs)
	{
		if ( m_IdleTimeoutMgr == null )
			m_IdleTimeoutMgr = new IdleTimeoutMgr();

		m_IdleTimeoutMgr.updateTimeout(serverId, timeoutSecs);
	}

    /**
     * Enabling only sets the flag. Disabling first sends uif.Logout when the connection holds a
     * ticket, then clears that ticket before setting the flag.
     */
    protected void setServerAvailability(UifServerConnection srvConn, boolean bEnabled)
	{
    	if ( srvConn == null )
			return;
		
		if ( bEnabled )
		{
			srvConn.m_bIsEnabled = true;
		} 
		else 
		{
			// logout from this backend
			if ( srvConn.getConnection().getTicket() != null )
			{
				RequestPayloadVo reqPayLoad = new RequestPayloadVo(
						"uif", "", "uif.Logout", null, this);
				reqPayLoad.markAsLogoutRequest_();

				RequestHandle rh = new RequestHandle(reqPayLoad, null, 0, this);
				rh.execute(srvConn);
				srvConn.getConnection().setTicket(null);
			}

			srvConn.m_bIsEnabled = false;
		}
			
	}
	
	/**
	 * Routes multi-server requests: maps logical backends to ordered physical backends, tracks
	 * each logical backend's current default, and resolves a request item's server ID.
	 */
	public class MultiServerHelper
	{

		private Map<String, List<String>> m_mapLogicalBackend2PhysicalBackends;
		private Map<String, String> m_mapPhysicalBackends2LogicalBackend;
		private Map<String, String> m_mapLogicalBackendIdToDefaultBackendId;
		private Map<String, String> m_mapBackendIdToServerId = 
			new HashMap<String, String>();
		
		/**
		 * The given backend-to-server map replaces the empty one from the field initializer.
		 */
		public MultiServerHelper(
				Map<String, List<String>> mapLogicalBackend2PhysicalBackends,
				Map<String, String> mapBackendIdToServerId)
		{
			// no map: no logical backends
			if (mapLogicalBackend2PhysicalBackends != null)
			{
				for (Map.Entry<String, List<String>> entry : 
					mapLogicalBackend2PhysicalBackends.entrySet())
				{
					setLogicalAffiliatedBackends(entry.getKey(), entry.getValue());
				}
			}
			
			m_mapBackendIdToServerId = mapBackendIdToServerId;
		}
		
		public String getDefaultPhysicalBackendId(String logicalBackendId)
		{
			if ( m_mapLogicalBackendIdToDefaultBackendId == null )
				return null;
			return m_mapLogicalBackendIdToDefaultBackendId.get(logicalBackendId);
		}
		
		private void setDefaultPhysicalBackendId(
				String logicalBackendId, String physicalBackendId)
		{
			if ( m_mapLogicalBackendIdToDefaultBackendId == null )
				m_mapLogicalBackendIdToDefaultBackendId = 
					new ConcurrentHashMap<String, String>();
			m_mapLogicalBackendIdToDefaultBackendId.put(
					logicalBackendId, physicalBackendId);
		}
		
		/**
		 * Advances a logical backend's default after currentId fails, searching from startId.
		 * Order [A,B,C]: default A and current A give B and store it; current C with default C
		 * wraps to A.
		 */
		String setNextDefaultPhysicalBackendId(String startId, String currentId)
		{
			if ( m_mapLogicalBackendIdToDefaultBackendId == null )
				return null;
			
			synchronized (m_mapLogicalBackendIdToDefaultBackendId)
			{
				String logicalBackendId = getLogicalBackendId(startId);
				String defaultBackendId = getDefaultPhysicalBackendId(logicalBackendId);
				String nextBackendId = null;
								
				List<String> order = m_mapLogicalBackend2PhysicalBackends.get(logicalBackendId);
				int currentIndex = order.indexOf(currentId);
				
				if (defaultBackendId.equals(currentId))
				{
					if (currentIndex == order.size() - 1)
						nextBackendId = order.get(0);
					else
						nextBackendId = order.get(currentIndex + 1);
					setDefaultPhysicalBackendId(logicalBackendId, nextBackendId);
				}
				else
				{
					// in case someone else has incremented the default when we are
					// searching, we must make sure we move ahead with the
					// current default backend
					int startIndex = order.indexOf(startId);
					int defaultIndex = order.indexOf(defaultBackendId);
					
					// Another thread already moved the default: start A, current B, default C
					// returns C. Default A with current B returns null, meaning the search found
					// no further candidate.
					if (defaultIndex > currentIndex || defaultIndex < startIndex)
						nextBackendId = defaultBackendId;
				}
				
				return nextBackendId;
			} // synch
		}

		
		/**
		 * Registers or replaces one logical backend; its first physical backend becomes the
		 * default.
		 */
		public void setLogicalAffiliatedBackends(
				String logicalBackend, List<String> affiliatedBackends)
		{
			if ( m_mapLogicalBackend2PhysicalBackends == null )
				m_mapLogicalBackend2PhysicalBackends = 
					new HashMap<String, List<String>>();
			
			m_mapLogicalBackend2PhysicalBackends.put(logicalBackend, affiliatedBackends); 
			
			// The reverse map is rebuilt from all entries on each call; a physical backend listed
			// under two logical ones maps to whichever entry iteration visits last.
			m_mapPhysicalBackends2LogicalBackend = 
				new HashMap<String, String>();
			
			for (Map.Entry<String, List<String>> entry : 
				m_mapLogicalBackend2PhysicalBackends.entrySet())
			{
				for( String affiliatedBackend: entry.getValue())
				{
					m_mapPhysicalBackends2LogicalBackend.put(
						affiliatedBackend, entry.getKey() );
				}
			}
			
			setDefaultPhysicalBackendId(logicalBackend, affiliatedBackends.get(0));
		}
		
		public boolean isAffiliatedBackend(String backendId)
		{
			if ( backendId != null && m_mapPhysicalBackends2LogicalBackend != null )
				return m_mapPhysicalBackends2LogicalBackend.containsKey(backendId);
			return false;
		}
		
		public boolean isLogicalBackend(String backendId)
		{
			// The reverse map exists only after setLogicalAffiliatedBackends, which also creates
			// the forward map, so its null check guards this lookup.
			if ( backendId != null && m_mapPhysicalBackends2LogicalBackend != null )
				return m_mapLogicalBackend2PhysicalBackends.containsKey(backendId);
			return false;
		}
		
		/**
		 * Items addressed to "uif" carry their real target in the Xdo's BackendId; a "uif" item
		 * without an Xdo gives null, and any other item gives its own backend ID.
		 */
		public String getEffectiveBackend(RequestItemVo reqItem)
		{
			checkInitialized();
			String backendId = reqItem.getBackendId();

			if ( backendId != null && backendId.equals("uif") )
			{
				Xdo xdo = reqItem.getValue();
				
				if ( xdo == null )
					return null;

				String xdoBackendId = (String)xdo.getValue_("BackendId");
				if ( xdoBackendId != null )
					backendId = xdoBackendId;
			}
			
			return backendId;
		}
		
		/**
		 * Rewrites the target only when it is a logical or affiliated backend, in the Xdo for
		 * "uif" items and on the item otherwise.
		 */
		public void setEffectiveBackend(RequestItemVo reqItem, String newBackendId)
		{
			checkInitialized();
			String backendId = reqItem.getBackendId();

			if ( backendId != null && backendId.equals("uif") )
			{
				Xdo xdo = reqItem.getValue();
				
				if ( xdo == null )
					return;

				backendId = (String)xdo.getValue_("BackendId");
				
				if ( isLogicalBackend(backendId) || isAffiliatedBackend(backendId) )
					xdo.setValue_("BackendId", newBackendId);
			}
			else 
			{
				if ( isLogicalBackend(backendId) || isAffiliatedBackend(backendId) )
					reqItem.setBackendId_(newBackendId);
			}
		}

		/**
		 * A logical ID maps to itself, a physical ID to its logical backend, and any other ID to
		 * null.
		 */
		public String getLogicalBackendId(String affiliatedBackendId)
		{
			if ( affiliatedBackendId == null )
				return null;
			
			if ( isLogicalBackend( affiliatedBackendId ) )
				return affiliatedBackendId;
				
			return m_mapPhysicalBackends2LogicalBackend.get( 
					affiliatedBackendId );
		}
		
		/**
		 * Tries, in order, the item's backend ID, the Xdo's ServerId when that is a known server,
		 * then the Xdo's BackendId; null when none resolves.
		 */
		public String getServerId(RequestItemVo reqItem) 
		{
			checkInitialized();
			String backendId = reqItem.getBackendId();
			
			if ( backendId != null && m_mapBackendIdToServerId.containsKey(backendId) )
				return m_mapBackendIdToServerId.get(backendId);

			Xdo xdo = reqItem.getValue();
			
			if ( xdo == null )
				return null;
			
			String serverId = (String)xdo.getValue_("ServerId");
			if ( serverId != null && m_mapSrvIdToSrvConn.containsKey(serverId) )
				return serverId;

			backendId = (String)xdo.getValue_("BackendId");
			if ( backendId != null && m_mapBackendIdToServerId.containsKey(backendId) )
				return m_mapBackendIdToServerId.get(backendId);
	
			return null;
		}

		/**
		 * Returns null for a backend that was not configured on any connection.
		 */
		public String getServerId(String backendId) 
		{
			checkInitialized();
			return m_mapBackendIdToServerId.get(backendId);
		}
	}
}
