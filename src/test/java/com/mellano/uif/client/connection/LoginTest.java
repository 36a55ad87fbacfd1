package com.mellano.uif.client.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mellano.uif.common.AuthenticationFailedException;
import com.mellano.uif.common.PasswordChangeException;
import com.mellano.uif.server.StandInServer;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Logging in with a password or a ticket, logging out and changing the password, over HTTP. */
@Timeout(30)
class LoginTest
{
	private static StandInServer s_Server;

	@BeforeAll
	static void start() throws Exception
	{
		s_Server = StandIns.start(0);
	}

	@BeforeEach
	void initialize() throws Exception
	{
		RequestResponseMgr.initialize(RequestResponseMgr.HTTP, s_Server.getUrl("http"));
	}

	@AfterEach
	void shutdown()
	{
		RequestResponseMgr.shutdown();
	}

	@AfterAll
	static void stop()
	{
		s_Server.stop();
	}

	/**
	 * Same Echo round trip as elsewhere: sends "hi" and returns the Word that comes back.
	 */
	private static String echo() throws Throwable
	{
		return (String) RequestResponseMgr.doRequest("demo", "Demo", "Echo", StandIns.xdo("Word", "hi"))
				.getResponseItems()[0].getResponseData().getValue("Word");
	}

	@Test
	void loginWithPassword() throws Throwable
	{
		// The extra map passed to login turns up in the login map beside UserName.
		RequestResponseMgr.login("admin", "admin".toCharArray(), Map.of("Client", "test"));
		assertNotNull(RequestResponseMgr.getTicket());
		Map<?, ?> map = RequestResponseMgr.getLoginMap();
		assertEquals("admin", map.get("UserName"));
		assertEquals("test", map.get("Client"));
		assertEquals("hi", echo());

		assertThrows(AuthenticationFailedException.class,
				() -> RequestResponseMgr.login("admin", "wrong".toCharArray(), null));
		// A failed login also clears the ticket left by the earlier successful one.
		assertNull(RequestResponseMgr.getTicket());
		// An empty user name is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> RequestResponseMgr.login("", "admin".toCharArray(), null));
	}

	@Test
	void loginWithNewPassword() throws Throwable
	{
		// Logging in with a new password stores it on the server, as getPassword shows; the second
		// login swaps it back to guest.
		RequestResponseMgr.login("guest", "guest".toCharArray(), "guest2".toCharArray(), null);
		assertNotNull(RequestResponseMgr.getTicket());
		assertEquals("guest2", s_Server.getCore().getPassword("guest"));
		RequestResponseMgr.login("guest", "guest2".toCharArray(), "guest".toCharArray(), null);
		assertEquals("guest", s_Server.getCore().getPassword("guest"));
	}

	@Test
	void loginWithTicket() throws Throwable
	{
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
		String ticket = RequestResponseMgr.getTicket();
		// shutdown(false) skips the logout, so the ticket is still valid on the server for the
		// login by ticket below.
		RequestResponseMgr.shutdown(false);
		RequestResponseMgr.initialize(RequestResponseMgr.HTTP, s_Server.getUrl("http"));
		RequestResponseMgr.login("admin", ticket, null);
		assertNotNull(RequestResponseMgr.getTicket());
		// A ticket login returns a new ticket rather than the one it was given.
		assertNotEquals(ticket, RequestResponseMgr.getTicket());
		assertEquals("admin", RequestResponseMgr.getLoginMap().get("UserName"));
		assertEquals("hi", echo());
	}

	@Test
	void logout() throws Throwable
	{
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
		String ticket = RequestResponseMgr.getTicket();
		RequestResponseMgr.logout();
		// Logout clears the client's ticket as well as the server's.
		assertNull(RequestResponseMgr.getTicket());
		// the stand-in no longer knows the ticket
		assertThrows(AuthenticationFailedException.class, () -> RequestResponseMgr.login("admin", ticket, null));
	}

	@Test
	void changePassword() throws Throwable
	{
		RequestResponseMgr.login("admin", "admin".toCharArray(), null);
		// A wrong old password gives PasswordChangeException and changes nothing, so admin still
		// works below.
		assertThrows(PasswordChangeException.class,
				() -> RequestResponseMgr.changePassword(null, "admin", "wrong".toCharArray(), "secret".toCharArray()));
		RequestResponseMgr.changePassword(null, "admin", "admin".toCharArray(), "secret".toCharArray());
		RequestResponseMgr.logout();
		assertThrows(AuthenticationFailedException.class,
				() -> RequestResponseMgr.login("admin", "admin".toCharArray(), null));
		RequestResponseMgr.login("admin", "secret".toCharArray(), null);
		assertEquals("hi", echo());
		// Puts admin back to its starting password for the rest of the class.
		RequestResponseMgr.changePassword(null, "admin", "secret".toCharArray(), "admin".toCharArray());
	}
}
