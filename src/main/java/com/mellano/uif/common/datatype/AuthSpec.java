/*
 * Carries a result path, an array of resource names and an array of permission bytes, and moves
 * them to and from XStream. equals and hashCode use all three fields. isSameAs applies the same
 * field checks through XStreamUtil. toXml writes the path as the "RPth" attribute and the arrays
 * as the "Res" and "Prm" children, and fromXml reads those names back in any order. toString gives
 * a readable summary.
 */
package com.mellano.uif.common.datatype;

import mellano.core.util.HashCodeUtil;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Used to specify is authentication and authorization of a resource is required or not.
 *
 */
public final class AuthSpec implements Serializable
{
    private static final long serialVersionUID = 32898003471098355L;
    
	/**
	 * These constants are the byte codes 0, 1 and 2; no method in this class reads them or checks
	 * the stored permission bytes against them.
	 */
	public static byte UNKNOWN = 0;
	public static byte DENY = 1;
	public static byte GRANT = 2;

	private String m_ResultPath;
	private String[] m_ResourceNamesArr;
	/**
	 * Stays null after construction until setPermissions or fromXml assigns it.
	 */
	private byte[] m_Permissions;

	
	/**
	 * Both arguments are stored as given, and permissions are left unset.
	 */
	public AuthSpec(String [] resourceNames, String resultPath)
	{
		m_ResultPath = resultPath;
		m_ResourceNamesArr = resourceNames;
	}
	
	
	/**
	 * @return the resultPath
	 */
	public String getResultPath()
	{
		return m_ResultPath;
	}
	/**
	 * @param strResultPath the resultPath to set
	 */
	public void setResultPath(String strResultPath)
	{
		m_ResultPath = strResultPath;
	}
	/**
	 * @return request parameters included in resource metadata
	 */
	public String[] getResourceNames()
	{
		return m_ResourceNamesArr;
	}
	
	/**
	 * @param strResourceNames Request parameters to evaluate as a part of resource Id determination.
	 */
	public void setResourceNames(String[] strResourceNames)
	{
		m_ResourceNamesArr = strResourceNames;
	}
	/**
	 * @return the perms
	 */
	public byte[] getPermissions()
	{
		return m_Permissions;
	}
	/**
	 * @param permissions the perms to set
	 */
	public void setPermissions(byte[] permissions)
	{
		m_Permissions = permissions;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The seed is 23, and the fields are mixed in the order result path, permissions, resource
		// names, which are the fields equals compares.
		int hash = 23;
                hash = HashCodeUtil.hash(hash, getResultPath());
                hash = HashCodeUtil.hash(hash, getPermissions());
                hash = HashCodeUtil.hash(hash, getResourceNames());
                return hash;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null) 
			return false;
		// The class is final, so this test only rejects objects of other classes.
		if (getClass() != obj.getClass())
			return false;
		final AuthSpec thatAuthSpec = (AuthSpec) obj;
		// Two null paths count as equal; a null path and a non-null path do not.
		if (m_ResultPath != null) {
			if (!m_ResultPath.equals(thatAuthSpec.m_ResultPath))
				return false;
		} else if (thatAuthSpec.m_ResultPath != null) {
			return false;
		}	
			// Both arrays are compared by content with Arrays.equals, so a null array equals only
			// another null array.
			if (!Arrays.equals(m_Permissions, thatAuthSpec.m_Permissions)) 
				return false;
		
			if (!Arrays.equals(m_ResourceNamesArr, thatAuthSpec.m_ResourceNamesArr)) 
				return false;
		return true;
	}


    public void toXml(Object writer, Object context)
    {
        HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter)writer;
        MarshallingContext ctx = (MarshallingContext)context;

        // The attribute and child names written here must match those that fromXml reads.
        XStreamUtil.addAttribute(hsWriter, "RPth", m_ResultPath);
        XStreamUtil.setNodeName(ctx, "Res");
        XStreamUtil.convertAnother(ctx, m_ResourceNamesArr);
        XStreamUtil.setNodeName(ctx, "Prm");
        XStreamUtil.convertAnother(ctx, m_Permissions);

    } // toXml

    public void fromXml(Object reader, Object context)
    {
        HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;
        UnmarshallingContext ctx = (UnmarshallingContext)context;

        String val = hsReader.getAttribute("RPth");
        // A missing attribute keeps the path set by the constructor, or by an earlier call.
        if (val != null) { m_ResultPath = val;  }

        while (hsReader.hasMoreChildren()) {
            // Children are matched by name, so "Res" and "Prm" may come in either order, and
            // unknown children are skipped; moveUp returns the reader to this element after each
            // one.
            hsReader.moveDown();

            String nodeName = hsReader.getNodeName();

            if (nodeName.equals("Res")) {
                Object oVal = XStreamUtil.convertAnother(ctx, this, String[].class);
                if (oVal != null) { m_ResourceNamesArr = (String[])oVal; }
            } 
            else if (nodeName.equals("Prm")) {
                Object oVal = XStreamUtil.convertAnother(ctx, this, byte[].class);
                if (oVal != null) { m_Permissions = (byte[])oVal; }
            }

            hsReader.moveUp();
        } // while (hsReader.hasMoreChildren())

    } // fromXml
    
    public boolean isSameAs(AuthSpec that)
    {
        if (that == null) return false;
        if (this == that) return true;
        
        // The path check goes through XStreamUtil.checkEquality, while equals uses its own
        // null-safe String comparison.
        if (!XStreamUtil.checkEquality(m_ResultPath, that.m_ResultPath)) { return false; }
        
		if (!Arrays.equals(m_ResourceNamesArr, that.m_ResourceNamesArr)) 
			return false;
		
		if (!Arrays.equals(m_Permissions, that.m_Permissions)) 
			return false;
		
        return true;
    } // isSameAs
    
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // For path /p, names a and b, and permissions 2 and 1, the output is ResultPath=/p ,
        // ResourceNames=[a, b] , Permissions=2,1.
        buf.append("ResultPath=").append(getResultPath()).append(" , ");
        
        String rnames = null;
        String [] rnamesArr = getResourceNames();
        if( rnamesArr != null){
        	rnames = Arrays.asList(rnamesArr).toString();
        }
        // A null names array prints as "null", while a null permissions array prints nothing after
        // "Permissions=".
        buf.append("ResourceNames=").append(rnames).append(" , ");
        
        StringBuilder perms = new StringBuilder();
        byte [] permsArr = getPermissions();
        if( permsArr != null)
        	for ( int i=0 ; i < permsArr.length ; i++ )
        	{
        		// A comma goes before each byte except the first, so there is no trailing
        		// separator.
        		if( i != 0 ) 
        			perms.append(",");
        		perms.append(permsArr[i]);
        	}
        buf.append("Permissions=").append(perms.toString());
        
        return buf.toString();
    } // toString
}
