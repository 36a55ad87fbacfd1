package com.mellano.uif.common.datatype;

import mellano.core.CoreRuntimeException;

import com.mellano.uif.client.connection.DynamicRequestResponseMgr;
import com.mellano.uif.client.connection.RequestResponseMgr;
import com.mellano.uif.client.connection.RequestResponseMgrBase;
import com.mellano.uif.client.connection.XStreamUtil;
import com.mellano.uif.common.LStr;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class represents a group of requests.
 * It supports these features connected to requests:
 * <ul>
 * <li>just keeping a group of requests together - useful for caching
 * <li>defining the request items as either Tx (transactional) or non-Tx
 * </ul>
 *
 */
public final class RequestGroupVo
    implements Cloneable
                    ,Externalizable
{
    /**
     * UID
     */
    private static final long serialVersionUID = 32898003471098003L;


    /** List of request items in the group */
    private List<RequestItemVo>    m_ReqItems;

    /** Transactional group flag */
    private boolean             m_bTransactionEnabled = false;

    /** Multi server grouping of request items per server */
    private HashMap<String, List<RequestItemVo>>    m_mapReqItems;
    /**
     * In multi-server mode, the first non-null server id seen; items that report no server id are
     * grouped under it.
     */
    private String m_strServerId;
    /**
     * Server ids in the order first seen, as returned by getRequestedServers.
     */
    private List<String> m_Servers;

    /** Multi server group flags - check for logical backend  */
    private Map<String, Boolean> m_mapGroupHasLogicalRequest;
    /** Multi server group flags - check for affiliated backend */
    private Map<String, String> m_mapGroupHasAffiliatedRequest;

    /**
     * Transient, so the force flag does not travel with the group.
     */
    private transient boolean m_bForceExternalize = false;
    
    /**
     * Null means the static RequestResponseMgr methods are used; any other manager is cast to
     * DynamicRequestResponseMgr.
     */
    RequestResponseMgrBase m_Mgr;

    /**
     * Empty constructor
     */
    public RequestGroupVo()
    {
        m_ReqItems = new LinkedList<RequestItemVo>();
    }

    /**
     * Constructor with request response manager; a RequestResponseMgr is not kept
     * @param mgr request response manager
     */
    public RequestGroupVo(RequestResponseMgrBase mgr)
    {
        this();
        // A RequestResponseMgr is left out so that the static RequestResponseMgr path is taken.
        if (!(mgr instanceof RequestResponseMgr))
            m_Mgr = mgr;
    }


    // Constructors

    /**
     * Constructor accepting request items
     * @param items new items
     */
    public RequestGroupVo(RequestItemVo[] items)
    {
        this();
        setRequestItems(items);

    }

    /**
     * Constructor accepting request items
     * @param items array of items
     * @param mgr request response manager
     */
    public RequestGroupVo(RequestItemVo[] items, RequestResponseMgrBase mgr)
    {
        this(mgr);
        setRequestItems(items);
    }

    // Getters / Setters

    /**
     * Returns the request items array
     * @return request items
     */
    public RequestItemVo []    getRequestItems()
    {
        // Returns a new array on each call; changing it does not change the group.
        return m_ReqItems.toArray(new RequestItemVo[m_ReqItems.size()]);
    }

    /**
     * Sets the request items
     * @param items new items
     */
    public void setRequestItems(RequestItemVo [] items)
    {
        // Cleared first, so a null array leaves the group empty.
        m_ReqItems.clear();

        if (items == null)
            return;

        if (!isMultiServer())
        {
            for (RequestItemVo item : items)
            {
                if (item != null)
                {
                    m_ReqItems.add(item);
                }
            }
        }
        else
        {
            // All per-server state is reset and every item is routed again through addRequestItem,
            // which also drops nulls.
            if (m_mapReqItems != null)
                m_mapReqItems.clear();

            if (m_Servers != null)
                m_Servers.clear();

            m_mapGroupHasLogicalRequest = null;
            m_mapGroupHasAffiliatedRequest = null;
            m_strServerId = null;

            for (RequestItemVo item : items)
            {
                addRequestItem(item);
            }
        }
    }

    /*
     * Serialization version that we are using
     */
    private static final byte VERSION_1         = 1;

    /**
     * @param out output to externalize to
     * @throws IOException
     */
    public void    writeExternal(ObjectOutput out)
                    throws IOException
    {
        // Stream layout is version byte, item array, transaction flag; readExternal reads them in
        // the same order.
        out.writeByte(VERSION_1);

        // Don't persist cached request item objects
        ArrayList<RequestItemVo> list = new ArrayList<RequestItemVo>();
        RequestItemVo reqItem = null;
        int nCount = m_ReqItems.size();
        for (int nIndex = 0; nIndex < nCount; ++nIndex)
        {
            reqItem = m_ReqItems.get(nIndex);
            // Null items are always left out, and cached ones are left out unless externalizing is
            // forced.
            if (null != reqItem && (m_bForceExternalize || !reqItem.getCached_()))
            {
                list.add(reqItem);
            }
        }

        out.writeObject(list.toArray(new RequestItemVo[list.size()]));
        out.writeBoolean(m_bTransactionEnabled);
    }

    /**
     * @param in input stream to be used for externalization
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void    readExternal(ObjectInput in)
                    throws IOException, ClassNotFoundException
    {
        // The version is read to keep the stream in step but is not checked.
        @SuppressWarnings("unused")
        byte ver = in.readByte();

        // Items are appended to whatever the list already holds; the per-server grouping is not
        // rebuilt.
        RequestItemVo [] reqItems = (RequestItemVo [])in.readObject();
        for (int i = 0; i < reqItems.length; ++i)
            m_ReqItems.add(reqItems[i]);

        m_bTransactionEnabled = in.readBoolean();
    }

    /**
     * Convert to xml. Don't persist cached request items
     * @param writer output to write object data to
     * @param context marshalling context
     */
    public void toXml(Object writer,Object context)
    {
        HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter)writer;
        MarshallingContext ctx = (MarshallingContext)context;


        // The version attribute is written but fromXml does not read it.
        XStreamUtil.addAttribute(hsWriter, "V", Byte.toString(VERSION_1));
        XStreamUtil.addAttribute(hsWriter, "TxE", Boolean.toString(m_bTransactionEnabled));

        if (null != m_ReqItems)
        {
            int count = 0;
            RequestItemVo reqItem = null;
            // Sized for all items, so skipped slots stay null at the end: three items with one
            // cached give [a, b, null]. fromXml drops those nulls. The force flag is not consulted
            // here.
            RequestItemVo[] reqItems = new RequestItemVo[m_ReqItems.size()];

            for (int i = 0; i < m_ReqItems.size() ; ++i)
            {
                reqItem = m_ReqItems.get(i);
                if ((null != reqItem) && (!reqItem.getCached_()))
                    reqItems[count++] = reqItem;
            }

            XStreamUtil.setNodeName(ctx, XStreamUtil.ReqItemVoAlias);
            XStreamUtil.convertAnother(ctx, reqItems);
        }    }

    /**
     * Convert from xml
     * @param reader input
     * @param context unmarshalling context
     */
    public void fromXml(Object reader,Object context)
    {
        HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;
        UnmarshallingContext ctx = (UnmarshallingContext)context;


        String val = hsReader.getAttribute("TxE");
        if (null != val)
            m_bTransactionEnabled = Boolean.valueOf(val);


        while (hsReader.hasMoreChildren())
        {
            hsReader.moveDown();
            String nodeName = hsReader.getNodeName();

            if (nodeName.equals(XStreamUtil.ReqItemVoAlias))
            {
                Object oVal = XStreamUtil.convertAnother(ctx, this, RequestItemVo [].class);
                if (null != oVal)
                {
                    // The list is replaced only when an items child converts to non-null;
                    // otherwise the existing items stay.
                    m_ReqItems.clear();
                    RequestItemVo [] reqItems = (RequestItemVo[])oVal;

                    for (int i = 0; i < reqItems.length; ++i)
                    {
                        if (null != reqItems[i])
                            m_ReqItems.add(reqItems[i]);
                    }
                }
            }

            hsReader.moveUp();
        }
    }

    /**
     * Equality check
     * @param that object to check against
     * @return result of check
     */
    public boolean isSameAs(RequestGroupVo that)
    {
        if (null == that)
            return false;

        if (this == that)
            return true;

        if (m_bTransactionEnabled != that.m_bTransactionEnabled)
            return false;

        if (m_strServerId == null ? that.m_strServerId != null : !m_strServerId.equals(that.m_strServerId))
            return false;


        // Both sides are filtered as in serialization, so groups that differ only in cached or
        // null items compare equal.
        RequestItemVo [] thisReqItems = null;
        RequestItemVo [] thatReqItems = null;

        ArrayList<RequestItemVo> arrReqItems = new ArrayList<RequestItemVo>();

        if (null != m_ReqItems)
        {
            RequestItemVo reqItem = null;
            for (int i = 0; i < m_ReqItems.size(); ++i)
            {
                reqItem = m_ReqItems.get(i);
                if ((null != reqItem) && !reqItem.getCached_())
                    arrReqItems.add(reqItem);
            }

            thisReqItems = arrReqItems.toArray(new RequestItemVo[0]);
        }

        if (null != that.m_ReqItems)
        {
            arrReqItems.clear();

            RequestItemVo reqItem = null;
            for (int i = 0; i < that.m_ReqItems.size(); ++i)
            {
                reqItem = that.m_ReqItems.get(i);
                if ((null != reqItem) && !reqItem.getCached_())
                    arrReqItems.add(reqItem);
            }

            thatReqItems = arrReqItems.toArray(new RequestItemVo[0]);
        }

        if (!XStreamUtil.checkEquality(thisReqItems, thatReqItems))
        {
            return false;
        }

        return true;
    }

    /**
     * Force all items to be sent externalized regardless if cached or
     *  not
     * @param bForce force flag
     */
    public void setForceExternalize(boolean bForce)
    {
        // Only items present now get the flag; items added later do not.
        for (RequestItemVo item : m_ReqItems)
        {
            item.setForceExternalize(bForce);
        }

        m_bForceExternalize = bForce;
    }

    /**
     * Use to determine if a request should be sent to server or not
     * Iterate through request items and check if all items are Cached_
     * @return true if any request is not Cached. otherwise false
     */
    public boolean shouldBeSentToServer_()
    {
        // An empty group returns false unless externalizing is forced.
        if (m_bForceExternalize)
            return true;

        RequestItemVo reqItem = null;
        int nCount = m_ReqItems.size();
        for (int nIndex = 0; nIndex < nCount; ++nIndex)
        {
            reqItem = m_ReqItems.get(nIndex);
            // as long as the current request item is not cached_ we should send the request to the server
            if (!reqItem.getCached_())
            {
                return true;
            }
        }

        return false;
    }

    // Public Methods

    /**
     * Use this method to make this request group transactional
     * @param enable true or false, default is false
     */
    public void setTransactionEnabled(boolean enable)
    {
        // Enabling is refused once the items already fall into more than one server bucket.
        if (enable && spansMultipleServers())
            throw new CoreRuntimeException(LStr.make("CROSS_SERVER_TRANSACTION_NOT_SUPPORTED"));
        m_bTransactionEnabled = enable;
    }

    /**
     * Use this methode to find out if this group is transactional or not
     * @return true or false, false is the default value
     */
    public boolean isTransactionEnabled()
    {
        return m_bTransactionEnabled;
    }

    /**
     * Returns the number of request items in the group
     */
    int getCount()
    {
        return m_ReqItems.size();
    }

    /**
     * Adds a request item into the request group
     * @param reqItem request item to be added
     */
    public void addRequestItem(RequestItemVo reqItem)
    {
        if (null == reqItem)
            return;

        if (!isMultiServer())
        {
            m_ReqItems.add(reqItem);
            return;
        }

        // The helper comes from the manager if one was kept, otherwise from the static
        // RequestResponseMgr.
        RequestResponseMgrBase.MultiServerHelper ms = m_Mgr == null ?
                RequestResponseMgr.getMultiServerHelper() : ((DynamicRequestResponseMgr) m_Mgr).getMultiServerHelper();

        String backendId = ms.getEffectiveBackend(reqItem);

        // Logical requests are first mapped back to their logical backend id.
        if (reqItem.isLogicalRequest())
        {
            backendId = ms.getLogicalBackendId(backendId);
        }

        if (ms.isAffiliatedBackend(backendId))
        {
            String logicalBackendId = ms.getLogicalBackendId(backendId);
            // If a logical request for this logical backend is already in the group and no
            // affiliated backend is recorded for it yet, the item is put first and the group
            // rebuilt. This backend is then recorded before the logical requests are routed again,
            // so they follow it.
            if (m_mapGroupHasLogicalRequest != null &&
                    m_mapGroupHasLogicalRequest.containsKey(logicalBackendId)  &&
                    (m_mapGroupHasAffiliatedRequest == null ||
                     !m_mapGroupHasAffiliatedRequest.containsKey(logicalBackendId)))
            {
                ((LinkedList) m_ReqItems).addFirst(reqItem);
                // The rebuild clears the logical and affiliated maps first, so this branch is not
                // taken again for the item now at the front.
                setRequestItems(m_ReqItems.toArray(new RequestItemVo[m_ReqItems.size()]));
                return;
            }
            else if (m_mapGroupHasAffiliatedRequest == null)
                m_mapGroupHasAffiliatedRequest = new HashMap<String, String>();

            // The first affiliated backend seen for a logical backend wins.
            if (!m_mapGroupHasAffiliatedRequest.containsKey(logicalBackendId))
                m_mapGroupHasAffiliatedRequest.put(logicalBackendId, backendId);
        }
        else if (ms.isLogicalBackend(backendId))
        {
            if (m_mapGroupHasLogicalRequest == null)
                m_mapGroupHasLogicalRequest = new HashMap<String, Boolean>();
            // Used as a set; the value is always null.
            m_mapGroupHasLogicalRequest.put(backendId, null);

            // Logical requests go to the affiliated backend already seen for this logical id, or
            // else to its default physical backend.
            if (m_mapGroupHasAffiliatedRequest != null && m_mapGroupHasAffiliatedRequest.get(backendId) != null)
                backendId = m_mapGroupHasAffiliatedRequest.get(backendId);
            else
                backendId = ms.getDefaultPhysicalBackendId(backendId);

            ms.setEffectiveBackend(reqItem, backendId);
            // Marking it logical makes a later rebuild map it back to the logical id before
            // routing.
            reqItem.setLogicalRequest(true);
        }

        m_ReqItems.add(reqItem);

        if (m_mapReqItems == null)
            m_mapReqItems = new HashMap<String, List<RequestItemVo>>();

        if (m_Servers == null)
            m_Servers = new ArrayList<String>();

        String serverId = ms.getServerId(reqItem);
        // An item without its own server id joins the group's server.
        if (serverId == null && m_strServerId != null)
            serverId = m_strServerId;

        List<RequestItemVo> reqItems = m_mapReqItems.get(serverId);
        if (reqItems == null)
            reqItems = new ArrayList<RequestItemVo>();

        // On the first non-null server id, items gathered under the null key move into that
        // server's bucket. Example: A with no server id, then B on s1, gives bucket s1 = [A, B]
        // and servers [s1].
        if (serverId != null && m_strServerId == null)
        {
            m_strServerId = serverId;
            if (m_mapReqItems.get(null) != null)
            {
                reqItems.addAll(m_mapReqItems.get(null));
                m_mapReqItems.remove(null);
                m_Servers.remove(null);
            }
        }

        reqItems.add(reqItem);
        m_mapReqItems.put(serverId, reqItems);

        if (!m_Servers.contains(serverId))
            m_Servers.add(serverId);

        // This check runs after the item is added, so the item stays in the group when it throws.
        if (m_bTransactionEnabled && spansMultipleServers())
            throw new CoreRuntimeException(LStr.make("CROSS_SERVER_TRANSACTION_NOT_SUPPORTED"));
    }

    /**
     * Add request item
     * @param nIndex location
     * @param reqItem request item to be added
     */
    public void addRequestItem(int nIndex, RequestItemVo reqItem)
    {
        // Only the flat list is changed, not the per-server map; nIndex must be from 0 to the
        // current count.
        if (null != reqItem)
            m_ReqItems.add(nIndex, reqItem);
    }

    /**
     * Remove a request item from the group
     * @param reqItem request item to be removed
     * @return Returns true/false operation success or failure
     */
    @SuppressWarnings("unused")
    private boolean removeRequestItem(RequestItemVo reqItem)
    {
        // Removes the item from the first server bucket that contains it, then from the flat list.
        if (isMultiServer() && m_mapReqItems != null)
        {
            for (Iterator<String> iterator = m_mapReqItems.keySet().iterator(); iterator.hasNext();)
            {
                String serverId = iterator.next();
                List<RequestItemVo> reqItems = m_mapReqItems.get(serverId);
                if (!reqItems.contains(reqItem))
                    continue;
                reqItems.remove(reqItem);
                break;
            }
        }

        return m_ReqItems.remove(reqItem);
    }

    /**
     * Removes a request item from the request items list by index
     * @param nIndex request items index identifier
     * @return removed request item
     */
    @SuppressWarnings("unused")
    private RequestItemVo removeRequestItem(int nIndex)
    {
        RequestItemVo item = m_ReqItems.get(nIndex);
        removeRequestItem(item);
        return item;
    }

    /**
     * Removes request items from the request list.
     */
    @SuppressWarnings("unused")
    private void removeRequestItems()
    {
        if (null != m_ReqItems)
            m_ReqItems.clear();

        if (null != m_mapReqItems)
            m_mapReqItems.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Full detail and no indent.
        return toStringImpl(Integer.MAX_VALUE, "");
    }

    /**
     * Generate string representation depending on the level of detail specified
     * and with spcified indent.
     *
     * @param   lvl                         Level of details for items of the toString representation
     * @param   lead                        Amount of indent (or lead) printed in beginning of
     *                                      each line
     * @return  String representation of the object in specified details level
     *                                      and indent
     */
    public String   toStringImpl(int lvl, String lead) {
        return toStringImpl(lvl, lead, false);
    }

    /**
     * Generate string representation depending on the level of detail specified,
     * and with spcified indent.
     *
     * This is an internal method which is mainly used to remove 'Transactions' info
     * from the toString methods.
     *
     * @param   lvl                         Level of details for items of the toString representation
     * @param   lead                        Amount of indent (or lead) printed in beginning of
     *                                      each line
     * @param   bHideTransFlds              Hide or not transaction fields
     * @return  String representation of the object in specified details level
     *                                      and indent
     */
    String  toStringImpl(int lvl, String lead, boolean bHideTransFlds)
    {
        StringBuilder buf = new StringBuilder();
        // Each new line starts with the given lead.
        String ls = RequestItemVo.LINE_SEP + lead;

        buf.append(lead).append("TransactionEnabled=").append(m_bTransactionEnabled);

        buf.append(ls).append("RequestItemsCount=").append(m_ReqItems.size());

        RequestItemVo reqItem = null;
        buf.append(ls).append("RequestItems {");
        for (int i = 0; i < m_ReqItems.size(); ++i)
        {
            buf.append(ls).append("    [")
                .append(i).append("]=RequestItem {");

            reqItem = m_ReqItems.get(i);
            buf.append(RequestItemVo.LINE_SEP);

            buf.append(reqItem.toStringImpl(lvl, lead + "        ", bHideTransFlds));

            buf.append(ls).append("    }");
        }
        buf.append(ls).append("}");
        return buf.toString();
    }

    private boolean spansMultipleServers()
    {
        // The null-key bucket counts as a server here.
        return m_mapReqItems != null && m_mapReqItems.size() > 1;
    }

    public String[] getRequestedServers()
    {
        // Empty when no server has been recorded; only adds in multi-server mode record one.
        if (m_Servers == null)
            return new String[0];
        else
            return m_Servers.toArray(new String[m_Servers.size()]);
    }

    public RequestGroupVo cloneSubset(String serverId)
    {
        // Null when there is no grouping or no bucket for this server id.
        if (m_mapReqItems == null)
            return null;

        List<RequestItemVo> items = m_mapReqItems.get(serverId);
        if (items == null)
            return null;

        try
        {
            // Shallow clone: its item list is the same list held in this group's map, so changes
            // through either show in both. The manager and the logical and affiliated maps are
            // shared too. With no map, the clone never spans multiple servers.
            RequestGroupVo clone = (RequestGroupVo)super.clone();
            clone.m_bTransactionEnabled = m_bTransactionEnabled;
            clone.m_ReqItems = items;
            clone.m_strServerId = serverId;
            clone.m_Servers = new ArrayList<String>();
            clone.m_Servers.add(serverId);
            clone.m_mapReqItems = null;

            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // Not expected, since this class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
     * @return true or false
     */
    private boolean isMultiServer()
    {
        if (m_Mgr == null)
            return RequestResponseMgr.isMultiServer();
        else
            return ((DynamicRequestResponseMgr) m_Mgr).isMultiServer();
    }
}
