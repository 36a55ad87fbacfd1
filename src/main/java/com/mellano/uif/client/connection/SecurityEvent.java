package com.mellano.uif.client.connection;

import java.security.cert.X509Certificate;
import java.util.EventObject;

public class SecurityEvent extends EventObject {
	private static final long serialVersionUID = -910613808257509382L;

	public SecurityEvent(Object source) {
		super(source);
	}

	/** 
	 * Get the certificate associated with this event.
	 * 
	 * @return The associated certificate
	 */
	public X509Certificate getCertificate() {
		return (X509Certificate) getSource();
	}
	
	/**
	 * Get the name of the issuer of the certificate.
	 * 
	 * @return user readable name for the certificate issuer 
	 */
	public String getIssuerName() {
		return getCertificate().getIssuerDN().getName();
	}

	/**
	 * Get the name of the subject of the certificate.
	 * 
	 * @return user readable name for the certificate subject 
	 */	
	public String getSubjectName() {
		return getCertificate().getSubjectDN().getName();
	}	
}
