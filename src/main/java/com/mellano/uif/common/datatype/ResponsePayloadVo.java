package com.mellano.uif.common.datatype;

import com.mellano.uif.client.connection.XStreamUtil;
import com.mellano.uif.common.ExceptionInfo;
import com.mellano.uif.common.Util;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * &lt;{@link RequestPayloadVo} { {@link RequestItemVo}, {@link RequestItemVo}, ..., {@link RequestItemVo} }&gt; and
 * &lt;{@link ResponsePayloadVo} { {@link ResponseItemVo}, {@link ResponseItemVo}, ..., {@link ResponseItemVo} }&gt;
 * are batched pairs that form the building blocks (or payloads) in the APIs that resembled the NIO model. 
 * <p>A ResponsePayloadVo may hold data resulted from execution of a series of service-methods along with 
 * information related to each execution attempt (e.g. error details, elapsed time, etc.).</p> 
 * <p>ResponseItemVo and ResponsePayloadVo instances are meant to be transported around from the 
 * site of creation to all destination sites having reached which they can be de-serialized at 
 * the receiving end in order to get all the information they hold. One safe approach in doing this is 
 * to have all classes (and contained-classes) of objects held this class implement the {@link Externalizable}
 * interface. However, in cases where this is not feasible (e.g. using some third-party code or third-party 
 * protocol, perhaps a proprietary one), alternative implementations may be utilized (e.g. XStream).
 * The important thing here is to only accept or return instances of the ResponsePayloadVo class when 
 * building the APIs for the client side, and then making sure that when de-serializing this instance 
 * at the destination, everything is to be reconstructed as expected/required.</p>
 */
public final class ResponsePayloadVo implements Externalizable
{
	/**
	 * Part of the wire format, together with the version byte written first in writeExternal.
	 */
	private static final long serialVersionUID = 32898003471098005L;

	private static final byte VERSION_1 = 1;

	/**
	 * The constructors, setResponseItems_ and doneWithServer_ keep this non-null. getCount,
	 * hasError_, setForceExternalize and toString iterate it without a null check.
	 */
	private ResponseItemVo[] m_responseItems = new ResponseItemVo[0];
	private ExceptionInfo    m_ExceptionInfo;
	private long						 m_ServerElapsedTime;
	/**
	 * A Long so that null can mean "not computed yet". Transient, so it is recomputed after
	 * deserialization.
	 */
	private transient Long m_BackendElapsedTime;
	private transient long						m_ProtocolElapsedTime;
	private transient long            m_ClientElapseTime = 0;
	/**
	 * Transient, so both sizes read 0 after deserialization until set again.
	 */
	private transient int							m_nRequestSize, m_nResponseSize;
	
	/** An internal identifier used to determine version of the system used for building this runtime instance */
	private String           m_strVersion;

	public ResponsePayloadVo()
	{
		m_ServerElapsedTime = 0L;
		m_ExceptionInfo = null;
	}

	/**
	 * Create an instance to identify a global error.
	 * @param t
	 */
	public ResponsePayloadVo(Throwable t)
	{
		this();

		// A global error makes getResponseItems throw and hasError_ return true regardless of the
		// items.
		m_ExceptionInfo = new ExceptionInfo(t);
	}

	/**
	 * 
	 * @param respItems can be null.
	 */
	public ResponsePayloadVo(ResponseItemVo[] respItems)
	{
		this();
		
		setResponseItems_(respItems);
	}

	/**
	 * Set internal response items.
	 * <p>This function is not synchronized, because it is expected to be invoked after the entire response list
	 * has been completed and before further processing is done in v-threads w/o any concurrency overlap.
	 * @param respItems
	 */
	public void setResponseItems_(ResponseItemVo[] respItems)
	{
		// A null argument becomes an empty array to keep m_responseItems non-null.
		m_responseItems = respItems;
		if(m_responseItems == null)
			m_responseItems = new ResponseItemVo[0];
	}

	/**
	 * Returns a global error that occurred while processing the service request this
	 * object is holding information pertaining to.
	 * @see #hasError_() ; 
	 * @return
	 */
	public Throwable error_() {
		// Only the global error is returned; item errors are not consulted. hasError_ can
		// therefore be true while this returns null.
		if(m_ExceptionInfo == null)
			return null; // FIXME: we need to able to get error info out of responseItems too
		else
			return m_ExceptionInfo.recreateException();
	}
	
	/**
	 * Returns true if there is a global error or any response item carries an error.
	 * @see #error_() ; 
	 * @return
	 */
	public boolean hasError_()
	{
		if(m_ExceptionInfo != null)
			return true;

		// Each item's getError rebuilds and caches its exception when it came off the wire, so
		// this check does work per item.
		for(ResponseItemVo item : m_responseItems)
		{
			if(item.getError() != null)
				return true;
		}

		return false;
	}

	/**
	 * Returns the time (in ms) elapsed on the client between the start of the request and
	 * the completion of this payload, as set by {@link #doneWithServer_} or {@link #setClientElapsedTime_}.
	 * @return
	 */
	public long getClientElapsedTime()
	{
		return m_ClientElapseTime;
	}

	/**
	 * Set default value of elapsedTime associated with this object.
	 * <p>This function is not synchronized and it is expected to be executed before the
	 * object is exposed to the outside world.
	 * 
	 * @param time elapsed time in milliseconds approximated by the engine for processing this object.
	 */
	public void setClientElapsedTime_(long time) {
		m_ClientElapseTime = time;
	}

	/**
	 * Returns the time (in ms) elapsed as seen by the server for this entire payload.
	 * @return
	 */
	public long getServerElapsedTime() {
		return m_ServerElapsedTime;
	}

	public void setServerElapsedTime_(long et) {
		m_ServerElapsedTime = et;
	}

	/**
	 * Returns sum of backend time elapsed for each item contained in this payload.
	 * @return
	 */
	public long getBackendElapsedTime()
	{
		// The sum is computed once, on the first call that finds items, and cached. An empty array
		// is not cached and yields 0. For example, items with 120 ms and 30 ms give 150. Items
		// replaced afterwards do not change the cached value.
		if(m_BackendElapsedTime == null && m_responseItems.length > 0)
		{
			long et = 0;

			for(ResponseItemVo r : m_responseItems)
				et += r.getBackendElapsedTime();

			m_BackendElapsedTime = new Long(et);
		}
		return m_BackendElapsedTime != null? m_BackendElapsedTime.longValue() : 0;
	}

	/**
	 * This is the time actually taken to put the response to the client socket.
	 * @return
	 * @see com.mellano.uif.common.control.Control#getProtocolElapsedTime()
	 */
	public long getProtocolElapsedTime() {
		return m_ProtocolElapsedTime;
	}

	/**
	 * @see #getProtocolElapsedTime()
	 * @param et
	 */
	public void setProtocolElapsedTime_(long et) {
		m_ProtocolElapsedTime = et;
	}

	public int getRequestSize() {
		return m_nRequestSize;
	}

	/**
	 * Regardless of whether the payload had nio-request or traditional-request, this is meant to
	 * capture the normal request size, i.e. the data sent from client to service.
	 * <p>If for some reason (e.g. application failure on client) it was unable to send the
	 * request out, this value will be 0.
	 * <p>This function is not synchronized, because it is meant to be invoked only
	 * when the server (that processed the request) is done with it.
	 */
	public void setRequestSize_(int requestSize)
	{
		m_nRequestSize = requestSize;
	}

	public int getResponseSize() {
		return m_nResponseSize;
	}

	/**
	 * Regardless of whether the payload had nio-request or traditional-request, this is meant to
	 * capture the normal response size, i.e. the data sent from service back to client.
	 * <p>If for some reason (e.g. application failure on client) it did not receive a response,
	 * this value will be 0.
	 * <p>This function is not synchronized, because it is meant to be invoked only when the
	 * server (that processed the request) is done with it.
	 */
	public void setResponseSize_(int responseSize)
	{
		m_nResponseSize = responseSize;
	}

	/**
	 * Returns an array of ResponseItemVo each handled by the Processor as a part of this
	 * ResponsePayloadVo invocation for a given ServiceHandler.
	 * @return
	 * @throws Throwable if there is an exception in the payload.
	 * @see ServiceHandler#processPayload
	 */
	public ResponseItemVo[] getResponseItems() throws Throwable
	{
		// A global error is thrown instead of returning the items; getCount still reports the item
		// count.
		if(m_ExceptionInfo != null)
			throw m_ExceptionInfo.recreateException();
		
		return m_responseItems;
	}

	/**
	 * Returns the count of response items. If a problem occurred prior
	 * to invocation of the ServiceHandler, this value will be 0.
	 * 
	 * @return count of response items
	 */
	public int getCount() {
		return m_responseItems.length;
	}

	/**
	 * Once the payload reaches the end of the server processing lifecycle, this method is called
	 * to complete all remaining processing such as items-by-items calling of done-functions.
	 * @param t if NULL, assume that a successful response is sent to client. In the other cases,
	 * assumes the following:
	 * <ul>
	 * <li>Case (1): The entire payload failed as is. This may be caused due to e.g. illegal payload submitted.
	 * In this case, no item got invoked.</li>
	 * <li>Case (2): t is a general exception, and it occurred during sending/processing of the response such 
	 * as a serialization error for one of the items. Here, there is no notion of "that item" for this failure.</li>
	 * <li>Case (3): An exception occurred at some random later point. Again, here we don't know about which item failed.
	 * In this case as well, the caller should make sure that as far as possible, each item listener gets invoked.</li> 
	 * </ul>
	 * <p>Hence, we only make a "best effort" in saying whether or not any item failed. The request payload
	 * can keep track of failure on each item as well, so that when it is aggregated back, it has the
	 * correct failure information for each item.
	 * <p>It is entirely to the RequestPayload.doneWithServer method that failure of one item (in case of a bulk-payload) should
	 * prohibit other items from running based on failure of the current item. Here t (i.e. the error) gets passed upwards
	 * so that if <code>t != null</code>, the RequestPayload can make a decision whether to do any further
	 * work or just release all locks, and pass on to the caller.
	 * 
	 */
	public synchronized void doneWithServer_(long endTime, RequestPayloadVo req, Throwable t)
	{
		// The client time is derived from the request's start time, so req must not be null. A
		// non-null t replaces any earlier global error; null leaves it as it was.
		m_ClientElapseTime = Util.convertElapsedTimeToMillis(endTime - req.getClientStartTime());
		if(t != null)
			m_ExceptionInfo = new ExceptionInfo(t);

		// Guard so the request never receives a null array.
		if(m_responseItems == null)
			m_responseItems = new ResponseItemVo[0];
		
		req.doneWithServer_(m_responseItems);
	}
	
	/**
	 * Passes the flag on to every contained {@link ResponseItemVo}.
	 * <p>Default is <code>false</code>.
	 * @param bForce
	 * @see ResponseItemVo#setForceExternalize(boolean)
	 */
	public void setForceExternalize(boolean bForce) {
		// Applies only to the items present now; items set later keep their own flag, which
		// defaults to false. Call this before writeExternal for attachments to be written.
		for(ResponseItemVo i : m_responseItems)
			i.setForceExternalize(bForce);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Field order must match readExternal exactly.
		out.writeByte(VERSION_1);
		out.writeObject(m_ExceptionInfo);
		// Each item writes itself through its own writeExternal, so the force flag must already be
		// set on the items.
		out.writeObject(m_responseItems);
		out.writeLong(m_ServerElapsedTime);
		out.writeObject(m_strVersion);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// The version byte is read but not used yet.
		in.readByte();
		// A new layout from writeExternal must be branched on the version byte here, as
		// ResponseItemVo does for its attachment.
		m_ExceptionInfo = (ExceptionInfo)in.readObject();
		m_responseItems = (ResponseItemVo[])in.readObject();
		m_ServerElapsedTime = in.readLong();
		m_strVersion = (String)in.readObject();
	}

	
	/**
	 * Serialize to XStream format.
	 * @param writer
	 * @param context
	 */
	public void toXml(Object writer, Object context)
	{
		HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter)writer;
		MarshallingContext ctx = (MarshallingContext)context;

		// fromXml does not read this attribute back.
		XStreamUtil.addAttribute(hsWriter, "V", Byte.toString(VERSION_1));

		XStreamUtil.addAttribute(hsWriter, "JnlpV", m_strVersion);
		XStreamUtil.addAttribute(hsWriter, "STm", Long.toString(m_ServerElapsedTime));
		XStreamUtil.convertAnother(ctx, m_ExceptionInfo);
		// fromXml recognizes the items only by this alias, so the two must stay in step.
		XStreamUtil.setNodeName(ctx, XStreamUtil.RespItemVoAlias);
		XStreamUtil.convertAnother(ctx, m_responseItems);

	}

	public void fromXml(Object reader, Object context) 
	{
			HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;
			UnmarshallingContext ctx = (UnmarshallingContext)context;

			String val = hsReader.getAttribute("JnlpV");
			if(val != null)
				m_strVersion = val;

			val = hsReader.getAttribute("STm");
			if(val != null)
				m_ServerElapsedTime = Long.parseLong(val);

			// Children are matched by name in any order. Unknown ones are skipped, and a null
			// conversion keeps the current value, such as the empty item array.
			while(hsReader.hasMoreChildren()) 
			{
				hsReader.moveDown();
				String nodeName = hsReader.getNodeName();
				if(nodeName.equals(XStreamUtil.ExceptionInfoAlias))
				{
					Object oVal = XStreamUtil.convertAnother(ctx, this, ExceptionInfo.class);
					if(oVal != null)
						m_ExceptionInfo = (ExceptionInfo)oVal;
				}
				else if(nodeName.equals(XStreamUtil.RespItemVoAlias))
				{
					Object oVal = XStreamUtil.convertAnother(ctx, this, ResponseItemVo[].class);
					if(oVal != null)
					{
						// Copy the non-null entries into a ResponseItemVo[].
						Object objs[] = (Object[])oVal;
						ArrayList<ResponseItemVo> arrItems = new ArrayList<ResponseItemVo>();
						for(int i = 0; i < objs.length; i++) {
							if(objs[i] != null)
								arrItems.add((ResponseItemVo)objs[i]);
						}
						m_responseItems = arrItems.toArray(new ResponseItemVo[0]);
					}
				} 
				hsReader.moveUp();
			}
	}

	
	public boolean isSameAs(ResponsePayloadVo that)
	{
		if(that == null)
			return false;

		if(this == that)
			return true;

		if(m_ServerElapsedTime != that.m_ServerElapsedTime)
			return false;
		if(!XStreamUtil.checkEquality(m_strVersion, that.m_strVersion))
			return false;
		if(!XStreamUtil.checkEquality(m_ExceptionInfo, that.m_ExceptionInfo))
			return false;
				
		// Compares serialized state only. The client, backend and protocol times and the request
		// and response sizes are transient and not compared.
		if(!XStreamUtil.checkEquality(m_responseItems, that.m_responseItems))
			return false;
				
		return true;
	}

	@Override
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
		final StringBuilder buf = new StringBuilder();
		final String ls = RequestItemVo.LINE_SEP +lead;

		buf.append(lead).append("ClientElapsedTime=").append(m_ClientElapseTime);
		buf.append(ls).append("ServerElapsedTime=").append(m_ServerElapsedTime);
		// This call computes and caches the backend sum if it is not yet set.
		buf.append(ls).append("BackendElapsedTime=").append(getBackendElapsedTime());
		buf.append(ls).append("ProtocolElapsedTime=").append(m_ProtocolElapsedTime);
		buf.append(ls).append("ResponsesCount=").append(m_responseItems.length);
		buf.append(ls).append("Version=").append(m_strVersion == null? "<null>" : m_strVersion);

		ResponseItemVo respItm = null;
		buf.append(ls).append("ResponseItems {");
		for(int i = 0; i < m_responseItems.length; i++)
		{
			buf.append(ls).append("    [").append(i).append("]=ResponseItem {");
			respItm = m_responseItems[i];
			buf.append(RequestItemVo.LINE_SEP);
			// Items are indented 8 more spaces; with an empty lead an item prints at nesting depth
			// 8/4 + 2 = 4.
			buf.append(respItm.toStringImpl(lvl, lead+"        ", bHideTransFlds));
			buf.append(ls).append("    }");
		}
		buf.append(ls).append("}");

		if(m_ExceptionInfo != null)
			buf.append(ls).append("Exception=").append(m_ExceptionInfo.recreateException());

		return buf.toString();
	}

	public void setVersion_(String version) {
		m_strVersion = version;
	}

	public String getVersion() {
		return m_strVersion;
	}
}
