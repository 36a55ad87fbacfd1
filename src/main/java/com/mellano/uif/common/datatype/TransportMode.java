package com.mellano.uif.common.datatype;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Used to define the security mode that the a specific channel is based on or supposed to.<p>
 * 
 * static transport mode:<br>
 * <ul>
 *    <li><b>SECURED</b>
 *    <li><b>UNSECURED</b>
 * </ul>   
 */
public final class TransportMode implements Serializable
{
	private static final long serialVersionUID = -5913850835048893547L;

	/** The string representation of <code>SECURED</code> mode. */
	private static final String STR_SECURED = "Secured"; 
	
	/** The string representation of <code>UNSECURED</code> mode. */
	private static final String STR_UNSECURED = "UnSecured"; 
			
	/** The map of transport mode that is populated upon creating a new instance of this enum. */
	private static final HashMap<String, TransportMode> MODE_MAP = new HashMap<String, TransportMode>();
	
	/** The string representation of this transport mode. */
	private String m_strMode;
	
	/**
	 * Constructs a new instance of the enum and adds its string representation 
	 * to the transport mode map.
	 */
	private TransportMode(String strMode)
	{
		m_strMode = strMode;
		// Runs while SECURED and UNSECURED are being initialized, so MODE_MAP must stay declared
		// above them; static initializers run in textual order. Keys are lower-cased to make parse
		// case-insensitive, and a repeated mode string would replace the earlier entry.
		MODE_MAP.put(m_strMode.toLowerCase(), this);
	}
	
	/** Instance of the <code>SECURED</code> transport mode */
	public static final TransportMode SECURED = new TransportMode(STR_SECURED);

	/** Instance of the <code>UNSECURED</code> transport mode */
	public static final TransportMode UNSECURED = new TransportMode(STR_UNSECURED);

	/**
	 * Validate and parse the transport mode string. Throws an <code>IllegalArgumentException</code> 
	 * if the mode string is not one of the valid transport modes.
	 * 
	 * @param  strMode  The transport mode string.
	 * @return The transport mode instance that represents the given string.
	 * @throws IllegalArgumentException If the given transport mode is not valid.
	 */
	public static TransportMode parse(String strMode) throws IllegalArgumentException
	{
		// Trims and lower-cases the input, so " SECURED " returns SECURED. A null strMode throws
		// NullPointerException, not IllegalArgumentException.
		TransportMode mode = MODE_MAP.get(strMode.trim().toLowerCase());
		if (mode == null)
		{
			throw new IllegalArgumentException(strMode + " is not a valid transport mode");
		}
		return mode;
	}
	
	/**
	 * Returns the string representation of the transport mode.
	 * 
	 * @return The string representation of the transport mode.
	 */
	public String toString()
	{
		return m_strMode;
	}

	/**
	 * Returns the hashcode of the transport mode.
	 * 
	 * @return The hashcode of the transport mode.
	 */
	public int hashCode()
	{
		// equals is not overridden, so identity is used; that holds because only the two constants
		// exist and deserialization maps back to them.
		return m_strMode.hashCode();
	}

	/**
	 * Returns a proxy instance that will be serialialized and deserialized 
	 * instead of this instance.
	 * 
	 * @return The proxy instance that will be actually serialialized
	 */
	public Object writeReplace() throws ObjectStreamException
	{
		// Only the mode string is written, so deserialization goes through parse and yields the
		// shared constant instead of a new instance.
		return new ReplaceInstance(this);
	}
	
	/**
	 * Proxy instance to be used instead of the actual transport mode 
	 * when serializing and deserializing.
	 */
	public static class ReplaceInstance implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * The string representation of the transport mode. It is to be used to 
		 * recreate the same transport mode upon serialization
		 */
		String m_strMode;
		
		/**
		 * Constructs a replace instance with all attribute values assigned 
		 * from the transport mode.
		 * 
		 * @param mode The transport mode whose attribute values will be used to construct the object
		 */
		public ReplaceInstance(TransportMode mode)
		{
			m_strMode = mode.m_strMode;
		}

		/**
		 * Constructs and returns the stored transport mode instance.
		 * 
		 * @return The saved transport mode that this instance is holding.
		 */
		public Object readResolve() throws ObjectStreamException
		{
			// An unrecognised stored string makes parse throw IllegalArgumentException during
			// deserialization.
			return TransportMode.parse(m_strMode);
		}
	}
}
