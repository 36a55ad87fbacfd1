/*
 * Creates TLS sockets for commons-httpclient from one lazily built SSLContext whose only trust
 * manager wraps the platform's default X509 trust manager. A server chain the default manager
 * rejects gets a second chance: its leaf certificate goes to
 * RequestResponseMgrBase.acceptHttpServerCertificate, and the original rejection is rethrown
 * unless that returns true. Every createSocket variant goes through getSSLContext, so the context
 * is built on the first connection.
 */
package com.mellano.uif.client.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * The https socket factory: a server certificate that the default trust manager rejects is
 * accepted only if the RequestResponseMgr's SecurityListener accepts it.
 */
class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory
{
	private final RequestResponseMgrBase m_rrm;
	private SSLContext m_sslContext;

	EasySSLProtocolSocketFactory(RequestResponseMgrBase rrm)
	{
		m_rrm = rrm;
	}

	/**
	 * Synchronized so concurrent first connections build the context once; if building fails the
	 * field stays null, the next call tries again, and the cause is wrapped in an IOException.
	 */
	private synchronized SSLContext getSSLContext() throws IOException
	{
		if (m_sslContext == null)
		{
			try
			{
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				tmf.init((KeyStore) null);
				X509TrustManager defaultTm = null;
				// If several X509 managers are offered, the last one found is kept.
				for (TrustManager tm : tmf.getTrustManagers())
				{
					if (tm instanceof X509TrustManager)
					{
						defaultTm = (X509TrustManager) tm;
					}
				}
				SSLContext ctx = SSLContext.getInstance("TLS");
				// Null key managers and a null SecureRandom let the installed providers supply
				// their defaults.
				ctx.init(null, new TrustManager[] { new ListenerTrustManager(defaultTm) }, null);
				m_sslContext = ctx;
			}
			catch (Exception e)
			{
				throw new IOException(e.getMessage(), e);
			}
		}
		return m_sslContext;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException
	{
		return getSSLContext().getSocketFactory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
		throws IOException, UnknownHostException
	{
		return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
		HttpConnectionParams params) throws IOException, UnknownHostException
	{
		// A connection timeout of 0, or no params, means no limit, so the plain connecting
		// overload is used; otherwise the socket is created unconnected, bound locally, then
		// connected within timeout milliseconds.
		int timeout = (params == null ? 0 : params.getConnectionTimeout());
		if (timeout == 0)
		{
			return createSocket(host, port, localAddress, localPort);
		}
		Socket socket = getSSLContext().getSocketFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		throws IOException, UnknownHostException
	{
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * Any two instances compare equal, whichever manager they serve; hashCode agrees by using the
	 * class's hash.
	 */
	public boolean equals(Object obj)
	{
		return obj != null && obj.getClass() == EasySSLProtocolSocketFactory.class;
	}

	public int hashCode()
	{
		return EasySSLProtocolSocketFactory.class.hashCode();
	}

	/**
	 * Trusts what the default trust manager trusts, and otherwise asks the listener.
	 */
	private class ListenerTrustManager implements X509TrustManager
	{
		private final X509TrustManager m_defaultTm;

		ListenerTrustManager(X509TrustManager defaultTm)
		{
			m_defaultTm = defaultTm;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			m_defaultTm.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			try
			{
				m_defaultTm.checkServerTrusted(chain, authType);
			}
			catch (CertificateException ce)
			{
				// Only chain[0], the server's own certificate, is offered to the listener.
				if (!m_rrm.acceptHttpServerCertificate(chain[0]))
				{
					throw ce;
				}
			}
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return m_defaultTm.getAcceptedIssuers();
		}
	}
}
