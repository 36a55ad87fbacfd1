/*
 * Holds one client request: a list of request groups plus send times, a generated request id, an
 * authentication ticket and a request type, and turns it to and from Java externalized bytes and
 * XStream XML. prepareToSend_ must run before sending: it stamps the times and ticket, builds the
 * request id and gives every item its own id. doneWithServer_ later pairs response items with
 * request items in that same item order. Both serialized forms and isSameAs consider only groups
 * whose shouldBeSentToServer_ is true. The static sequence counter is shared by all instances and
 * is only advanced under the class lock.
 */
package com.mellano.uif.common.datatype;

import com.mellano.uif.client.connection.RequestResponseMgrBase;
import com.mellano.uif.client.connection.XStreamUtil;
import com.mellano.uif.common.PayloadIOException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * Describes all the elements that form a request. Includes group(s) of items.
 * <code>RequestItemVo[]</code>
 */
public final class RequestPayloadVo implements Cloneable, Externalizable
{
    private static final long	serialVersionUID	= 32898003471098002L;

    /**
     * Written first by writeExternal and as the "V" attribute by toXml; readExternal reads it back
     * but only passes it on to PayloadIOException.
     */
    private static final byte	VERSION_1			= 1;

    /**
     * Class-wide counter shared by every payload in the JVM, advanced only inside the synchronized
     * block in prepareToSend_, so each call takes a distinct number starting at 1.
     */
    private static long			s_ReqSeqNum			= 1;

    /**
     * Created empty by the no-arg constructor, which every other constructor chains to, so methods
     * use it without a null check; setRequestGroups and addRequestGroup skip null groups.
     */
    private List<RequestGroupVo>	m_ReqGroups;
    private long		m_ClientSendTime;
    private long		m_ClientStartTime;
	private String		m_RequestId;
    private String      m_Ticket;

    /**
     * Left out of both writeExternal and toXml, so it is lost across the wire; cloneSubset copies
     * it.
     */
    private transient TransportMode  m_TransportMode = null;

    /**
     * Zero matches none of the three type constants below; the mark methods overwrite it, so the
     * last one called wins.
     */
    private byte		m_ReqType			= 0;
    public static final byte	LOGIN_REQ			= 1;
    public static final byte	LOGOUT_REQ			= 2;
    public static final byte	LOGOUT_TKT_REQ		= 3;

	public static final int		PAYLOAD_HEADER_SIZE	= 2048;


    public RequestPayloadVo()
    {
        m_ClientSendTime = 0;
        m_RequestId = null;
        m_ReqGroups = new ArrayList<>();
        m_ReqType = 0;
    }


	/**
	 * Wraps all the given items in one new group that has no manager.
	 */
	public RequestPayloadVo(RequestItemVo[] items)
	{
		this();

		RequestGroupVo groupVo = new RequestGroupVo();
		groupVo.setRequestItems(items);

		setRequestGroups(new RequestGroupVo[] { groupVo });
	}


	/**
	 * Same as the array constructor, but the single group is built with the given manager.
	 */
	public RequestPayloadVo(RequestItemVo[] items, RequestResponseMgrBase mgr)
	{
		this();

		RequestGroupVo groupVo = new RequestGroupVo(mgr);
		groupVo.setRequestItems(items);

		setRequestGroups(new RequestGroupVo[] { groupVo });
	}


	public RequestPayloadVo(RequestGroupVo[] groups)
	{
		this();
		setRequestGroups(groups);
	}


	/**
	 * Builds one item from the four values and places it alone in one group.
	 */
	public RequestPayloadVo(String backendId, String strSvcType, String serviceName, Xdo value)
	{
		this();
		RequestGroupVo groupVo = new RequestGroupVo();

		groupVo.setRequestItems(new RequestItemVo[] { new RequestItemVo(
            backendId, strSvcType, serviceName, value) });

		setRequestGroups(new RequestGroupVo[] { groupVo });
	}


	public RequestPayloadVo(String backendId, String strSvcType, String serviceName, Xdo value, RequestResponseMgrBase mgr)
	{
		this();
		RequestGroupVo groupVo = new RequestGroupVo(mgr);

		groupVo.setRequestItems(new RequestItemVo[] { new RequestItemVo(
            backendId, strSvcType, serviceName, value) });

		setRequestGroups(new RequestGroupVo[] { groupVo });
	}


    /**
     * Before prepareToSend_ the id is null and this placeholder is returned; writeExternal goes
     * through here, so an unsent payload is written with the placeholder, while toXml writes the
     * raw field.
     */
    public String getRequestId()
    {
        if (m_RequestId == null)
        {
            return "UnsentRequest...";
        }

        return m_RequestId;
    }


    public long getClientSendTime()
    {
        return m_ClientSendTime;
    }


    /**
     * @param clientSendTime long
     */
    public void _setClientSendTime(long clientSendTime)
    {
        m_ClientSendTime = clientSendTime;
    }


    public long getClientStartTime()
    {
        return m_ClientStartTime;
    }

    
    /**
     * @param clientStartTime long
     */
    public void _setClientStartTime(long clientStartTime)
    {
        m_ClientStartTime = clientStartTime;
    }


	/**
	 * Returns a new array each call, so resizing it never touches the list, though the groups
	 * themselves are shared.
	 */
	public RequestGroupVo[] getRequestGroups()
	{
		return m_ReqGroups.toArray(new RequestGroupVo[m_ReqGroups.size()]);
	}


	/**
	 * Replaces all groups; a null array leaves the list empty and null entries are dropped, so [a,
	 * null, b] keeps two groups.
	 */
	public void setRequestGroups(RequestGroupVo[] groups)
	{
		m_ReqGroups.clear();

		if (groups != null)
		{
			for (RequestGroupVo g : groups)
			{
				if (g != null)
				{
	                m_ReqGroups.add(g);
				}
			}
		}
	}


    /**
     * nanoTime only serves to measure elapsed time, while currentTimeMillis gives the wall-clock
     * send time that is passed to every item.
     */
    public void prepareToSend_(String clientId, String authenticationTicket)
    {
        m_ClientStartTime   = System.nanoTime();
        m_ClientSendTime    = System.currentTimeMillis();
        m_Ticket            = authenticationTicket;
        
        // Not reset per group, so item ids run on across groups: with groups of 2 and 1 items the
        // suffixes are _1, _2 and _3.
        long itemSeq        = 1;
        long seq;
        // The static counter is read and incremented as one step under the class lock; ++ alone is
        // not atomic across threads.
        synchronized (RequestPayloadVo.class)
        {
            seq = s_ReqSeqNum++;
        }

        // With client id "C1", thread "main" and sequence 7 this yields "C1_main_7"; a null client
        // id yields "_main_7".
        StringBuilder buf = new StringBuilder(clientId == null ? "" : clientId);
        buf.append("_").append(Thread.currentThread().getName());
        buf.append("_").append(seq);
        m_RequestId = buf.toString();

        int nGrps = m_ReqGroups.size();

        RequestGroupVo grp = null;
        for (int i = 0; i < nGrps; i++)
        {
            grp = m_ReqGroups.get(i);
            if (grp != null)
            {
            	RequestItemVo[] reqArr = grp.getRequestItems();
                for (int j = 0; j < reqArr.length; j++)
                {
                    reqArr[j].prepareToSendToServer_(m_ClientSendTime, m_RequestId + "_" + itemSeq++);
                }
            }
        }
    }

    
    /**
     * Matches responses to request items purely by position, walking groups in list order and
     * items within each group. With groups of 2 and 3 items and 4 responses, responses 0 and 1 go
     * to the first group, 2 and 3 to the first two items of the second, and the last item gets
     * none; responses beyond the item count are ignored.
     */
    void doneWithServer_(ResponseItemVo[] respItems)
    {
        int respIndex = 0;
        int nGrps = m_ReqGroups.size();

        RequestGroupVo grp = null;
        for (int i = 0; i < nGrps; i++)
        {
            grp = m_ReqGroups.get(i);
            if (grp != null)
            {
            	RequestItemVo[] reqArr = grp.getRequestItems();
                for (int j = 0; j < reqArr.length && respIndex < respItems.length; j++)
                {
                	if (respIndex < respItems.length)
                	{
                		respItems[respIndex++].doneWithServer_(reqArr[j]);
                	}
                }
            }
        }
    }

    
    /**
     * Field order here must match readExternal exactly: version byte, send time, ticket as an
     * object (null allowed), request id as UTF, filtered group array, type byte. The start time is
     * not written.
     */
    public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeByte(VERSION_1);
        out.writeLong(m_ClientSendTime);
		out.writeObject(m_Ticket);
		out.writeUTF(getRequestId());
        int nGrps = m_ReqGroups.size();
        RequestGroupVo reqGrp = null;
        // Collects only the groups that report they should be sent, so the written array can be
        // shorter than the list.
        ArrayList list = new ArrayList();

        for (int nIndex = 0; nIndex < nGrps; nIndex++)
        {
        	reqGrp = m_ReqGroups.get(nIndex);
        	if (reqGrp != null && reqGrp.shouldBeSentToServer_())
            {
                list.add(reqGrp);
            }
		}

        out.writeObject((RequestGroupVo[])list.toArray(new RequestGroupVo[list.size()]));
		out.writeByte(m_ReqType);
	}


	/**
	 * Appends to the current list, which is empty on an instance made by the no-arg constructor.
	 * Errors reading the header fields propagate as they are; errors from the group array or type
	 * byte are wrapped with the header values already read.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		byte version = in.readByte();
        m_ClientSendTime = in.readLong();
		m_Ticket = (String) in.readObject();
		m_RequestId = in.readUTF();

		try
		{
		    // A null array makes the length read throw, which is caught below and rethrown as
		    // PayloadIOException.
		    RequestGroupVo[] reqGrps = (RequestGroupVo[]) in.readObject();

            for (int i = 0; i < reqGrps.length; i++)
            {
                m_ReqGroups.add(reqGrps[i]);
            }

			m_ReqType = in.readByte();
		}
		catch (Exception e)
		{
			throw new PayloadIOException(version, m_ClientSendTime, m_Ticket, m_RequestId, m_ReqType, e);
		}
	}


    /**
     * The Object parameters are cast to XStream's writer and marshalling context, so other types
     * throw ClassCastException. Attributes carry the scalar fields; groups go out as one array
     * under the group alias.
     */
    public void toXml(Object writer, Object context)
    {
        HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter)writer;
        MarshallingContext ctx  = (MarshallingContext)context;

        // attributes
        XStreamUtil.addAttribute(hsWriter, "V", Byte.toString(VERSION_1));
        XStreamUtil.addAttribute(hsWriter, "CTm", Long.toString(m_ClientSendTime));
        XStreamUtil.addAttribute(hsWriter, "UTk", m_Ticket);
        XStreamUtil.addAttribute(hsWriter, "RqId", m_RequestId);
        XStreamUtil.addAttribute(hsWriter, "RqTy", Byte.toString(m_ReqType));

        // child elements
        if (m_ReqGroups != null)
        {
			int count = 0;
            RequestGroupVo reqGrp = null;
            // Sized to the whole list and left with nulls where a group is not sent, so positions
            // are kept: [a(sent), b(not sent)] becomes [a, null].
            RequestGroupVo[] reqGrps = new RequestGroupVo[m_ReqGroups.size()];

            for (int nIndex = 0; nIndex < m_ReqGroups.size(); nIndex++)
            {
                reqGrp = m_ReqGroups.get(nIndex);

                if (reqGrp != null && reqGrp.shouldBeSentToServer_())
                {
                    reqGrps[nIndex] = reqGrp;
					count += 1;
                }
                else
                {
                    reqGrps[nIndex] = null;
                }
            }

            // The node name must equal the alias fromXml checks for, or the groups are skipped on
            // reading.
            XStreamUtil.setNodeName(ctx, XStreamUtil.ReqGroupVoAlias);
            XStreamUtil.convertAnother(ctx, reqGrps);
		}
    }


    /**
     * Each attribute is optional and a missing one leaves the field unchanged; a malformed number
     * makes parseLong or parseByte throw. "V" is not read.
     */
    public void fromXml(Object reader, Object context)
    {
        HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;
        UnmarshallingContext ctx  = (UnmarshallingContext)context;

        // attributes
        String val = hsReader.getAttribute("CTm");
        if (val != null)
        {
            m_ClientSendTime = Long.parseLong(val);
        }

        val = hsReader.getAttribute("UTk");
        if (val != null)
        {
            m_Ticket = val;
        }

        val = hsReader.getAttribute("RqId");
        if (val != null)
        {
            m_RequestId = val;
        }

        val = hsReader.getAttribute("RqTy");
        if (val != null)
        {
            m_ReqType = Byte.parseByte(val);
        }

        // Elements
        while (hsReader.hasMoreChildren())
        {
            // Every moveDown is paired with the moveUp below, so unknown child elements are
            // stepped over and the reader ends at this element's level.
            hsReader.moveDown();
            String nodeName = hsReader.getNodeName();

            if (nodeName.equals(XStreamUtil.ReqGroupVoAlias))
            {
                // A non-null array replaces the whole list, and the null slots toXml wrote for
                // unsent groups are dropped here.
                Object oVal = XStreamUtil.convertAnother(ctx, this, RequestGroupVo[].class);
                if (oVal != null)
                {
                    m_ReqGroups.clear();

                    RequestGroupVo[] reqGrps = (RequestGroupVo[])oVal;
                    for (int i = 0; i < reqGrps.length; i++)
                    {
                        if (reqGrps[i] != null)
                        {
                            m_ReqGroups.add(reqGrps[i]);
                        }
                    }
                }
            }

            hsReader.moveUp();
        }
    }


    /**
     * Compares send time, type, ticket and request id, then the groups after filtering both sides
     * to those that would be sent; start time and transport mode are not compared, and unsent
     * groups never affect the result.
     */
    public boolean isSameAs(RequestPayloadVo that)
    {
        if (that == null)
        {
            return false;
        }

        if (this == that)
        {
            return true;
        }

        if (m_ClientSendTime != that.m_ClientSendTime)
        {
            return false;
        }
        if (m_ReqType != that.m_ReqType)
        {
            return false;
        }
        if (! XStreamUtil.checkEquality(m_Ticket, that.m_Ticket))
        {
            return false;
        }
        if (! XStreamUtil.checkEquality(m_RequestId, that.m_RequestId))
        {
            return false;
        }

        // need to get the right number of Network capable RequestgroupVo's
        RequestGroupVo[] thisReqGrps = null;
        RequestGroupVo[] thatReqGrps = null;
        ArrayList arrReqGrps = new ArrayList();

        if (this.m_ReqGroups != null)
        {
            RequestGroupVo reqGrp = null;

            for (int nIndex = 0; nIndex < this.m_ReqGroups.size(); nIndex++)
            {
                reqGrp = m_ReqGroups.get(nIndex);

                if (reqGrp != null && reqGrp.shouldBeSentToServer_())
                {
                    arrReqGrps.add(reqGrp);
                }
            }
            thisReqGrps = (RequestGroupVo[]) arrReqGrps.toArray(new RequestGroupVo[0]);
        }

        if (that.m_ReqGroups != null)
        {
            arrReqGrps.clear();

            RequestGroupVo reqGrp = null;
            thatReqGrps = new RequestGroupVo[that.m_ReqGroups.size()];

            for (int nIndex = 0; nIndex < that.m_ReqGroups.size(); nIndex++)
            {
                reqGrp = that.m_ReqGroups.get(nIndex);

                if (reqGrp != null && reqGrp.shouldBeSentToServer_())
                {
                    arrReqGrps.add(reqGrp);
                }
            }
            thatReqGrps = (RequestGroupVo[]) arrReqGrps.toArray(new RequestGroupVo[0]);
        }

        if (! XStreamUtil.checkEquality(thisReqGrps, thatReqGrps))
        {
            return false;
        }

        return true;
    }


    /**
     * True as soon as one group should be sent; an empty list gives false.
     */
    public boolean shouldBeSentToServer_()
    {
        int nGrps = m_ReqGroups.size();

        RequestGroupVo reqGrp = null;
        for (int nIndex = 0; nIndex < nGrps; nIndex++)
        {
            reqGrp = m_ReqGroups.get(nIndex);
            if (reqGrp.shouldBeSentToServer_())
            {
                return true;
            }
        }

        return false;
    }


    /**
     * Counts groups, not items; getReqItemCount_ counts items.
     */
    int getCount()
    {
        return m_ReqGroups.size();
    }


	public void addRequestGroup(RequestGroupVo reqGrp)
	{
		if (reqGrp != null)
		{
	        m_ReqGroups.add(reqGrp);
		}
    }


	/**
	 * Inserts at the position; List.add throws IndexOutOfBoundsException unless 0 <= nIndex <=
	 * size.
	 */
	public void addRequestGroup(int nIndex, RequestGroupVo reqGrp)
	{
		if (reqGrp != null)
		{
		    m_ReqGroups.add(nIndex, reqGrp);
		}
    }


    private boolean remove(RequestGroupVo reqGrp)
    {
        return m_ReqGroups.remove(reqGrp);
    }


    private RequestGroupVo remove(int nIndex)
    {
        return m_ReqGroups.remove(nIndex);
    }


    private void removeRequestGroups()
    {
        m_ReqGroups.clear();
    }


    /**
     * Sums each group's getCount, so groups of 2 and 3 items give 5.
     */
    public int getReqItemCount_()
    {
        int nReqItems = 0;
        int nGrps = m_ReqGroups.size();

        RequestGroupVo reqGrp = null;
        for (int nIndex = 0; nIndex < nGrps; nIndex++)
        {
            reqGrp = m_ReqGroups.get(nIndex);
            nReqItems += reqGrp.getCount();
        }

        return nReqItems;
    }


    public boolean isLoginRequest_()
    {
        return (m_ReqType == LOGIN_REQ);
    }


    public void markAsLoginRequest_()
    {
        m_ReqType = LOGIN_REQ;
    }


    public boolean isLogoutRequest_()
    {
        return (m_ReqType == LOGOUT_REQ);
    }


    public void markAsLogoutRequest_()
    {
        m_ReqType = LOGOUT_REQ;
    }


    public boolean isLogoutTktRequest_()
    {
        return (m_ReqType == LOGOUT_TKT_REQ);
    }


    public void markAsLogoutTktRequest_()
    {
        m_ReqType = LOGOUT_TKT_REQ;
    }


    public String getTicket_()
    {
        return m_Ticket;
    }

    /**
     * Integer.MAX_VALUE and an empty lead ask toStringImpl_ for output at the deepest level with
     * no indent.
     */
    public String toString()
    {
        return toStringImpl_(Integer.MAX_VALUE, "");
    }


    public String toStringImpl_(int lvl, String lead)
    {
        return toStringImpl_(lvl, lead, false);
    }


    public String toStringImpl_(int lvl, String lead, boolean bHideTransFlds)
    {
    	StringBuilder buf = new StringBuilder();
        // Each field after the first starts on a new line carrying the caller's indent; groups are
        // nested eight spaces deeper.
        String ls = RequestItemVo.LINE_SEP + lead;

        buf.append(lead).append("PayloadId=").append(m_RequestId);
        buf.append(ls).append("ClientSendTime=").append(m_ClientSendTime);

        buf.append(ls).append("PayloadType=").append(m_ReqType);

        buf.append(ls).append("GroupsCount=").append(m_ReqGroups.size());

        RequestGroupVo reqGrp = null;
        buf.append(ls).append("RequestGroups {");
        for (int i=0; i<m_ReqGroups.size(); i++)
        {
            buf.append(ls).append("    [").append(i).append("]=RequestGroup {");
            reqGrp = m_ReqGroups.get(i);
            buf.append(RequestItemVo.LINE_SEP);
            buf.append(reqGrp.toStringImpl(lvl, lead+"        ", bHideTransFlds));
            buf.append(ls).append("    }");
        }
        buf.append("TransportMode=").append(m_TransportMode);
        buf.append(ls).append("}");

        return buf.toString();
    }


    public void setTransportMode(TransportMode mode)
    {
        m_TransportMode = mode;
    }


    public TransportMode getTranportMode()
    {
        return m_TransportMode;
    }

    
    /**
     * Keeps no flag of its own; it only pushes the value down to every current group, so groups
     * added later do not get it.
     */
    public void setForceExternalize(boolean bForce)
    {
        RequestGroupVo g;
        
        for (Iterator it = m_ReqGroups.iterator(); it.hasNext();)
        {
            g = (RequestGroupVo)it.next();
            g.setForceExternalize(bForce);
        }
    }


    /**
     * A null manager leaves every group unchanged.
     */
    public void applyNewEnvironment(RequestResponseMgrBase mgr)
    {
        // Force the request to get the new manager
        if (mgr == null)
        {
            return;
        }

        RequestGroupVo g;
        
        for (Iterator it = m_ReqGroups.iterator(); it.hasNext();)
        {
            g = (RequestGroupVo)it.next();
            // The manager field is written directly and the group's items are then passed back
            // through setRequestItems, after the swap, so that setter sees the new manager.
            g.m_Mgr = mgr;
            g.setRequestItems(g.getRequestItems());
        }
    }
    
    
    /**
     * Returns false at the first item that is not logical; an empty payload, or groups with no
     * items, give true.
     */
    public boolean hasOnlyLogicalRequests()
    {
        RequestItemVo[] reqItems;
        RequestItemVo item;
        RequestGroupVo g;
        
        for (Iterator it = m_ReqGroups.iterator(); it.hasNext();)
        {
            g = (RequestGroupVo)it.next();

            reqItems = g.getRequestItems();
            for (int i=0; i<reqItems.length; i++)
            {
                item = reqItems[i];
                if (! item.isLogicalRequest())
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    
    /**
     * Returns true if the payload needs to go to more than one server. True if any
     * two request groups don't specify the same server.
     * 
     * @return boolean if more than one server required
     */
    public boolean spansMultipleServers()
    {
    	// The map serves only as a set of server ids. Groups listing ["A"] and ["A","B"] return
    	// true when "B" is added; if no ids appear, or only one distinct id, the result is false.
    	Map			servers = new HashMap();
        RequestGroupVo g;
    	
        for (Iterator it = m_ReqGroups.iterator(); it.hasNext();)
        {
            g = (RequestGroupVo)it.next();
            String[] reqServers = g.getRequestedServers();
            
            for (int i=0; i<reqServers.length; i++)
            {
            	servers.put(reqServers[i], null);
            	if (servers.size() > 1)
            	{
            		return true;
            	}
            }
        }
        
        return false;
    }
    
    
    public String[] getRequestedServers()
    {
    	// Keeps distinct ids in first-seen order: ["A","B"] and ["B","C"] give [A, B, C]. The
    	// contains check is a linear scan.
    	List	servers = new ArrayList();
        RequestGroupVo g;
    	
        for (Iterator it = m_ReqGroups.iterator(); it.hasNext();)
        {
            g = (RequestGroupVo)it.next();
            String[] reqServers = g.getRequestedServers();
            
            for (int i=0; i<reqServers.length; i++)
            {
            	if (! servers.contains(reqServers[i]))
            	{
            		servers.add(reqServers[i]);
            	}
            }
        }
        
        return (String[])servers.toArray(new String[servers.size()]);
    }
    
    
    /**
     * super.clone copies the fields shallowly, then the group list is replaced by a new one
     * holding each group's cloneSubset for the server, leaving out groups that return null. The
     * clone never shares the list with the original and may end up with no groups.
     */
    public RequestPayloadVo cloneSubset(String serverId)
    {
    	try
    	{
			RequestPayloadVo clone = (RequestPayloadVo) super.clone();
			
			clone.m_ClientSendTime	= m_ClientSendTime;
			clone.m_ClientStartTime	= m_ClientStartTime;
			clone.m_RequestId		= m_RequestId;
			clone.m_ReqType			= m_ReqType;
			clone.m_TransportMode	= m_TransportMode;
			clone.m_Ticket			= m_Ticket;
			List<RequestGroupVo>	groups = new ArrayList<>();
			
			for (Iterator it = m_ReqGroups.iterator(); it.hasNext();)
			{
				RequestGroupVo g = (RequestGroupVo)it.next();
				RequestGroupVo grp = g.cloneSubset(serverId);
				
				if (grp != null)
				{
					groups.add(grp);
				}
			}
			
			clone.m_ReqGroups = groups;
			
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			// ignored
		}
		
		// The class implements Cloneable, so super.clone does not throw here; if it ever did,
		// InternalError is thrown instead of returning null.
		throw new InternalError();
    }
}
