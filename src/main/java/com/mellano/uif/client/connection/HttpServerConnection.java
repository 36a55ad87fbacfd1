/*
 * Connects a client to its server over HTTP through Apache Commons HttpClient 3. connect sends a
 * HEAD request that builds the pooled client and reads cookies, XML serialization flags, a
 * timeout, a password encryption flag and shared jar versions; the connection is marked connected
 * only on a 200. The two doRequest overloads then POST a binary or XML payload, plain, gzipped or
 * as multipart with attachments, follow up to five Location redirects, and return a
 * ResponseWrapper holding payload bytes or a downloaded attachment. Cookies move between the
 * strings configured on the connection, the client's HttpState and an optional UifCookieStorage:
 * stored values are copied into the client before each request, and the client's cookies are
 * stored after each response. connect must run before doRequest, because executeTimed uses the
 * HttpClient that connect creates.
 */
package com.mellano.uif.client.connection;

import mellano.core.CoreException;
import mellano.core.CoreRuntimeException;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.core.util.VoUtil;

import com.mellano.uif.common.ServerConnectionDroppedException;
import com.mellano.uif.common.ServerConnectionFailedException;
import com.mellano.uif.common.ServerNotAvailableException;
import com.mellano.uif.common.Util;
import com.mellano.uif.common.VersionChecker;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.ResponsePayloadVo;
import com.mellano.uif.common.datatype.ResponseWrapper;
import com.mellano.uif.common.datatype.TransportMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * Encapsulates the connection to the HTTP Server
 */
public final class HttpServerConnection extends UifServerConnection 
{
    /**
     * Pooled client shared by every request of this connection. It is null until createHttpClient
     * runs from connect, and executeTimed and the cookie sync use it without a null check.
     */
    HttpClient m_HttpClient = null;

    /**
     * Set by connect from the HEAD response: true when the server sends XML-Serialize: true, and
     * parseResponse then reads an uncompressed body as a string. The compare and print flags can
     * only become true while this one is.
     */
    private boolean m_bSerializeAsXml = false;
    private boolean m_bCompareXmlPayloads = false;
    private boolean m_bPrintXmlPayload = false;

    static {
	// Runs once when the class loads. It hands the org.apache.commons logger name to
	// Logger.addRootLogger and points commons-logging at its JDK 1.4 logging adapter, so
	// HttpClient's own log output goes to java.util.logging.
	Logger.addRootLogger("org.apache.commons");
	System.setProperty("org.apache.commons.logging.Log",
			   "org.apache.commons.logging.impl.Jdk14Logger");

    }
    
    /**
     * Creates a new instance of HttpServerConnection
     * @param connection connection details
     * @param rrm Associated RequestResponse Manager
     */
    public HttpServerConnection(ConnectionVo connection,
            RequestResponseMgrBase rrm) 
    {
        // The https socket factory is a static field, so only the first instance whose plain or
        // secured URL starts with https builds and registers it. Protocol.registerProtocol
        // replaces the https scheme on port 443 for the whole JVM, and later instances, including
        // those for other servers, reuse it.
        super(connection, rrm);
        if (easySSLProtocolSocketFactory == null && 
	    (connection.getURL().startsWith("https") ||
	     ((connection.getSecuredURL() != null) && 
	      connection.getSecuredURL().startsWith("https")))) {
            easySSLProtocolSocketFactory = 
                new EasySSLProtocolSocketFactory(rrm);
            Protocol easyhttps = new Protocol("https",
						      easySSLProtocolSocketFactory, 443);
            Protocol.registerProtocol("https", easyhttps);
        }
    }
    
    /**
     * Probes the default transport URL with a HEAD request, following redirects. On a 200 it
     * stores the returned cookies and reads the server's settings. Any other status, or any
     * failure, throws ServerNotAvailableException.
     */
    public final void connect() throws ServerNotAvailableException {
        String url = null;
	int statusCode = HttpStatus.SC_OK;
	HeadMethod headMethod = null;

        url = getURL(null);
	// Cleared first, so a failed reconnect leaves the connection marked as not connected. It is
	// set again only at the very end.
	m_bConnected = false;
        try {
	    // Builds the client only on the first call; a reconnect reuses the same pool, cookie state
	    // and proxy settings.
	    createHttpClient();

            /*
             * send a "HEAD" to the server to get the cookies(if any) and which tells whether we 
             * need to use xstream for serialization.
             */
	    headMethod = new HeadMethod(url);
            prepareHttpRequest(headMethod, url);
	    // Sends the request manager's multi-server setting as the string true or false.
	    headMethod.addRequestHeader("Multi-Server", Boolean.toString(m_RRM.m_bMultiServer));
	    headMethod.setFollowRedirects(true);
	    statusCode = m_HttpClient.executeMethod(headMethod);

            // Only a 200 updates cookies, flags, timeout and the password setting. Other statuses
            // go straight to the version check and become an exception after the finally block.
            if(statusCode == HttpStatus.SC_OK) {
                logCookieInfo(url, "HttpClient response");
                addCookiesToStorage();
                Header header = null;
                // reset and go again for the new connection
                m_bPrintXmlPayload = false;
                m_bCompareXmlPayloads = false;
                m_bSerializeAsXml = false;
                header = headMethod.getResponseHeader("XML-Serialize");
                if(header != null && "true".equals(header.getValue())) {
                    m_bSerializeAsXml = true;
                    header = null;
                    // XML-Compare and XML-Print are read only inside this branch, so they have no
                    // effect unless XML-Serialize is true.
                    header = headMethod.getResponseHeader("XML-Compare");
                    if(header != null && "true".equals(header.getValue()))
                        m_bCompareXmlPayloads = true;
                    header = null;
                    header = headMethod.getResponseHeader("XML-Print");
                    if(header != null && "true".equals(header.getValue()))
                        m_bPrintXmlPayload = true;
                    else 
                        m_bPrintXmlPayload = false;

                    // initialize xstream
                    XStreamUtil.initXStream();
                } else {
                    m_bCompareXmlPayloads = false;
                    m_bSerializeAsXml = false;
                    m_bPrintXmlPayload = false;
                }
                header = null;
                if(m_bSerializeAsXml) {
                    RequestResponseMgrBase.LOGGER.log(LogLevel.CONFIG, 
                                                      "HTTP XML Serialization turned ON.");
                    RequestResponseMgrBase.LOGGER.log(LogLevel.CONFIG,
                                                      "HTTP <-> XML payload comparison turned " + 
                                                      (m_bCompareXmlPayloads ? "ON" : "OFF"));    
                }
                // A numeric Timeout-Secs header such as 120 replaces the connection timeout. A
                // non-numeric value keeps the client's own setting.
                header = headMethod.getResponseHeader("Timeout-Secs");
                if(header != null) {
                    try {
                        int timeout = Integer.parseInt(header.getValue());
                        m_Connection.setConnectionTimeout(timeout);
                    } catch(NumberFormatException nfe) {
                        // ignore. do nothing. use the value set by the client.
                    }
                }
                header = headMethod.getResponseHeader("Encrypt-Pwd");
                // A missing header, or any value other than true in any letter case, gives false;
                // that is how Boolean's string constructor behaves.
                m_Connection.setCanEncryptPwd(header == null ? false : 
                                              (new Boolean(header.getValue())).booleanValue());
            }                
            // Runs for every status, not only 200. Anything the version check throws reaches the
            // catch below and becomes a ServerNotAvailableException.
            checkSharedJarVersions(headMethod);		  
        } catch(Throwable t) {
            // Any failure, whether in client creation, the HEAD round trip or the version check,
            // is wrapped twice. ServerConnectionFailedException keeps the cause and URL, and
            // ServerNotAvailableException is what callers see.
            Exception e = new ServerConnectionFailedException(m_Connection.getConnectionId(), "HTTP", url, t);				
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, 
                                              e.toString(), e);
	    throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
						  m_Connection.getClientId(), e);
        } finally {
	    // Runs before the status check below. That check only reads the status line and headers
	    // already received on the released method.
	    releaseConnection(headMethod);
        } 

	if(statusCode != HttpStatus.SC_OK) {
	    Exception e = new ServerConnectionFailedException(m_Connection.getConnectionId(), "HTTP", url, 
							      headMethod.getStatusLine().toString(), null);
	    RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, e.getMessage(), e);

	    // A 503 passes the Retry-After value on unparsed, whether it holds seconds or a date. Any
	    // other non-200 status throws without it.
	    if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
		Header h = headMethod.getResponseHeader("Retry-After");
		String strRetryAfter = (h != null ? h.getValue() : null);
				
		throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
						      null, m_Connection.getClientId(), 
						      strRetryAfter, e);
	    } else {
		throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
						      m_Connection.getClientId(), e);
	    }
	}
	m_bConnected = true;
    }	
    
    /**
     * Binding over HTTP is the same HEAD probe, so a rebind refreshes cookies, flags and timeout
     * the same way connect does.
     */
    @Override	// Overriding UifServerConnection.bind()
    void bind() throws ServerNotAvailableException {
	connect();
    }
    
    public final void close() 
    {
	// For a RequestResponseMgr, shutdownAll closes every MultiThreadedHttpConnectionManager in the
	// JVM, including those of other HttpServerConnection instances. Otherwise only this instance's
	// pool is shut down, and nothing happens if connect never created one.
	if (m_RRM instanceof RequestResponseMgr) {
	    // Shut down all connection managers.
	    MultiThreadedHttpConnectionManager.shutdownAll();
	} else
	    if (m_HttpClient != null) {
		((MultiThreadedHttpConnectionManager) m_HttpClient.getHttpConnectionManager()).shutdown();
	    }
    }
    
    /*
     * Can't cancel the HTTP request.
     */
    public final void cancel() 
    {
    }
    
    // Overriding UifServerConnection.doRequest()
    final ResponseWrapper doRequest(RequestHandle rh, byte[] requestPayload, AttachmentVo[] attachments, TransportMode mode) {
	// Sends a binary payload as a POST to the URL of the given transport mode and returns the
	// parsed answer. The handle gets the timing of the last round trip and, through the redirect
	// listener, may be removed, paused around or cancelled.
	super.doRequest(rh, requestPayload, attachments, mode);
	PostMethod httpMethod = null;
	ResponseWrapper rw = null;
        String url = getURL(mode);
        
        try {
            httpMethod = new PostMethod(url);
            prepareHttpRequest(httpMethod, url);
            
            RequestEntity re = getRequestEntity(httpMethod, 
						requestPayload, 
						attachments);
            httpMethod.setRequestEntity(re);
            
            // executeTimed sends the request and stores the send time and the elapsed nanoseconds
            // on the handle.
            int statusCode = executeTimed(rh, httpMethod);
            Header h = null;
            PostMethod prevHttpMethod = null;
            int i = 0;
            // Follows at most five Location headers. h is read before ++i, so a sixth redirect
            // leaves the loop with h still set and i at 6, which throws UIF_MAX_REDIRECTS_REACHED
            // with 6 below. A reply without Location ends the loop with h null.
            while((h = httpMethod.getResponseHeader("location")) != null && ++i <= 5) {
                if(m_HttpRedirListener != null) {
                    String location = (httpMethod.getResponseHeader("location")).getValue();
                    // The listener is asked only when the target does not contain the original
                    // URL, for example a target naming another host. A target that still contains
                    // the original URL is followed without asking.
                    if(location.indexOf(url) == -1) {
                        // this request goes on here: the resubmission of the paused queue must not send it again
                        m_RRM.removeRequest(rh);
                        // Processing stays paused while the listener decides. ALLOW_REDIRECT and
                        // CANCEL_REQUEST both resume pending requests, and after ALLOW_REDIRECT
                        // the loop goes on to follow the target.
                        m_RRM.pauseRequestProcessing();
                        HttpReqRedirectListener.ReqRedirAction action = 
                            m_HttpRedirListener.requestRedirected(location, i);
                        if(action == HttpReqRedirectListener.ReqRedirAction.ALLOW_REDIRECT) 
                            m_RRM.processPendingRequests();
                        else if(action == HttpReqRedirectListener.ReqRedirAction.CANCEL_REQUEST) {
                            // Cancelling marks the handle and clears h, so no redirect-limit error
                            // follows. It then leaves the loop, and the status of the redirect
                            // reply goes through the checks below.
                            rh.markAsCancelled(true);
                            h = null;
                            m_RRM.processPendingRequests();
                            break;
                        }
                    }
                }
                prevHttpMethod = httpMethod;
                // Resolves the Location value against the previous request URI, so a relative
                // target such as a bare path keeps the previous scheme and host.
                URI u = new URI(prevHttpMethod.getURI(), h.getValue(), false);
                httpMethod = new PostMethod(u.toString());
                prepareHttpRequest(httpMethod, u.toString());
                httpMethod.setRequestEntity(prevHttpMethod.getRequestEntity());
                // the redirected request is done with: give its connection back
                releaseConnection(prevHttpMethod);
                // the round trip is the call that gets the answer
                statusCode = executeTimed(rh, httpMethod);
            }		
            // h is still set here only when the loop stopped at the redirect limit.
            if(h != null) {
                throw new CoreRuntimeException(LStr.make("UIF_MAX_REDIRECTS_REACHED", new Integer(i)));
            }
            
            // On a 503 the body is logged, and Retry-After travels inside the
            // ServerNotAvailableException with the same wrapping as a failed connect.
            if (statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                h = httpMethod.getResponseHeader("Retry-After");
                String strRetryAfter = (h != null ? h.getValue() : null);
		
                Exception e = new ConnectException(httpMethod.getStatusLine().toString());
                RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, 
                                                  httpMethod.getResponseBodyAsString(), e);
		
                Exception scfe = new ServerConnectionFailedException(m_Connection.getConnectionId(), "HTTP", url, e);
                throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
                                                      m_RRM.getUserName(), 
                                                      m_Connection.getClientId(), strRetryAfter, scfe);
            } else if (statusCode == HttpStatus.SC_OK) {
                // On a 200 the answer is either payload bytes or an attachment. An attachment is
                // handed to the request manager before the finally block releases the connection
                // its stream reads from.
                rw = parseResponse(httpMethod);			
                if (rw.getAttachment() != null) {
                    m_RRM.onAttachmentDownload(rh, rw.getAttachment());
                }
            } else {
                // A missing Exception-Thrown header counts as yes. Only an explicit no makes the
                // body be read as a serialized ResponsePayloadVo, whose error_() text becomes the
                // exception message.
                h = httpMethod.getResponseHeader("Exception-Thrown");
                boolean bExceptionThrown = (h != null ? h.getValue().equals("yes") : true);
                CoreRuntimeException cre = null;
                if(bExceptionThrown) {
                    cre = new CoreRuntimeException(httpMethod.getStatusLine().toString());
                    RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, 
                                                      httpMethod.getResponseBodyAsString(), cre);
                    throw cre;
                }
                byte[] respPayload = parseResponse(httpMethod).getResponsePayload();
                ResponsePayloadVo responseObj = (ResponsePayloadVo) VoUtil.deserializeVo(respPayload);
                cre = new CoreRuntimeException(responseObj.error_());
                throw cre;
            }
        } catch(CoreRuntimeException cre) {
            // CoreRuntimeExceptions, from the status handling or the redirect limit, are logged
            // again and rethrown unchanged instead of falling into the Throwable catch.
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, cre.getMessage(), cre);
            throw cre;
        }  catch(NoHttpResponseException ne) {
            // No response at all is handled like a 503, reading Retry-After from whatever headers
            // the method holds.
            Header h = httpMethod.getResponseHeader("Retry-After");
            String strRetryAfter = (h != null ? h.getValue() : null);
            
            ServerConnectionFailedException scfe = new ServerConnectionFailedException(m_Connection.getConnectionId(), "HTTP", url, ne);
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, scfe.getMessage(), scfe);
            throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
                                                  m_RRM.getUserName(), 
                                                  m_Connection.getClientId(), strRetryAfter, scfe);
        } catch(ConnectException ce) {
            // ConnectException is a subclass of SocketException, so this catch must stay before
            // the next one. A refused connection reports a failed connection; any other socket
            // error reports a dropped one.
            ServerConnectionFailedException scfe = new ServerConnectionFailedException(m_Connection.getConnectionId(), "HTTP", url, ce);
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, scfe.getMessage(), scfe);
            throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
                                                  m_RRM.getUserName(), 
                                                  m_Connection.getClientId(), scfe);
        } catch(SocketException se) {
            ServerConnectionDroppedException scde = new ServerConnectionDroppedException(m_Connection.getConnectionId(), "Http", url, se);
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, scde.getMessage(), scde);
            throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
                                                  m_RRM.getUserName(), 
                                                  m_Connection.getClientId(), scde);
        } catch(Throwable t) {
	    RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, t.getMessage(),t);
            // Anything else, checked exceptions included, is rethrown unchecked inside an
            // UndeclaredThrowableException.
            throw new UndeclaredThrowableException(t);						
        }
        finally {
            try {
                // Releases the last method of the redirect chain; earlier ones were released
                // inside the loop. A failure here is only logged as a warning, so it cannot
                // replace the result or an exception already on its way.
                releaseConnection(httpMethod);
            } catch(Throwable t) {
		RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, t.getMessage(), t);
            }
        }
        
        return rw;
    }
    
    // Overriding UifServerConnection.doRequest()
    final ResponseWrapper doRequest(RequestHandle rh, String xmlRequestPayload, AttachmentVo[] attachments, TransportMode mode) {
	// Sends an XML payload and follows redirects like the binary form, but never asks the redirect
	// listener. Any non-200 status, 503 included, becomes a CoreRuntimeException with the status
	// line. With no NoHttpResponseException catch here, that case ends in the Throwable catch.
	super.doRequest(rh, xmlRequestPayload, attachments, mode);

	PostMethod httpMethod = null;
	ResponseWrapper rw = null;
        String url = getURL(mode);
        
        try {
            httpMethod = new PostMethod(url);
            prepareHttpRequest(httpMethod, url);
            
            RequestEntity re = getRequestEntity(httpMethod, 
						xmlRequestPayload,
						attachments);
            httpMethod.setRequestEntity(re);
            
            int statusCode = executeTimed(rh, httpMethod);
            Header h = null;
            PostMethod prevHttpMethod = null;
            int i = 0;
            // Same limit as the binary form: a sixth Location leaves h set and i at 6, and the
            // next check throws.
            while((h = httpMethod.getResponseHeader("location")) != null && ++i <= 5) {
                prevHttpMethod = httpMethod;
                URI u = new URI(prevHttpMethod.getURI(), h.getValue(), false);
                httpMethod = new PostMethod(u.toString());
                prepareHttpRequest(httpMethod, u.toString());
                httpMethod.setRequestEntity(prevHttpMethod.getRequestEntity());
                // the redirected request is done with: give its connection back
                releaseConnection(prevHttpMethod);
                // the round trip is the call that gets the answer
                statusCode = executeTimed(rh, httpMethod);
            }		
            if(h != null) {
                throw new CoreRuntimeException(LStr.make("UIF_MAX_REDIRECTS_REACHED", new Integer(i)));
            }
            
            if(statusCode != HttpStatus.SC_OK) {
                throw new CoreRuntimeException(httpMethod.getStatusLine().toString());
            }
	    rw = parseResponse(httpMethod);			
	    if (rw.getAttachment() != null) {
		m_RRM.onAttachmentDownload(rh, rw.getAttachment());
	    }
	}
	catch(CoreRuntimeException cre) {
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, 
                                              cre.getMessage(), cre);
            throw cre;
        } catch(ConnectException ce) {
            // As in the binary form, ConnectException is caught before its superclass
            // SocketException, so a refused connection and a dropped one report differently.
            ServerConnectionFailedException scfe = new ServerConnectionFailedException(m_Connection.getConnectionId(), "HTTP", url, ce);
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, scfe.getMessage(), scfe);
            throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
                                                  m_RRM.getUserName(), 
                                                  m_Connection.getClientId(), scfe);
        } catch(SocketException se) {
            ServerConnectionDroppedException scde = new ServerConnectionDroppedException(m_Connection.getConnectionId(), "Http", url, se);
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, scde.getMessage(), scde);
            throw new ServerNotAvailableException(m_Connection.getConnectionId(), 
                                                  m_RRM.getUserName(), 
                                                  m_Connection.getClientId(), scde);
        } catch(Throwable t) {
	    RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, t.getMessage(),t);
            throw new UndeclaredThrowableException(t);						
        }
        finally {
            try {
                releaseConnection(httpMethod);
            } catch(Throwable t) {
		RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, t.getMessage(), t);
            }
        }
        
        return rw;
    }
    
    /**
     * When the cookie storage is opened, each client cookie first takes the value of the stored
     * cookie with the same name. A value changed in the storage is therefore used by this request.
     * This needs m_HttpClient to exist.
     */
    private void prepareHttpRequest(HttpMethod httpMethod, 
				    String url) throws Throwable {
         UifCookieStorage cookieStorage = m_Connection.getCookieStorage();
        if ((cookieStorage != null) && 
            cookieStorage.isOpened() && (url != null)) {
            // get the real version of cookie from the storage,
            // and put it to http client
            Cookie[] cookiesToBeUpdated = m_HttpClient.getState().getCookies();
            Cookie[] cookiesFromStorage = cookieStorage.getCookies(url);            
            updateCookies(cookiesToBeUpdated, cookiesFromStorage);
        } 
        logCookieInfo(url, "HttpClient request");

        // Lenient parsing, browser-compatible cookie rules and one combined Cookie header are set
        // on each method. The HEAD probe, every POST and every redirect POST get the same cookie
        // handling.
        httpMethod.getParams().makeLenient();
        httpMethod.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
        httpMethod.getParams().setBooleanParameter(HttpMethodParams.SINGLE_COOKIE_HEADER, Boolean.TRUE);
        
        // Compression headers go only on POSTs, so the HEAD in connect never asks for gzip.
        // getRequestEntity later removes Content-Encoding whenever the body ends up uncompressed.
        if(m_Connection.canCompressHttpResponse() && httpMethod instanceof PostMethod) {
            httpMethod.addRequestHeader("Accept-Encoding", "gzip");
        }
        if(m_Connection.canCompressHttpRequest() && httpMethod instanceof PostMethod) {
            httpMethod.addRequestHeader("Content-Encoding", "gzip");
        }
    }
    
    // Executes the method and times it as the request's round trip.
    private int executeTimed(RequestHandle rh, HttpMethod httpMethod) throws IOException {
        // Each call overwrites both fields, so after redirects the handle holds only the last
        // round trip. A reply 40 ms after sending gives an elapsed value of 40,000,000 ns.
        rh.m_RequestSentTime = System.nanoTime();
        int statusCode = m_HttpClient.executeMethod(httpMethod);
        rh.m_RequestElapsed = System.nanoTime() - rh.m_RequestSentTime;
        return statusCode;
    }

    private void releaseConnection(HttpMethod httpMethod) {		
        if(httpMethod != null) {			
            try {
                // Returns the pooled connection to the manager. A failure is only logged, so
                // callers in finally blocks never see it.
                httpMethod.releaseConnection();
            } catch(Throwable t) {
                RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, t.getMessage(), t);
            }
        }
    }
    
    /**
     * Synchronized together with the null check, so two threads connecting at once build a single
     * client. The pool allows getMaxConnections() connections per host, and a request waits up to
     * 20 seconds (1000 * 20 ms) for a free pooled connection.
     */
    private synchronized void createHttpClient() {
        // Shortcut for when HttpClient for this instance 
	// of HttpServerConnection is already created.
        if(m_HttpClient != null) {
            return;
        }
        
        MultiThreadedHttpConnectionManager mgr = 
            new MultiThreadedHttpConnectionManager();
        mgr.getParams().setMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION, 
						 m_Connection.getMaxConnections());
        m_HttpClient = new HttpClient(mgr);
        
        if(m_Connection.useProxy()) { 
            m_HttpClient.getHostConfiguration().setProxy(m_Connection.getProxyHost(), m_Connection.getProxyPort());
        }
        m_HttpClient.getParams().setConnectionManagerTimeout(1000 * 20);
        
        // Cookies configured on the connection become the client's initial state. With none, the
        // client keeps its default empty state.
        Cookie[] cookies = getCookiesList();
        if(cookies != null && cookies.length > 0) {
            HttpState initialState = new HttpState();
            initialState.addCookies(cookies);
            m_HttpClient.setState(initialState);
        }
	// The SSL verification level and a non-empty alternate SSL protocol are stored as client
	// parameters under keys from Constants; an empty protocol string is not stored.
	m_HttpClient.getParams().setParameter(Constants.SSL_VERIFICATION_LEVEL,
					      getConnection().getSSLVerificationLevel());
	if (getConnection().getAlternateSSLProtocol() != null &&
	    getConnection().getAlternateSSLProtocol().length() > 0)
	    m_HttpClient.getParams().setParameter(Constants.ALT_SSL_PROTOCOL,
						  getConnection().getAlternateSSLProtocol());
    }
    
    // Returns array of Cookie objects to be submitted in the request's header.
    private Cookie[] getCookiesList() {
        // Parses each configured cookie string into a Cookie. For example, 'SID=abc; expires=30;
        // path=/app; secure=true' gives name SID, value abc, max age 1800 seconds, path /app,
        // secure true, and the default URL's host as domain. Returns null when nothing is
        // configured and an empty array when every string is rejected.
        List<String> cookiesList = m_Connection.getCookies();
        
        if((cookiesList == null) || (cookiesList.isEmpty())) {
            return null;
        }
        
        // Space, tab, '=' and ';' all split tokens. A name or value containing any of them is cut
        // at that character, and the attribute names below only match as whole tokens.
        final String COOKIE_SEPARATORS = " \t=; "; 
        boolean skipCookie = false;
        ArrayList<Cookie> retCookies = new ArrayList<Cookie>();
        boolean ckSecure = false;
	String domain = null;
	String path = null;
        
        for(Iterator<String> iter = cookiesList.iterator(); iter.hasNext();) {
            String ckName = null;
            String ckVal = null;
            String ckDomain = null;
            String ckPath = null;
            int expTimeMins = -1;
            // -2 means no expires attribute was seen. After parsing it becomes -1, so the cookie
            // never expires.
            int expTimeSecs = -2;   // Secs from Now. -1 = Never Expires. -2 => Not Yet Initialized.
            final int kNameProcStep = 0;
            final int kValProcStep = 1;
            int step = kNameProcStep;
            
            skipCookie = false;
            ckSecure = false;
            
            final String ckStr = iter.next();
            StringTokenizer strTok = new StringTokenizer(ckStr, COOKIE_SEPARATORS);
            
            // The first token is the name and the second the value. After that a token counts only
            // if it is one of the four attribute names, in any letter case, which then takes the
            // next token as its value; other tokens are skipped.
            while(strTok.hasMoreTokens()) {
                String tok = strTok.nextToken();
                if(step == kNameProcStep) {
                    ckName = tok;
                    ++step;
                } else if(step == kValProcStep) {
                    ckVal = tok;
                    ++step;
                } else if(tok.equalsIgnoreCase("expires")) {
                    if(strTok.hasMoreTokens()) {
                        tok = strTok.nextToken();
                        try {
                            expTimeMins = Integer.parseInt(tok);
                            // Zero minutes drops the whole cookie and stops reading its tokens. A
                            // negative or non-numeric value means it never expires, and a positive
                            // value such as 15 becomes 900 seconds.
                            if(expTimeMins == 0) {
                                RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, "Cookie '" + ckName + 
                                                                  "' has expiry time set to zero. This cookie will be ignored.");
                                skipCookie = true;
                                break;
                            } else if(expTimeMins < 0) {
                                expTimeSecs = -1;	// Do not process the cookie for expiry time as it never expires.
                                RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, "Cookie '" + ckName + 
                                                                  "' expiry time (" + tok + ") is negative. This cookie will never expire.");
                            } else {
                                expTimeSecs = expTimeMins * 60;
                            }
                        } catch(NumberFormatException e) {
                            expTimeSecs = -1;	// Do not process the cookie for expiry time as it never expires.
                            RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, "Cookie '" + ckName + 
                                                              "' expiry time (" + tok + ") is invalid. This cookie will never expire.");
                        }
                    }
                } else if(tok.equalsIgnoreCase("domain")) {
                    if(strTok.hasMoreTokens()) {
                        tok = strTok.nextToken();
                        ckDomain = tok == null ? "" : new String(tok);
                    }
                } else if(tok.equalsIgnoreCase("path")) {
                    if(strTok.hasMoreTokens()) {
                        tok = strTok.nextToken();
                        ckPath = tok == null ? "" : new String(tok);
                    }
                } else if(tok.equalsIgnoreCase("secure")) {
                    if(strTok.hasMoreTokens()) {
                        tok = strTok.nextToken();
                        // Only true, in any letter case, sets secure. A trailing 'secure' with no
                        // token after it leaves the cookie not secure.
                        ckSecure = Boolean.parseBoolean(tok);
                    }
                }
            }
            
            if(!skipCookie) {
                // A cookie needs both a non-empty name and a non-empty value. A string holding
                // only 'SID' is rejected with a warning.
                if((ckName == null) || (ckName.isEmpty()) || (ckVal == null) || (ckVal.isEmpty())) {
                    RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, "An invalid cookie String was passed as a command line argument." + 
						       " This will be ignored. \n Cookie String: '" + ckStr + "'.");
                    continue;
                }
                
                if(expTimeSecs < -1) {
                    expTimeSecs = -1;
                    RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, "Cookie '" + ckName + 
                                                      "' expiry time was not set. This cookie will never expire.");
                }
                
                if((ckDomain == null) || (ckPath == null)) {
                    // The host and path of the default transport URL are computed once and shared
                    // by all later cookies in this call that lack a domain or path. If that URL is
                    // malformed, both stay null and the next such cookie tries again.
                    if(domain == null) {
                        try {
			    URL url = new URL(getURL(null));
                            domain = url.getHost();                            
                            path = (url.getPath());                            
                            
                            // Chop-off trailing slash '/'
                            // Not doing this will make cookie storing fail making the cookie not available 
                            //   for subsequent requests
                            if((path.length() > 1) && (path.endsWith("/"))) 
                                path = path.substring(0, path.length() - 1);
                        } catch(MalformedURLException murlE) {
                            RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, "Exception thrown: " + murlE.toString() + 
                                                              "\n" + CoreException.getStackTraceAsString(murlE));
                        }
                    }
                }
                
                if(ckDomain == null)
                    ckDomain = domain;
                if(ckPath == null)
                    ckPath = path;                
                
                // expTimeSecs is passed as HttpClient's max-age argument, where -1 gives the
                // cookie no expiry date.
                Cookie cookie = new Cookie(ckDomain, ckName, ckVal, ckPath, expTimeSecs, ckSecure);
                String msg = "Cookie '" + ckName + "' added; " + "domain=" + ckDomain + 
                    "; path=" + ckPath + "; secure=" + ckSecure;
                if(expTimeSecs == -1)
                    msg += ". The cookie never expires.";
                else
                    msg += ". Cookie expires in " + expTimeMins + " mins.";
                RequestResponseMgrBase.LOGGER.log(LogLevel.INFO, msg);
                retCookies.add(cookie);
            }
        }
        return retCookies.toArray(new Cookie[0]);
    }
    
    public ConnectionVo getConnection() {
        return m_Connection;
    }
		
    private RequestEntity getRequestEntity(HttpMethod httpMethod, 
					   byte[] requestPayload, 
					   AttachmentVo[] attachments) {
	// Builds the body for a binary payload. Without attachments it is an octet-stream, gzipped
	// when the connection compresses requests. With attachments it is multipart and never
	// compressed. attachments may be empty but must not be null.
	RequestEntity re = null;
        boolean compressRequest = (m_Connection.canCompressHttpRequest() && httpMethod instanceof PostMethod);
        
	if (attachments.length <= 0) {
            if(compressRequest) {
                byte[] compressedRequestPayload = compressByteArray(requestPayload);
                // compressByteArray returns null on an IOException. The Content-Encoding header
                // that prepareHttpRequest added is then removed, so the plain bytes are not
                // announced as gzip.
                if(compressedRequestPayload != null) {
                    re = new ByteArrayRequestEntity(compressedRequestPayload, "application/octet-stream");
                } else {
                    /**
                     * something went wrong in compressing the request payload. go with un-compressed version of it.
                     */
                    Header header = httpMethod.getRequestHeader("Content-Encoding");
                    httpMethod.removeRequestHeader(header);
                    re = new ByteArrayRequestEntity(requestPayload, "application/octet-stream");
                }
            } else {
                re = new ByteArrayRequestEntity(requestPayload, "application/octet-stream");
            }
	} else {
            // the multipart body is not compressed
            httpMethod.removeRequestHeader("Content-Encoding");
            // One part for the payload plus one per attachment, with the payload always first: two
            // attachments give three parts.
            Part[] parts = new Part[attachments.length + 1];
            PartSource ps = new ByteArrayPartSource(null, requestPayload);
            parts[0] = new FilePart("RequestPayload", ps);
            
            for (int i = 0; i < attachments.length; ++i) {
                parts[i + 1] = getAttachmentFilePart(attachments[i]);
            }
            re = new MultipartRequestEntity(parts, httpMethod.getParams());
	}
        
	return re;
    }

    private RequestEntity getRequestEntity(HttpMethod httpMethod,
					   String xmlRequestPayload,
					   AttachmentVo[] attachments) {
	// XML bodies are never compressed. Without attachments the string is sent as text/xml with a
	// null charset, which leaves the character set to HttpClient's default; if that throws
	// UnsupportedEncodingException, the entity stays null. With attachments the XML becomes the
	// first, string part of a multipart body.
	RequestEntity re = null;
	// the XML body is not compressed
	httpMethod.removeRequestHeader("Content-Encoding");

	if(attachments.length <= 0) {
	    try {
		re = new StringRequestEntity(xmlRequestPayload, "text/xml", null);
	    } catch(UnsupportedEncodingException uee) {
		// do nothing
	    }
	} else {
	    Part[] parts = new Part[attachments.length + 1];
	    parts[0] = new StringPart("XmlRequestPayload", xmlRequestPayload);
	    for(int i=0;i<attachments.length; ++i) {
		parts[i + 1] = getAttachmentFilePart(attachments[i]);
	    }
	    re = new MultipartRequestEntity(parts, httpMethod.getParams());
	}

	return re;
    }

    private FilePart getAttachmentFilePart(AttachmentVo attachment) {
	// The part name packs the attachment's name and request id: name 'report.pdf' and id 7 give
	// 'name=report.pdf; id=7', which AttachmentVo.encode then encodes as a whole.
	PartSource ps = new AttachmentPartSource(attachment);
        String name = "name=" + attachment.getName();
        name += ("; id=" + attachment.getRequestId_());
	name = AttachmentVo.encode(name);
	return new FilePart(name, ps, attachment.getMimeType(), 
			  attachment.getCharset());
    }
    
    /**
     * Builds the ResponseWrapper from a finished method, then copies the response's cookies into
     * the opened storage.
     */
    private ResponseWrapper parseResponse(HttpMethodBase httpMethod) throws IOException {
        ResponseWrapper respWrapper = null;
        boolean compressed = false;
	long elapsedTime = 0;
        
	Header[] headers = httpMethod.getResponseHeaders();
        if (headers != null) {
	    // Counts down the two headers it looks for, gzip Content-Encoding and
	    // ASCFServer-Elapsed-Nano, so the scan stops once both are seen. With either missing it
	    // reads every header, and a missing elapsed header leaves the server time at 0.
	    int nRemaining = 2;
            for (Header header : headers) { 
                if (header.getName().equalsIgnoreCase("Content-Encoding") &&
                        header.getValue().equalsIgnoreCase("gzip")) {
                    compressed = true;
		    nRemaining--;
                }
		if (header.getName().equalsIgnoreCase("ASCFServer-Elapsed-Nano")) {
		    // A non-numeric elapsed value makes Long.valueOf throw NumberFormatException out of
		    // parseResponse.
		    elapsedTime = (Long.valueOf(header.getValue())).longValue();
		    nRemaining--;
		}
		if (nRemaining == 0) {
		    break;
		}
            }
        }
        
        // A Content-Disposition starting with attachment makes the body an AttachmentVo. Otherwise
        // the whole body is read into bytes.
        if (isResponseAnAttachment(httpMethod) == false) {
            byte[] respPayload = null;
            if(compressed) {
                GZIPInputStream gis = new GZIPInputStream(httpMethod.getResponseBodyAsStream());
                respPayload = Util.getBytes(gis);
            } else {
                // In XML mode an uncompressed body is read as a string and turned back into bytes
                // with the platform default charset. A gzipped body is always decompressed as raw
                // bytes.
                if(m_bSerializeAsXml) {
                    respPayload = (httpMethod.getResponseBodyAsString()).getBytes();
                } else {
                    respPayload = Util.getBytes(httpMethod.
                                                getResponseBodyAsStream());
                }
            }
            respWrapper = new ResponseWrapper(respPayload);
	} else {
	    respWrapper = new ResponseWrapper(getResponseAttachment(httpMethod, 
								    compressed));
	}
	respWrapper.setServerElapsedTime(elapsedTime);
        // Storing this response's cookies lets the next prepareHttpRequest read them back from the
        // storage.
        logCookieInfo(httpMethod.getURI().toString(), "HttpClient response");
        addCookiesToStorage();
        return respWrapper;
    }
    
    private AttachmentVo getResponseAttachment(HttpMethodBase httpMethod,
					       boolean compressed) 
	throws IOException 
    {
	// The stream is not read here; the AttachmentVo keeps it. It reads from the method's
	// connection, which doRequest releases in its finally block only after onAttachmentDownload
	// returns.
	InputStream is = (compressed ? (new GZIPInputStream(httpMethod.getResponseBodyAsStream())) : httpMethod.getResponseBodyAsStream());

	String name = getAttachmentName(httpMethod);
	String filename = getAttachmentFileName(httpMethod);
	String mimeType = getResponseMimeType(httpMethod);
	String charset = getResponseCharset(httpMethod);

	long len = httpMethod.getResponseContentLength();
        // An unknown length, which HttpClient reports as -1, is passed on as 0.
        if(len < 0) {
            len = 0;
        }

	return new AttachmentVo(filename, is, 
						   len, 
						   name, charset, mimeType);
    }

    private boolean isResponseAnAttachment(HttpMethod httpMethod) {
	// Leading spaces are trimmed before the test, and the match is case-sensitive: ' attachment;
	// ...' counts, but 'Attachment' does not.
	Header header = getContentDisposition(httpMethod);
	if (header != null && header.getValue().trim().startsWith("attachment")) {
	    return true;
	}
	return false;
    }

    private Header getContentDisposition(HttpMethod httpMethod) {
	return httpMethod.getResponseHeader("Content-Disposition");
    }

    private String getAttachmentName(HttpMethod httpMethod) {
	// Expects the first Content-Disposition element to carry a name parameter. The value is
	// decoded by AttachmentVo.decode first and decodeCommaSemiColon second.
	HeaderElement helm = (getContentDisposition(httpMethod)).
	    getElements()[0];
	String name = (helm.getParameterByName("name")).getValue();
	return AttachmentVo.decodeCommaSemiColon(AttachmentVo.decode(name));
    }

    private String getAttachmentFileName(HttpMethod httpMethod) {
	// Same steps as getAttachmentName, but reads the filename parameter, which becomes the
	// AttachmentVo's file name.
	HeaderElement helm = (getContentDisposition(httpMethod)).
	    getElements()[0];
	String name = (helm.getParameterByName("filename")).getValue();
	return AttachmentVo.decodeCommaSemiColon(AttachmentVo.decode(name));
    }
    
    private Header getResponseContentType(HttpMethod httpMethod) {
	return httpMethod.getResponseHeader("Content-Type");
    }
    
    private String getResponseCharset(HttpMethod httpMethod) {
	// Reads the charset parameter of the first Content-Type element: 'text/plain; charset=UTF-8'
	// gives UTF-8.
	HeaderElement helm = (getResponseContentType(httpMethod)).
	    getElements()[0];
	// a binary attachment may come without a charset: it gets the default one
	NameValuePair charset = helm.getParameterByName("charset");
	return charset == null ? AttachmentVo.DEF_CHARSET : charset.getValue();
    }

    private String getResponseMimeType(HttpMethod httpMethod) {
	// The MIME type is the first element's name, so 'text/plain; charset=UTF-8' gives
	// 'text/plain'.
	HeaderElement helm = (getResponseContentType(httpMethod)).
	    getElements()[0];
	return helm.getName();
    }
    
    private String getURL(TransportMode mode) {
	// A null mode means the connection's default transport mode. A mode that is neither UNSECURED
	// nor SECURED, or a null or empty URL for the chosen mode, throws CoreRuntimeException with
	// UIF_NO_URL_SPECIFIED.
	String url = null;
	ConnectionVo connection = getConnection();
	
	if (mode == null)
	    mode = connection.getDefaultTransportMode();
	if (TransportMode.UNSECURED.equals(mode)) {
	    url = connection.getURL();
	} else if (TransportMode.SECURED.equals(mode)) {
	    url = connection.getSecuredURL();
	    RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE,"using secured URL..." + url);
	}
	if ((url != null) && (url.length() > 0)) {
	    return url;
	} else {
	    throw new CoreRuntimeException(LStr.make("UIF_NO_URL_SPECIFIED", mode));
	}
    }
    
    boolean isEqual(Cookie c1, Cookie c2) {
        // Adds a value comparison on top of Cookie.equals.
        return c1.equals(c2) && ((c1.getValue()).equals(c2.getValue()));
    }

    private void checkSharedJarVersions(HttpMethod method)
	throws Exception {
	// The Version-Information header is decoded with AttachmentVo.decode, logged next to the
	// client's versions and handed to VersionChecker. Anything that call throws goes up to
	// connect; a missing header is only logged.
	Header header = 
	    method.getResponseHeader("Version-Information");
	
	if (header != null && header.getValue() != null) {
	    String val = AttachmentVo.decode(header.getValue());
	    RequestResponseMgrBase.LOGGER.log(LogLevel.FINEST, "Server Shared Jar Version Information:" + val);
	    RequestResponseMgrBase.LOGGER.log(LogLevel.FINEST, "Client Shared Jar Version Information:" + 
					      VersionChecker.getSharedJarVersions());
	    VersionChecker.checkSharedJarVersions(val);
	} else {
	    // Server sent no version information in the header.
	    RequestResponseMgrBase.LOGGER.log(LogLevel.FINEST, "No Shared Jar version header from the server");
	}
    }

    /**
     * These flags are read by other classes in the package. They stay false until a successful
     * HEAD in connect sets them.
     */
    boolean getSerializeAsXml() {
        return m_bSerializeAsXml;
    }
    
    boolean getCompareXmlHttpPayloads() {
        return m_bCompareXmlPayloads;
    }
  
    boolean getPrintXmlPayload() {
        return m_bPrintXmlPayload;
    }
    
    /**
     * Static, so after the constructor registers it, one factory serves every instance in the JVM.
     */
    private static ProtocolSocketFactory easySSLProtocolSocketFactory = null;
    
    /**
     * Gzips a byte array in memory. A connection level from 1 to 9 sets the deflater level; 0,
     * negative or larger values keep the default. finish writes the gzip trailer before the bytes
     * are taken, and an IOException returns null.
     */
    private byte[] compressByteArray(byte[] bytesIn) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytesIn);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            int compressionLevel = m_Connection.getCompressHttpRequestLevel();
            UIFGZIPOutputStream gzos = new UIFGZIPOutputStream(baos);
            if(compressionLevel > 0 && compressionLevel < 10)
                gzos.setLevel(compressionLevel);
            Util.copy(bais, gzos);
            bais.close();
            gzos.finish();
            gzos.close();
            return baos.toByteArray();
        } catch(IOException ioe) {
            RequestResponseMgrBase.LOGGER.log(LogLevel.SEVERE, ioe.toString(), ioe);
            return null;
        }
    }
    
    /**
     * GZIPOutputStream keeps its Deflater in the protected field def; this subclass only makes the
     * level settable from outside.
     */
    final class UIFGZIPOutputStream extends GZIPOutputStream {
        public UIFGZIPOutputStream(OutputStream out) throws IOException {
            super(out);
        }
        
        /**
         * Sets the compression level.
         * @param level compression level.
         */
        public void setLevel(int level) {
            def.setLevel(level);
        }
    }    
    
    //Change Listener for Redirect event
    private HttpReqRedirectListener m_HttpRedirListener = null;
    
    // Sets the HTTP redirect listener
    public void registerHttpReqRedirectListener(HttpReqRedirectListener listener) {
        // Only the binary doRequest consults the listener. Passing null stops the consultation.
        m_HttpRedirListener = listener;
    }
    
    /**
     * Each client cookie takes the value of the first stored cookie with the same name; its
     * domain, path and expiry are kept. Stored cookies with no same-named client cookie are not
     * added, and a null or empty array on either side does nothing.
     */
    private void updateCookies(Cookie[] cookiesToBeUpdated, Cookie[] cookiesFromStorage) {
        if ((cookiesToBeUpdated == null) || (cookiesToBeUpdated.length == 0))
            return; // http client has no cookies
        if ((cookiesFromStorage == null) || (cookiesFromStorage.length == 0))
           return; // there are no cookies in real cookie storage
        for (Cookie httpClientCookie : cookiesToBeUpdated) {
            for (Cookie storageCookie : cookiesFromStorage) {
                if (httpClientCookie.getName().equals(storageCookie.getName())) {
                    // we have the same cookie
                    if (UifCookieStorage.DEBUG_LOGGING_ENABLED) 
                        UifCookieStorage.COOKIE_LOGGER.log(LogLevel.DEBUG, "HttpClient#updateCookies: before update=[" + 
                                                           makeHttpClientCookieString(httpClientCookie) + "]");
                    httpClientCookie.setValue(storageCookie.getValue());
                    if (UifCookieStorage.DEBUG_LOGGING_ENABLED) 
                        UifCookieStorage.COOKIE_LOGGER.log(LogLevel.DEBUG, "HttpClient#updateCookies: after update=" +            
                                                           makeHttpClientCookieString(httpClientCookie) + "]");
                    break;
                }
            }
        }
    }
    
    private String makeHttpClientCookieString(Cookie hcCookie) {
        // Formats a cookie for the debug log as name=value;expires=...;domain=...;path=..., adding
        // ;secure only for secure cookies.
        StringBuffer str = new StringBuffer();
        str.append(hcCookie.getName()).append("=");
        str.append(hcCookie.getValue());
        str.append(";expires=").append(hcCookie.getExpiryDate());
        str.append(";domain=").append(hcCookie.getDomain());
        str.append(";path=").append(hcCookie.getPath());
        if (hcCookie.getSecure())
            str.append(";secure");
        return str.toString();
    }
    
    private void logCookieInfo(String url, String direction) {
        // Does nothing unless cookie debug logging is on. Otherwise it logs every client cookie,
        // separated by commas, or an empty list.
        if (UifCookieStorage.DEBUG_LOGGING_ENABLED == false)
            return;
        Cookie[] cookies = m_HttpClient.getState().getCookies();
        if (cookies != null && cookies.length > 0) {
            StringBuffer cookieStr = new StringBuffer(500);
            for (int index = 0; index < (cookies.length - 1); index++) {
                cookieStr.append(makeHttpClientCookieString(cookies[index]));
                cookieStr.append(", ");
            }
            cookieStr.append(makeHttpClientCookieString(cookies[cookies.length - 1]));
            UifCookieStorage.COOKIE_LOGGER.
                log(LogLevel.DEBUG, direction + ": URL=[" + url + "], Cookies=[" + cookieStr + "]");
        } else {
            UifCookieStorage.COOKIE_LOGGER.
                log(LogLevel.DEBUG, direction + ": URL=[" + url + "], Cookies=[]");
        }
    }
    
    /**
     * Opens the connection's cookie storage, if it has one, and fills it with the cookies known so
     * far.
     */
    public void activateCookieStorage() {
        UifCookieStorage cookieStorage = m_Connection.getCookieStorage();
        if (cookieStorage == null) {
            return;
        }
        cookieStorage.open();
        // Put the current cookies into the newly opened storage.
        addCookiesToStorage();
    }
    
    private void addCookiesToStorage() {
        UifCookieStorage cookieStorage = m_Connection.getCookieStorage();
        // Only a storage that exists and is opened is written to.
        if ((cookieStorage != null) && (cookieStorage.isOpened())) {
            Cookie[] cookies = null;
            // Without an HttpClient, fall back to the cookies configured on the connection.
            if (m_HttpClient == null)
                cookies = getCookiesList();
            else
                cookies = m_HttpClient.getState().getCookies();                
            // Before connect creates the client, the configured strings are parsed again. When
            // none are configured, getCookiesList gives null, and that null is what addCookies
            // receives.
            cookieStorage.addCookies(cookies);
        }
    }
}
