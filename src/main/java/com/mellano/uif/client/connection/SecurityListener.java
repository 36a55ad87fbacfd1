package com.mellano.uif.client.connection;

import java.util.EventListener;

public interface SecurityListener extends EventListener {
	/**
	 * Notification method for an event relating to certificate checking.
	 * To accept the certificate, the listener should return true; to not
	 * accept the certificate, the listener should return false.
	 *
	 * @param securityEvent The SecurityEvent fired by the SSL controller
	 * 		when an untrusted or invalid certificate is being negotiated as
	 * 		part of a SSL socket connection.
	 * @return 'true' if the certificate should be accepted; 'false' if not
	 */
	boolean accept(SecurityEvent securityEvent);
}
