/*
 * Holds an action name, an overload mode and an array of RequestMapItemVo entries, and moves them
 * to and from XStream. toXml writes the two strings as the attributes "Act" and "Ovr" and the
 * array as a child node. fromXml reads the same names back. isSameAs compares all three fields,
 * and toString renders them in braces.
 */
package com.mellano.uif.common.datatype;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Represents the Action Descriptor result.
 */
public class ActionDescriptorVo implements Serializable{
	
    private static final long serialVersionUID = -4004484167981212065L;
    private String m_actionName = null;
    private String m_overloadMode = null;
    /**
     * The constructor and setter store the caller's array, and the getter returns the same array.
     */
    private RequestMapItemVo[] m_requestMapItems = null;
	
    /**
     * Default Ctor.
     */
    public ActionDescriptorVo()
    {
    }
    
    /**
     * Convenience Ctor, with initial values
     */
    public ActionDescriptorVo(String actionName, 
            String overloadMode,
            RequestMapItemVo[] requestMapItems)
    {
        // The convenience constructor assigns through the setters, so each value is stored exactly
        // as a setter would store it.
        setActionName(actionName);
        setOverloadMode(overloadMode);
        setRequestMapItems(requestMapItems);
    }

	public void setActionName(String actionName) {
		m_actionName = actionName;
	}
	
	public String getActionName() {
		return m_actionName;
	}
	
	public void setOverloadMode(String overloadMode) {
		m_overloadMode = overloadMode;
	}
	
	public String getOverloadMode() {
		return m_overloadMode;
	}
	
	public void setRequestMapItems(RequestMapItemVo[] requestMapItems) {
		m_requestMapItems = requestMapItems;
	}
	
	public RequestMapItemVo[] getRequestMapItems() {
		return m_requestMapItems;
	}
	
	public void toXml(Object writer, Object context)
	{
	    // The casts make any writer or context of another type fail with ClassCastException.
	    HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter)writer;
	    MarshallingContext ctx = (MarshallingContext)context;
        XStreamUtil.addAttribute(hsWriter, "Act", m_actionName);
        XStreamUtil.addAttribute(hsWriter, "Ovr", m_overloadMode);
	    // The node name set here must equal the one fromXml matches at its child loop, or the
	    // array is not read back.
	    XStreamUtil.setNodeName(ctx, XStreamUtil.ReqMapItVoAlias);
	    XStreamUtil.convertAnother(ctx, m_requestMapItems);      
	} //toXml
	
	public void fromXml(Object reader, Object context)
	{
        HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;
        UnmarshallingContext ctx = (UnmarshallingContext)context;
        
        String val = hsReader.getAttribute("Act");
        // If the attribute is missing, the field keeps its current value, which is null on a
        // default-constructed object.
        if (val != null) { m_actionName = val; }
        
        val = hsReader.getAttribute("Ovr");
        if (val != null) { m_overloadMode = val; }
        
        while (hsReader.hasMoreChildren()) {
            // Every moveDown is paired with the moveUp below, so the reader is back at this
            // element before the next hasMoreChildren check; children with other names are
            // skipped.
            hsReader.moveDown();

            String nodeName = hsReader.getNodeName();

            if (nodeName.equals(XStreamUtil.ReqMapItVoAlias)) {
                Object oVal = XStreamUtil.convertAnother(ctx, this, RequestMapItemVo[].class);
                // A null conversion result leaves any earlier array in place.
                if (oVal != null) { m_requestMapItems = (RequestMapItemVo[])oVal; }
            } 

            hsReader.moveUp();
         } // while (hsReader.hasMoreChildren())
	} //fromXml
 
    public boolean isSameAs(ActionDescriptorVo that)
    {
        if (that == null) return false;
        if (this == that) return true;
        
        if (!XStreamUtil.checkEquality(m_actionName, that.m_actionName)) { return false; }
        if (!XStreamUtil.checkEquality(m_overloadMode, that.m_overloadMode)) { return false; }
        // Arrays.equals compares element by element with RequestMapItemVo.equals, and two null
        // arrays count as equal.
        if (!Arrays.equals(m_requestMapItems, that.m_requestMapItems)) { return false; }
        return true;
    } //isSameAs
	
	public String toString() {

		char e = ';';
	    // For one item x the output is {ActionName=a;OverloadMode=m;RequestMapItems={x;}}; a null
	    // array gives RequestMapItems={}}.
	    StringBuffer b = new StringBuffer(1024).append('{');
	    b.append("ActionName=").append(getActionName()).append(e);
	    b.append("OverloadMode=").append(getOverloadMode()).append(e);
	    
	    b.append("RequestMapItems={");
	    // Iterate through possible RequestMapItemVo objects
		if( m_requestMapItems != null){
			for( int i = 0 ; i < m_requestMapItems.length; i++ ){
				b.append(m_requestMapItems[i]).append(e);
			}
		}
	    b.append('}');
                
	    return b.append('}').toString();
	}
}
