package com.mellano.uif.client.connection;

import mellano.core.logging.LogLevel;

import com.mellano.uif.common.UifLocalizableString;
import com.mellano.uif.common.datatype.TransportMode;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.Cookie;

/**
 * The class that encapsulates connection information.
 * 
 */
public final class ConnectionVo implements Serializable
{
    private static final long serialVersionUID = -1200301085009486256L;
    private int		    m_nProtocol;		//protocol
    private String	    m_strClientId;		//client id
    private String	    m_strConnectionId;	//connection id if any
    private List<String>	    m_BackendIds = null; //backend ids for this connection
    private boolean	    m_canAuthenticate = true;
    private Cookie	    m_Cookie;		//cookie information
    private String	    m_strTicket;	//ticket information
    private String		m_strURL;		//URL
    private String		m_strSecuredURL; //secured URL
    private TransportMode m_DefTransportMode; //default transport mode
    private boolean		m_bUseProxy = false;		//whether to use proxy for the connection
    private String		m_strProxyHost;	//proxy host
    private int			m_nProxyPort;	//proxy port
    private boolean		m_bCompressHttpRequest = false;
    private int	m_CompressHttpRequestLevel = 0;
    private boolean		m_bCompressHttpResponse = false; //compressing Http Response
    /** Timestamp for last request. */
    private long		m_LastRequestTime;	
    private String			m_AlternateSSLProtocol;
    private int m_SSLVerificationLevel = 1;
    // Maximum number of connection to allow. 
    private int m_MaxConnections = 10;
    private		int		m_nTimeoutSecs = 0;

    private List<String> cookiesList;
    private boolean	m_bEncryptPwd = true;
    
    public static final int INPROC = 100;
    public static final int RMI = 101;
    public static final int HTTP = 102;
    private UifCookieStorage cookieStorage = null;
    public static final String DEFAULT_SERVER_ID = "defaultServerId";

    private ConnectionVo(int protocol, String url, String surl, TransportMode mode, String proxyHost, int proxyPort,
	    boolean canAuthenticate, String connectionId, List<String> backendIds)
    {
    	m_nProtocol = protocol;
    	m_strURL = url;
    	m_strSecuredURL = surl;
    	m_DefTransportMode = mode;
    	
    	if (proxyHost == null)
    	{
    		m_bUseProxy = false;
    	}
    	else
    	{
    		m_bUseProxy = true;
    		m_strProxyHost = proxyHost;
    		m_nProxyPort = proxyPort;
    	}
    	
    	m_strConnectionId = connectionId;
    	m_canAuthenticate = canAuthenticate;
    	m_BackendIds = backendIds;
    	if (m_BackendIds == null)
    	{
    		m_BackendIds = new ArrayList<String>();
    	}
    	
    	try
        {
            m_strClientId = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException uhe)
        {
        	RequestResponseMgrBase.LOGGER.log(LogLevel.WARNING, uhe.getMessage(), uhe);
            m_strClientId = "";
        }
    }

    /**
     * @param compressHttpRequest
     * @param compressHttpRequestLevel
     * @param compressHttpResponse
     */
    private ConnectionVo(int protocol, String url, String surl, TransportMode mode, String proxyHost, int proxyPort,
	    boolean compressHttpRequest, int compressHttpRequestLevel, boolean compressHttpResponse, boolean canAuthenticate,
	    String connectionId, List<String> backendIds)
    {
    	this(protocol, url, surl, mode, proxyHost, proxyPort, canAuthenticate, connectionId, backendIds);
    	
    	if(protocol == HTTP)
    	{
    		m_bCompressHttpRequest = compressHttpRequest;
    		m_CompressHttpRequestLevel = compressHttpRequestLevel;
    		m_bCompressHttpResponse = compressHttpResponse;
    	}
    }

	/**
	* Method setCookies.
	* @param cookies
	*/
    public void setCookies(List<String> cookies)
    {
    	this.cookiesList = cookies;
    }

	/**
	 * Method getCookies.
	 * @return List
	 */
    List<String> getCookies()
    {
    	return cookiesList;
    }
    
    /**
	* Method setCookie.
	* @param cookie
	*/
    void setCookie(Cookie cookie)
    {
    	m_Cookie = cookie;
    }

	/**
	 * Method getCookie.
	 * @return Cookie
	 */
    Cookie getCookie()
    {
    	return m_Cookie;
    }
    
    /**
     * Method setTicket.
     * @param ticket
     */
    void setTicket(String ticket)
    {
    	m_strTicket = ticket;
    }
    
    /**
     * Method getTicket.
     * @return String
     */
    public String getTicket()
    {
    	return m_strTicket;
    }
    
    /**
     * Method getProtocol.
     * @return int
     */
    public int getProtocol()
    {
    	return m_nProtocol;
    }

    /**
     * Method getClientId.
     * @return String
     */
    public String getClientId()
    {
    	return m_strClientId;
    }

    /**
     * Method getConnectionId.
     * @return String
     */
    public String getConnectionId()
    {
    	return m_strConnectionId;
    }
    
    public List<String> getBackendIds()
    {
        return m_BackendIds;
    }
    
    public boolean canAuthenticate()
    {
        return m_canAuthenticate;
    }
 
    /**
	 * @return Returns the m_strURL.
	 */
    public String getURL()
    {
        return m_strURL;
    }

    /**
	 * @return Returns the value of the cookie, or null if there is none.
	 */
    public String getCookieString()
    {
    	if (m_Cookie != null)
    		return m_Cookie.getValue();
    	else
    		return null;
    }

	/**
	 * @return Returns the m_strSecuredURL.
	 */
    public String getSecuredURL()
    {
        return m_strSecuredURL;
    }
	
	/**
	 * @return Returns the m_DefTransportMode.
	 */
	public TransportMode getDefaultTransportMode()
    {
        return m_DefTransportMode;
    }

	public boolean useProxy()
	{
		return m_bUseProxy;
	}
	
	public String getProxyHost()
	{
		return m_strProxyHost;
	}

	public int getProxyPort()
	{
		return m_nProxyPort;
	}

	public boolean canCompressHttpRequest() {
		return m_bCompressHttpRequest;
	}
	
	public boolean canCompressHttpResponse()
	{
		return m_bCompressHttpResponse;
	}
	
	public int getCompressHttpRequestLevel() {
		return m_CompressHttpRequestLevel;
	}

	
	/**
	 * @return Returns the m_lastRequestTime.
	 */
	public long getLastRequestTime()
	{
		return m_LastRequestTime;
	}

	/**
	 * Sets the timestamp of the last request.
	 * @param timestamp
	 */
	synchronized void setLastRequestTime(long timestamp)
	{
		m_LastRequestTime = timestamp;
	}
    
	/* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("ConnectionVo=[").append("\n");
    
        buf.append("\t").append("Protocol= ").append(m_nProtocol).append("\n");
        buf.append("\t").append("URL= ").append(m_strURL).append("\n");
        buf.append("\t").append("SecuredURL= ").append(m_strSecuredURL).append("\n");
        buf.append("\t").append("ClientId= ").append(m_strClientId).append("\n");
        buf.append("\t").append("ConnectionId= ").append(m_strConnectionId).append("\n");
        buf.append("\t").append("BackendIds= ").append(m_BackendIds).append("\n");
        buf.append("\t").append("CanAuthenticate= ").append(m_canAuthenticate).append("\n");
        buf.append("\t").append("DefaultTransportMode= ").append(m_DefTransportMode).append("\n");
        buf.append("\t").append("CanCompressHttpRequest= ").append(m_bCompressHttpRequest).append("\n");
        buf.append("\t").append("CanCompressHttpResponse= ").append(m_bCompressHttpResponse).append("\n");
        buf.append("\t").append("Ticket= ").append(m_strTicket).append("\n");
        buf.append("\t").append("Cookie= ").append(m_Cookie).append("\n");
    
        buf.append("]");
        
        return buf.toString();
    }
    
    /**
     * Method buildInprocConnection.
     * @return ConnectionVo
     */
    public static ConnectionVo buildInprocConnection()
    {
        return buildInprocConnection(true, null, null);
    }
    
    public static ConnectionVo buildInprocConnection(boolean canAuthenticate, String connectionId, List<String> backendIds)
    {
        return new ConnectionVo(INPROC, "", "", TransportMode.UNSECURED, null, 0, canAuthenticate, connectionId, backendIds);
    }

    /**
     * Method buildRmiConnection.
     * @param url
     * @return ConnectionVo
     */
    public static ConnectionVo buildRmiConnection(String url)
    {
    	return buildRmiConnection(url, true, null, null);
    }
    
    /**
     * @param url
     * @return ConnectionVo
     */
    public static ConnectionVo buildRmiConnection(String url, boolean canAuthenticate,
            String connectionId, List<String> backendIds)
    {
        if((url != null) && (url.length() > 0))
        {
        	return new ConnectionVo(RMI, url, "", TransportMode.UNSECURED, null, 0, canAuthenticate, connectionId, backendIds);
        }
        else
        {
            throw new IllegalArgumentException("No URL specified");
        }
    }
    public static ConnectionVo buildHttpConnection(String url, String secURL, TransportMode defTransMode)
    {
    	return buildHttpConnection(url, secURL, defTransMode, null, 0, false, 0, false);
    }
 
	public static ConnectionVo buildHttpConnection(String url, String secURL, TransportMode defTransMode,
			String proxyHost, int proxyPort, boolean compressHttpRequest,  int compressHttpRequestLevel, boolean compressHttpResponse)
	{
		return buildHttpConnection(url, secURL, defTransMode, proxyHost, proxyPort, compressHttpRequest, compressHttpRequestLevel,
									compressHttpResponse, true, null, null, null);
	}
	
	/**
     * @param compressHttpRequest
	 * @param compressHttpRequestLevel
     * @param compressHttpResponse
     * @return ConnectionVo
     */
    public static ConnectionVo buildHttpConnection(String url, String secURL, TransportMode defTransMode, 
                                                   String proxyHost, int proxyPort, boolean compressHttpRequest, 
												   int compressHttpRequestLevel, boolean compressHttpResponse, 
												   boolean canAuthenticate, String connectionId, List<String> backendIds,
												   String alternateSSLProtocol)
    {
    	return buildHttpConnection(url, secURL, defTransMode, proxyHost, proxyPort, compressHttpRequest, compressHttpRequestLevel,
				compressHttpResponse, canAuthenticate, connectionId, backendIds, alternateSSLProtocol,
				/* maxConnections */ -1, /* sslVerificationLevel */ 1);
    }
    
    public static ConnectionVo buildHttpConnection(String url, String secURL, TransportMode defTransMode, 
            String proxyHost, int proxyPort, boolean compressHttpRequest, 
			int compressHttpRequestLevel, boolean compressHttpResponse, 
			boolean canAuthenticate, String connectionId, List<String> backendIds,
			String alternateSSLProtocol, int maxConnections, int sslVerificationLevel)
	{
        if(((url != null) && (url.length() > 0)) || ((secURL != null) && (secURL.length() > 0)))
        {
            if(defTransMode == null)
            {
            	defTransMode = TransportMode.UNSECURED;

            	if((url == null) || (url.length() <= 0))
            	{
                	defTransMode = TransportMode.SECURED;
            	}
            }
            else if(TransportMode.UNSECURED.equals(defTransMode))
	    	{
            	if((url == null) || (url.length() <= 0))
            	{
            		throw new IllegalArgumentException("NO URL specified");
            	}
	    	}
            else if(TransportMode.SECURED.equals(defTransMode))
	    	{
	        	if((secURL == null) || (secURL.length() <= 0))
	        	{
	        		throw new IllegalArgumentException("NO Secured URL specified");
	        	}
	    	}
            	
            ConnectionVo connection = new ConnectionVo(HTTP, url, secURL, defTransMode, proxyHost, proxyPort, 
            										   compressHttpRequest, compressHttpRequestLevel, 
            										   compressHttpResponse, canAuthenticate, connectionId, backendIds);
            
            connection.setAlternateSSLProtocol(alternateSSLProtocol);

            connection.setMaxConnections(maxConnections);

            connection.setSSLVerificationLevel(sslVerificationLevel);

            return connection;	        
        }
        else
        {
            throw new IllegalArgumentException("NO URL or Secured URL specified");
        }
    }
	
/**
	* Method getConnectionTimeout.
	* @return int
	*/
    int getConnectionTimeout()
    {
    	return m_nTimeoutSecs;
    }
 
	/**
	* Method setConnectionTimeout.
	* @param timeoutSecs
	*/
    void setConnectionTimeout(int timeoutSecs)
    {
        m_nTimeoutSecs = timeoutSecs;
    }

    /**
     * Checks if the user authentication password can be encrypted.
     * @return true if password encryption is active, false otherwise.
     */
    boolean canEncryptPwd(){
    	return m_bEncryptPwd;
    }
    
    /**
     * Sets property for encrypting the password.
     * @param bEncryptPwd if true, encryption will be used.
     */
    void setCanEncryptPwd(boolean bEncryptPwd){
    	m_bEncryptPwd = bEncryptPwd;
    }
    
    /**
	 * Method to return the localized server name
	 * @param serverID
	 * @return the displayable server name
	 */
	public static String getServerDisplayableName(String serverID)
	{
		//if null or invalid server id.... set it to default
		if(null == serverID || serverID.length()==0 )
		{
			serverID = DEFAULT_SERVER_ID;	
		}
		
		//get the name from the resource file.
		UifLocalizableString customResourceString = new UifLocalizableString(
				"com.mellano.uif.custom.Resources",
				"SERVER_NAME_" + serverID,
				ConnectionVo.class.getClassLoader(), 
				Locale.getDefault(),
				new Object[0]);
		
		//return it if we have a localized value
    	if(customResourceString.isValid())
		{
    		return  customResourceString.toString();
		}
    	//else if we have a default string in the resources file return that
		else if(serverID.equals(DEFAULT_SERVER_ID))
		{
			customResourceString = new UifLocalizableString(
					"com.mellano.uif.common.Resources",
					"DEFAULT_SERVER_NAME",
					ConnectionVo.class.getClassLoader(), 
					Locale.getDefault(),
					new Object[0]);
			  
			return customResourceString.toString();
		}
		//else return the serverId unchanged
		else
		{
			return  serverID;
		}
	}
	
	public String getAlternateSSLProtocol()
	{
		return m_AlternateSSLProtocol;
	}

  	/**
  	 * 
  	 * @param alternateSSLProtocol
  	 */
  	public void setAlternateSSLProtocol(String alternateSSLProtocol)
  	{
  		m_AlternateSSLProtocol = alternateSSLProtocol;
  	}
  	
	/**
	* Method getMaxConnections.
	* @return int
	*/
    public int getMaxConnections()
    {
    	return m_MaxConnections;
    }
 
	/**
	* Sets the maximum number of conections to allow at one time.
	* Has no effect if the given value is <= 0 or > 20.
	* @param maxConnections
	*/
    public void setMaxConnections(int maxConnections)
    {
    	// Allow a max of 20 connections.
    	if (maxConnections > 0 && maxConnections <= 20) m_MaxConnections = maxConnections;
    }

	public void setCookieStorage(UifCookieStorage cookieStorage) {
		this.cookieStorage = cookieStorage;
	}

	public UifCookieStorage getCookieStorage() {
		return cookieStorage;
	}
	
	public int getSSLVerificationLevel() {
		return m_SSLVerificationLevel;
	}
	
	public void setSSLVerificationLevel(int sslVerificationLevel) {
		this.m_SSLVerificationLevel = sslVerificationLevel;
	}
}
