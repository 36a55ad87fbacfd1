package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.StandInServer;

import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Starts UIF server stand-ins for the HTTP tests and sends them requests as an application does.
 */
final class StandIns
{
	/** Added to the settings file's ports, so that these tests keep clear of other stand-ins. */
	static final int PORT_OFFSET = 10;

	private StandIns()
	{
	}

	/**
	 * Starts stand-in n (0, 1, ...) on the settings file's ports + PORT_OFFSET + n with the given
	 * settings overridden. Only HTTP is on, unless "https.port" or "rmi.port" is given (any value,
	 * such as "on").
	 */
	static StandInServer start(int n, String... keyValues) throws Exception
	{
		return StandInServer.start(settings(n, keyValues));
	}

	/** The settings that start(n, keyValues) starts a stand-in with. */
	static Properties settings(int n, String... keyValues) throws Exception
	{
		Properties p = StandInServer.loadSettings(null);
		Properties over = new Properties();
		for (int i = 0; i < keyValues.length; i += 2)
			over.setProperty(keyValues[i], keyValues[i + 1]);
		for (String scheme : new String[] { "http", "https", "rmi" })
		{
			String key = scheme + ".port";
			int port = Integer.parseInt(p.getProperty(key).trim()) + PORT_OFFSET + n;
			p.setProperty(key, "http".equals(scheme) || over.remove(key) != null ? Integer.toString(port) : "");
		}
		p.putAll(over);
		return p;
	}

	/** An Xdo with the given field names and values. */
	static Xdo xdo(Object... fieldValues)
	{
		Xdo x = RequestResponseMgr.getXdoFactory().createXdo("");
		for (int i = 0; i < fieldValues.length; i += 2)
			x.setValue((String) fieldValues[i], fieldValues[i + 1]);
		return x;
	}

	/** Waits up to millis for cond; returns its last value. */
	static boolean await(BooleanSupplier cond, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return cond.getAsBoolean();
	}

	/** Sends one request and waits at most 10 s for its response item. */
	static ResponseItemVo call(String backend, String svcType, String svcName, Xdo input) throws Throwable
	{
		return RequestResponseMgr.doRequest(backend, svcType, svcName, input).getResponseItems(10000)[0];
	}
}
