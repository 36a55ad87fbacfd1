package com.mellano.uif.common.datatype;

import mellano.core.util.VoUtil;

import com.mellano.uif.client.connection.XStreamUtil;
import com.mellano.uif.common.ExceptionInfo;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

/**
 * <p>Represents the data resulted from one execution of a specified service method along
 * with information related to the execution (e.g. error details, elapsed time, etc.).
 * <p>A ResponseItemVo is typically associated with a {@link RequestItemVo}. The latter
 * holds details corresponding to the "request" parameters only, while the former holds 
 * details that are applicable to the "response" only.
 * 
 * <p>All ResponseItemVo are aggregated into {@link ResponsePayloadVo} for transport.
 * <p><b>IMPORTANT:</b> If {@link ClientPoolVo#USE_KEEP_ALIVE} is on, one single
 * {@link ResponsePayloadVo} will be created in response to a batch-{@link RequestPayloadVo}
 * having multiple {@link RequestItemVo} instances, but each RequestItemVo is sent to the
 * destination as an individual batch with exactly one {@link RequestItemVo} and {@link ResponseItemVo}
 * in each.</p>
 * 
 * @see ClientPoolVo#USE_KEEP_ALIVE
 */
public final class ResponseItemVo implements Externalizable
{
	/**
	 * This UID and the version bytes together define the wire format. A field layout change needs
	 * a new version byte handled in readExternal.
	 */
	private static final long serialVersionUID = 32898003471098008L;

	private static final byte VERSION_1 = 1;
	private static final byte VERSION_2 = 2;

	private Xdo              m_responseData;
	private long             m_BackendElapseTime;
	private String           m_RequestId; // cannot be final due backward-compatibility requirement
	// Clients can only get 1 exception per operation (or can't be sure that they will get
	// all of them when they payload gets exploded into individual batches).
	// If they need to see multiple, then they should create different operations.
	private ExceptionInfo    m_ExceptionInfo;
	private OperationHandleVo	m_OperationHandle;
	private AuthSpec[]       m_AuthSpec;
	
	// RequestItemVo in cases of batched payloads (especially with KEEP-ALIVE on) is sent as a single
	// item (one batch with exactly one item in it). Hence, after communication with the server
	// is over, keeping a reference to the original RequestItemVo is not only un-necessary but
	// un-desirable as well. Hence, we want all request-related info to be copied over and stored/availbale
	// in the ResponseItemVo itself. Various request tags are such infos (and perhaps some other
	// inner states of a RequestItemVo instance.
	// These info are NEITHER transfered to the server, NOR saved to the persistent storage.
	private transient Object m_ReqTag;
	/**
	 * Not serialized; getError rebuilds it from m_ExceptionInfo on demand.
	 */
	private transient Throwable m_OrigError;
	
	private AttachmentVo m_Attachment;
	
	/**
	 * Transient, so a deserialized item always has it false.
	 */
	private transient boolean								m_bForceExternalize	= false;

	public ResponseItemVo()
	{
		this(null, (Throwable)null, 0L);
	}
	
	/**
	 * Create a ResponseItemVo instance.
	 * @param reqItem
	 * @param t
	 * @param backendElapseTime
	 */
	public ResponseItemVo(RequestItemVo reqItem, Throwable t, long backendElapseTime)
	{
		m_BackendElapseTime = backendElapseTime;
		// A missing request gets a fixed placeholder id, so writeExternal then has a non-null
		// value for writeUTF.
		m_RequestId = (reqItem == null? "Uninitialized RequestID" : reqItem.getRequestId());
		m_ExceptionInfo = null;
		m_ReqTag = null;
		m_responseData = null;
		m_OperationHandle = null;

		// An error is attached only for a non-null throwable. The request locales are used when a
		// request is given, otherwise none.
		if(t != null) {
			if(reqItem != null)
				// The following call "freezes" this object. Hence it is not synchronized.
				setError(t, reqItem.getResourceLocale(), reqItem.getFormatLocale());
			else
				setError(t, null, null);
		}
	}
	
	/**
	 * Create a ResponseItemVo instance for a successful method invocation.
	 * @param reqItem
	 * @param value
	 * @param opHandle
	 * @param backendElapseTime
	 */
	public ResponseItemVo(RequestItemVo reqItem, Xdo value,
												OperationHandleVo opHandle, long backendElapseTime)
	{
		// Delegates with a null throwable, so no error is attached and the getters return the data
		// and handle set below.
		this(reqItem, (Throwable)null, backendElapseTime);

		m_responseData = value;
		m_OperationHandle = opHandle;
	}

	/**
	 * Returns the value returned by the execution of the requested method.
	 * @return
	 * @throws	Throwable if an exception was produced during the execution of the requested method.
	 */
	public Xdo getResponseData() throws Throwable
	{
		// An attached error takes precedence: the data is never returned while an error is
		// present, even if both were set.
		if(m_ExceptionInfo != null)
			throw getError();
		else
			return m_responseData;
	}


	/**
	 * Attach error information to this object.
	 * <p>Typically, when an exception gets thrown by a processor (for some request), the information
	 * related to the exception is attached to the ResponseItem object for that request.
	 * <p><em>This function is not synchronized,</em> because it is meant to be used only during initial
	 * creation and construction of the object typically by the {@link Processor}, and should normally
	 * not be used after a ResponseiItem object has been exposed to the rest of the world.
	 * <p>The locales are passed on to the {@link ExceptionInfo} created for the error.
	 * @param t an error that occurred during evaluation of the request represented by this object.
	 * @param resourceLocale the resource locale of the request
	 * @param formatLocale the format locale of the request
	 * @see #getError
	 */
	public void setError(Throwable t, Locale resourceLocale, Locale formatLocale)
	{
		m_OrigError = t;
		m_ExceptionInfo = new ExceptionInfo(t, resourceLocale, formatLocale);
	}

	/**
	 * Retrieve exception information held by this object.
	 * <p>Returns null if no exception was realted to this object or if the exception occurred
	 * during execution of the "set-up code", i.e. before the operation was submitted to the
	 * underlying NIO framework.
	 * At some later time, this "retrieved" exception may be published to the client via at least
	 * three channels:
	 * <ul>
	 * <li> <em>via RequestItemVo</em> having been completed/terminated due to failure.</li>
	 * <li> <em>via Future</em> returned by an asynchronous submission of a RequestPayloadVo at least one
	 * RequestItemVo re-complains such an exception when the underlying Callable throws an exception.</li>
	 * <li> <em>via {@link ResponsePayloadVo}</em> that aggregates all ResponseItemVo instances for all
	 * equivalent items in a given RequestPayloadVo. In case of keep-alive-on, <em>each payload
	 * is assumed to contain exactly one item</em>, and an exception, if any, is re-created based on
	 * the error information held in the aggregated ResponsePayloadVo instance.<br />
	 * </ul>
	 * @return
	 * @see #setError(java.lang.Throwable, java.util.Locale, java.util.Locale)
	 */
	public Throwable getError() {
		if(m_ExceptionInfo == null)
			return null;

		// Transfer the req-specific error into this object itself
		if(m_OrigError == null)
			m_OrigError = m_ExceptionInfo.recreateException();

		return m_OrigError;
	}

	/**
	 * For internal use only. DO NOT USE.
	 * @return
	 */
	public Throwable getOrigError_() {
		return m_OrigError;
	}

	/**
	 * TODO: This info is local to the client and currently never reported back 
	 * Returns an Object that was returned when the associated RequestItemVo was submitted.
	 * <p><em>This function is not synchronized,</em> because it is meant to be invoked only
	 * when the server (that processed the request) is done with it.
	 * @return the tag, if any. If none returns null.
	 * @see RequestItemVo#setRequestTag
	 */
	public Object getRequestTag() {
		return m_ReqTag;
	}
	
	public OperationHandleVo getOperationHandle() {
		return m_OperationHandle;
	}

	/**
	 * Returns a locally generated UUID that was used for transport matching.
	 * @return
	 */
	public String getRequestId() {
		return m_RequestId == null? "UnsentRequest..." : m_RequestId;
	}


	/**
	 * Returns the time (in ms) elapsed while the engine waited for the
	 * backend service to return data for this item.
	 * <p><em>This function is not synchronized,</em> because it available only when the server
	 * (that processed this item) is done with it.
	 * @return 0 in case of a failure.
	 */
	public long getBackendElapsedTime() {
		return m_BackendElapseTime;
	}

	/**
	 * Doesn't usually make sense when this is done outside the NioClientPool flow.
	 * @param req
	 */
	void doneWithServer_(RequestItemVo req) {
		// Copy the tag before clearing it on the request; swapping these two lines would lose the
		// tag. Afterwards only this object holds it.
		setRequestTag(req.getRequestTag());
		req.setRequestTag(null);
	}
	
	public void setAuthSpec(AuthSpec[] spec) {
		this.m_AuthSpec = spec;
	}
	
	public AuthSpec[] getAuthSpec() {
		return this.m_AuthSpec;
	}
	
	/**
	 * When set, {@link #writeExternal(ObjectOutput)} also writes the attachment; otherwise
	 * null is written in its place.
	 * <p>Default is <code>false</code>.
	 * @param bForce
	 */
	public void setForceExternalize(boolean bForce) {
		m_bForceExternalize = bForce;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Field order here must match readExternal exactly. Version 2 is written, so readers
		// expect one trailing attachment object. That slot is always written, holding null unless
		// the force flag was set beforehand.
		out.writeByte(VERSION_2);
		// writeUTF throws on a null string and on text longer than 65535 encoded bytes, so the
		// request id must be non-null and short.
		out.writeUTF(m_RequestId);
		out.writeLong(m_BackendElapseTime);
		out.writeObject(m_ExceptionInfo);
		out.writeObject(m_responseData);
		out.writeObject(m_AuthSpec);
		out.writeObject(m_OperationHandle);
		// Version 2
		if(m_bForceExternalize)
			out.writeObject(m_Attachment);
		else
			out.writeObject(null);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// The version byte decides whether a trailing attachment is present. A version 1 stream
		// ends after the operation handle and leaves m_Attachment as it was.
		final byte version = in.readByte();
		
		m_RequestId = in.readUTF();
		m_BackendElapseTime = in.readLong();
		m_ExceptionInfo = (ExceptionInfo)in.readObject();
		m_responseData = (Xdo)in.readObject();
		m_AuthSpec = (AuthSpec[])in.readObject();
		m_OperationHandle = (OperationHandleVo)in.readObject();
		// Version 2
		if(version > VERSION_1)
			m_Attachment = (AttachmentVo)in.readObject();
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

		// The XML form always reports version 1 and never carries the attachment. fromXml does not
		// read this attribute back.
		XStreamUtil.addAttribute(hsWriter, "V", Byte.toString(VERSION_1));

		XStreamUtil.addAttribute(hsWriter, "RqId", m_RequestId);
// TODO: do we need ElapsedTime there?
		XStreamUtil.addAttribute(hsWriter, "BTm", Long.toString(m_BackendElapseTime));
		XStreamUtil.convertAnother(ctx, m_ExceptionInfo);
		// fromXml recognizes the response data only by the node name "Resp", so this name must
		// stay in step with the one tested there.
		XStreamUtil.setNodeName(ctx, "Resp");
		XStreamUtil.convertAnother(ctx, m_responseData);
		XStreamUtil.convertAnother(ctx, m_OperationHandle);
		XStreamUtil.convertAnother(ctx, m_AuthSpec);
	}

	public void fromXml(Object reader, Object context) 
	{
			HierarchicalStreamReader hsReader = (HierarchicalStreamReader)reader;
			UnmarshallingContext ctx = (UnmarshallingContext)context;

			// Missing attributes keep the constructor defaults; an absent BTm, for example, leaves
			// the elapsed time at 0. A non-numeric BTm makes parseLong throw.
			String val = hsReader.getAttribute("RqId");
			if(val != null)
				m_RequestId = val;

			val = hsReader.getAttribute("BTm");
			if(val != null)
				m_BackendElapseTime = Long.parseLong(val);

			// Children are matched by name, so their order does not matter and unknown nodes are
			// skipped. A child that converts to null leaves the field unchanged.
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
				else if(nodeName.equals("Resp"))
				{
					Object oVal = XStreamUtil.convertAnother(ctx, this, Xdo.class);
					if(oVal != null)
						m_responseData = (Xdo)oVal;
				} 
				else if(nodeName.equals(XStreamUtil.OperHandleAlias))
				{
					Object oVal = XStreamUtil.convertAnother(ctx, this, OperationHandleVo.class);
					if(oVal != null)
						m_OperationHandle = (OperationHandleVo)oVal;
				} 
				else if(nodeName.equals(XStreamUtil.AuthSpecAlias))
				{
					Object oVal = XStreamUtil.convertAnother(ctx, this, AuthSpec[].class);
					if(oVal != null)
						m_AuthSpec = (AuthSpec[])oVal;
				} 
				hsReader.moveUp();
			}
	}
	
	/**
	 * Compares the serialized fields only. The attachment, request tag, original error and force
	 * flag are ignored.
	 */
	public boolean isSameAs(ResponseItemVo that)
	{
		if(that == null)
			return false;

		if(this == that)
			return true;

		if(!XStreamUtil.checkEquality(m_RequestId, that.m_RequestId))
			return false;

		if(m_BackendElapseTime != that.m_BackendElapseTime)
			return false;

		if(!XStreamUtil.checkEquality(m_ExceptionInfo, that.m_ExceptionInfo))
			return false;
		if(!XStreamUtil.checkEquality(m_OperationHandle, that.m_OperationHandle))
			return false;
		if(!XStreamUtil.checkEquality(m_AuthSpec, that.m_AuthSpec))
			return false;
		if(!XStreamUtil.checkEquality(m_responseData, that.m_responseData))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return toStringImpl(Integer.MAX_VALUE, "");
	}

	public String toStringImpl(int lvl, String lead)
	{
		return toStringImpl(lvl, lead, false);
	}

	String toStringImpl(int lvl, String lead, boolean bHideTransFlds)
	{
		final StringBuilder buf = new StringBuilder();
		final String ls = RequestItemVo.LINE_SEP +lead;

		buf.append(lead).append("RequestId=").append(m_RequestId);
		buf.append(ls).append("BackendElapsedTime=").append(m_BackendElapseTime).append("ms");

		// Prefer the original error. Otherwise getError rebuilds it, which also caches it in
		// m_OrigError as a side effect of printing.
		if(m_OrigError != null)
			buf.append(ls).append("Exception=").append(m_OrigError);
		else if(m_ExceptionInfo != null)
			buf.append(ls).append("Exception=").append(getError());

		// Only the full level prints the handle, auth specs, response data and attachment. Any
		// lower level prints the id, time and error only.
		if(lvl == Integer.MAX_VALUE)
		{
			buf.append(ls).append("OperationHandle=").append(m_OperationHandle);
		
			if(m_AuthSpec != null)
				buf.append(ls).append("AuthSpec=").append(m_AuthSpec);
			else
				buf.append(ls).append("AuthSpec=").append("null");

			if(m_responseData != null)
			{
				buf.append(ls).append("Xdo={");
				buf.append(ls).append("    ");
				// Nesting depth follows the indentation: a lead of 8 spaces gives 8/4 + 2 = 4.
				buf.append(VoUtil.object2String(m_responseData, (lead.length()/4) +2, bHideTransFlds));
				buf.append(ls).append("}");
			} else
				buf.append(ls).append("Xdo=").append("null");

			if(m_Attachment != null)
				buf.append(ls).append("Attachment={").append(m_Attachment).append("}");

		}

		return buf.toString();
	}

	/**
	 * @param attachment the attachment to set
	 */
	public void setAttachment(AttachmentVo attachment) {
		this.m_Attachment = attachment;
	}

	/**
	 * @return the attachment
	 */
	public AttachmentVo getAttachment() {
		return m_Attachment;
	}

	public void setRequestTag(Object reqTag) {
		m_ReqTag = reqTag;
	}
}
