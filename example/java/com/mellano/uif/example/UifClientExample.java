package com.mellano.uif.example;

import com.mellano.uif.client.connection.RequestResponseMgr;
import com.mellano.uif.common.datatype.BackendInfoVo;
import com.mellano.uif.common.datatype.ResponseItemVo;
import com.mellano.uif.common.datatype.Xdo;

/**
 * Example client: connects over HTTP, logs in, calls the Echo service of the demo backend,
 * lists the backends, then logs out and shuts down.
 * <p>
 * Arguments: [url [user password]]; the defaults match the stand-in server's settings
 * (stubs/resources/uif-standin.properties).
 */
public final class UifClientExample
{
	public static void main(String[] args) throws Throwable
	{
		String url = args.length > 0 ? args[0] : "http://127.0.0.1:18480/uif";
		String user = args.length > 2 ? args[1] : "admin";
		char[] password = (args.length > 2 ? args[2] : "admin").toCharArray();

		RequestResponseMgr.initialize(RequestResponseMgr.HTTP, url);
		try
		{
			RequestResponseMgr.login(user, password, null);
			System.out.println("Logged in as " + user + ", login data " + RequestResponseMgr.getLoginMap());

			Xdo input = RequestResponseMgr.getXdoFactory().createXdo("");
			input.setValue("Greeting", "Hello from the UIF client");
			input.setValue("Count", 3);
			ResponseItemVo item = RequestResponseMgr.doRequest("demo", "Demo", "Echo", input).getResponseItems()[0];
			Xdo output = item.getResponseData();
			System.out.println("Echo answered: Greeting=" + output.getValue("Greeting") + ", Count="
					+ output.getValue("Count"));

			for (BackendInfoVo backend : RequestResponseMgr.enumerateBackends())
				System.out.println("Backend " + backend.getBackendId() + " (" + backend.getClassName() + ")");

			RequestResponseMgr.logout();
			System.out.println("Logged out");
		}
		finally
		{
			RequestResponseMgr.shutdown(false);
		}
		System.exit(0);
	}
}
