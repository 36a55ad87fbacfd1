/*
 * Stand-in for the UIF server (not part of the library): starts the core with its HTTP, HTTPS,
 * RMI and in-process front ends from uif-standin.properties, on 127.0.0.1 only. Run main to
 * serve until killed, or call start(Properties) and stop() from a test.
 */
package com.mellano.uif.server;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

public final class StandInServer
{
	public static final String SETTINGS = "uif-standin.properties";

	private final StandInCore m_Core;
	private StandInHttp m_Http, m_Https;
	private Registry m_Registry;
	private StandInRmi m_Rmi;

	/** RMI server sockets bound to one address; equal ones let the registry and server share a port. */
	private static final class LocalSocketFactory implements RMIServerSocketFactory
	{
		private final String m_Host;

		LocalSocketFactory(String host)
		{
			m_Host = host;
		}

		@Override
		public ServerSocket createServerSocket(int port) throws IOException
		{
			return new ServerSocket(port, 0, InetAddress.getByName(m_Host));
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof LocalSocketFactory && ((LocalSocketFactory) o).m_Host.equals(m_Host);
		}

		@Override
		public int hashCode()
		{
			return m_Host.hashCode();
		}
	}

	private StandInServer(Properties settings)
	{
		m_Core = new StandInCore(settings);
	}

	/** The settings file at path, or the uif-standin.properties on the class path for null. */
	public static Properties loadSettings(String path) throws IOException
	{
		Properties p = new Properties();
		try (InputStream in = path != null ? new FileInputStream(path)
				: StandInServer.class.getClassLoader().getResourceAsStream(SETTINGS))
		{
			if (in == null)
				throw new FileNotFoundException(SETTINGS);
			p.load(in);
		}
		return p;
	}

	/** Starts the front ends whose port is set; this core becomes the in-process one. */
	public static StandInServer start(Properties settings) throws Exception
	{
		StandInServer s = new StandInServer(settings);
		StandInCore c = s.m_Core;
		String host = c.setting("host", "127.0.0.1");
		try
		{
			if (c.setting("http.port", null) != null)
				s.m_Http = new StandInHttp(c, host, Integer.parseInt(c.setting("http.port", null)), false);
			if (c.setting("https.port", null) != null)
				s.m_Https = new StandInHttp(c, host, Integer.parseInt(c.setting("https.port", null)), true);
			if (c.setting("rmi.port", null) != null)
			{
				int port = Integer.parseInt(c.setting("rmi.port", null));
				// the stub must point clients at the address listened on
				if (System.getProperty("java.rmi.server.hostname") == null)
					System.setProperty("java.rmi.server.hostname", host);
				LocalSocketFactory ssf = new LocalSocketFactory(host);
				s.m_Registry = LocateRegistry.createRegistry(port, null, ssf);
				s.m_Rmi = new StandInRmi(c);
				s.m_Registry.rebind(c.setting("rmi.name", "UifServer"),
						UnicastRemoteObject.exportObject(s.m_Rmi, port, null, ssf));
			}
		}
		catch (Exception e)
		{
			s.stop();
			throw e;
		}
		UifInprocServer.s_Current = c;
		return s;
	}

	/** Stops every front end and frees its ports. */
	public synchronized void stop()
	{
		if (UifInprocServer.s_Current == m_Core)
			UifInprocServer.s_Current = null;
		if (m_Http != null)
			m_Http.stop();
		if (m_Https != null)
			m_Https.stop();
		try
		{
			if (m_Rmi != null)
				UnicastRemoteObject.unexportObject(m_Rmi, true);
			if (m_Registry != null)
				UnicastRemoteObject.unexportObject(m_Registry, true);
		}
		catch (IOException e)
		{
			// not exported
		}
		m_Http = m_Https = null;
		m_Rmi = null;
		m_Registry = null;
	}

	/** The core, with what the clients sent: log records, uploads, cookies, handles, passwords. */
	public StandInCore getCore()
	{
		return m_Core;
	}

	/** The base URL of a front end: "http", "https" or "rmi"; null when it is off. */
	public String getUrl(String scheme)
	{
		String port = m_Core.setting(scheme + ".port", null), host = m_Core.setting("host", "127.0.0.1");
		if (port == null)
			return null;
		return scheme + "://" + host + ":" + port + "/"
				+ ("rmi".equals(scheme) ? m_Core.setting("rmi.name", "UifServer") : m_Core.setting("http.path", "/uif").substring(1));
	}

	/**
	 * Starts one stand-in per settings file given, all in this process, so that they share their
	 * ticket realms; with no file, the one on the class path.
	 */
	public static void main(String[] args) throws Exception
	{
		for (String path : args.length > 0 ? args : new String[] { null })
		{
			StandInServer s = start(loadSettings(path));
			Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
			for (String scheme : new String[] { "http", "https", "rmi" })
			{
				if (s.getUrl(scheme) != null)
					System.out.println("UIF server stand-in listening on " + s.getUrl(scheme));
			}
		}
		Thread.currentThread().join();
	}
}
