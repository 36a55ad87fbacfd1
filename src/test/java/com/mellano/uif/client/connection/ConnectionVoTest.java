/*
 * Checks the ConnectionVo builders: the protocol, backend ids, proxy, compression and default
 * transport mode each one reports. It also checks that a connection without the URL its transport
 * mode needs is refused, and that RequestResponseMgr.initialize rejects an unknown protocol code.
 */
package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.*;

import com.mellano.uif.common.datatype.TransportMode;

import mellano.core.CoreRuntimeException;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConnectionVoTest
{
	@Test
	void buildersDescribeTheirConnection()
	{
		ConnectionVo inproc = ConnectionVo.buildInprocConnection();
		assertEquals(ConnectionVo.INPROC, inproc.getProtocol());
		assertEquals(List.of(), inproc.getBackendIds());
		// The in-process builder with no arguments has no backend ids but can still authenticate.
		assertTrue(inproc.canAuthenticate());

		ConnectionVo rmi = ConnectionVo.buildRmiConnection("rmi://localhost:1099/uif", false, "c1", List.of("erp"));
		assertEquals(ConnectionVo.RMI, rmi.getProtocol());
		assertEquals(List.of("erp"), rmi.getBackendIds());

		// Only an unsecured URL is given, with a null mode, so the mode falls back to UNSECURED;
		// the proxy host "proxy" turns useProxy on.
		ConnectionVo http = ConnectionVo.buildHttpConnection("http://localhost/uif", null, null, "proxy", 3128, true, 6, true);
		assertEquals(ConnectionVo.HTTP, http.getProtocol());
		assertEquals(TransportMode.UNSECURED, http.getDefaultTransportMode());
		assertTrue(http.useProxy());
		assertTrue(http.canCompressHttpRequest());
		// With no proxy host, useProxy is false.
		assertFalse(ConnectionVo.buildHttpConnection("http://localhost/uif", "", TransportMode.UNSECURED).useProxy());
		// with only a secured URL the secured mode is the default
		assertEquals(TransportMode.SECURED,
			ConnectionVo.buildHttpConnection(null, "https://localhost/uif", null).getDefaultTransportMode());
	}

	@Test
	void connectionsWithoutTheirUrlAreRefused()
	{
		// Each builder checks that the URL for its chosen mode is present: empty RMI, no HTTP URL
		// at all, UNSECURED with an empty unsecured URL, and SECURED with no secured URL.
		assertThrows(IllegalArgumentException.class, () -> ConnectionVo.buildRmiConnection(""));
		assertThrows(IllegalArgumentException.class, () -> ConnectionVo.buildHttpConnection(null, "", null));
		assertThrows(IllegalArgumentException.class,
			() -> ConnectionVo.buildHttpConnection("", "https://localhost/uif", TransportMode.UNSECURED));
		assertThrows(IllegalArgumentException.class,
			() -> ConnectionVo.buildHttpConnection("http://localhost/uif", null, TransportMode.SECURED));
		// The ConnectionVo protocol constant works as a code for initialize, and a null URL is
		// refused there too.
		assertThrows(IllegalArgumentException.class, () -> RequestResponseMgr.initialize(ConnectionVo.RMI, null));
	}

	@Test
	void unknownProtocolCodeIsRefused()
	{
		// An unknown code raises CoreRuntimeException rather than IllegalArgumentException, and
		// the message names the code.
		CoreRuntimeException e = assertThrows(CoreRuntimeException.class, () -> RequestResponseMgr.initialize(99, "x"));
		assertEquals("The connection protocol 99 is not valid.", e.getMessage());
	}
}
