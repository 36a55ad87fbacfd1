package com.mellano.uif.client.connection;

/** This class is used to store common connection parameter names. 
 */
public class Constants {
	
	public final static String ALT_SSL_PROTOCOL = "alternateSSLProtocol";
	public final static String SSL_VERIFICATION_LEVEL = "sslVerificationLevel";
}
