/*
 * Holds one client/server request: backend id, service type and name, an Xdo value, auth specs, an
 * operation handle, a response subset, two locales and an optional attachment, plus the id and
 * send time that prepareToSendToServer_ stamps before sending. The fields travel in two forms:
 * Java externalization, where writeExternal and readExternal share a strict field order led by a
 * version byte, and XStream XML, where toXml writes attributes and child nodes that fromXml
 * matches by name. equals and hashCode cover the request's content but not its id, send time, auth
 * data, handle or attachment, so two sends of the same call compare equal. isSameAs is a separate
 * comparison that also checks id, send time, auth spec and handle.
 */
package com.mellano.uif.common.datatype;

import mellano.core.util.HashCodeUtil;
import mellano.core.util.VoUtil;

import com.mellano.uif.client.connection.XStreamUtil;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ConcurrentModificationException;
import java.util.Locale;

/**
 * This class defines the attributes for the request/response object, used by a FW client / server to communicate with
 * each other.
 */
public final class RequestItemVo implements Cloneable, Externalizable {

	public final static String BACKEND_UIF_SERVER = "uif";
	public final static String BACKEND_UIF_SERVICE_TYPE = "";
	// Serial ID
	private static final long serialVersionUID = 32898003471098001L;

	// Versions of the externalized format; readExternal must support all of them.
	private static final byte VERSION_1 = 1;
	/**
	 * The version that writeExternal writes; readExternal reads the attachment only for versions
	 * above VERSION_1.
	 */
	private static final byte VERSION_2 = 2;
	
	// Fields
	private String m_BackendId;
	private String m_ServiceName;
	private String m_strSvcType;
	private Xdo m_Value; // Reference to Value Object
	private long m_ClientSendTime; // Time when request was sent
	private String m_RequestId;
	private ResponseSubsetVo m_ResponseSubsetVo;
	/**
	 * Transient and absent from the XML form, so a received copy holds null, which is set by the
	 * no-arg constructor that externalization runs first.
	 */
	private transient Object m_ReqTag; // High level layers usage ONLY
	private AuthSpec[] m_AuthSpec;
	private ReactiveAuthSpec m_ReactiveAuthSpec;
	private boolean m_bCacheable = false; // set default to *not* cacheable.
	/**
	 * Not part of either wire form; a received copy starts at false.
	 */
	private transient boolean m_bCached = false; // cached data was already got from Cache
	/**
	 * Neither writeExternal nor toXml writes this flag, so a received request always reports
	 * false.
	 */
	private boolean m_bIsLogicalRequest = false;
	private OperationHandleVo m_OpnHandle;
	private Locale m_ResourceLocale;
	private Locale m_FormatLocale;
	private AttachmentVo m_Attachment;
	/**
	 * Decides whether writeExternal writes m_Attachment or a null in its slot; being transient, it
	 * is not carried to a received copy.
	 */
	private transient boolean m_bForceExternalize = false;

	/**
	 * toStringImpl prints full detail only when lvl equals ALL; any other level, HEADER included,
	 * prints just id, backend, service name and service type.
	 */
	public static final int HEADER = Integer.MIN_VALUE;
	public static final int ALL = Integer.MAX_VALUE;

	// Statics
    public static final String LINE_SEP = System.getProperty("line.separator"); 

	// Constructors
	public RequestItemVo() {
		// Externalization needs this public no-arg constructor; fields not read from the stream
		// keep these values, including both locales set to the JVM default.
		this("","","",null,false);
	}
	
	public RequestItemVo(String backendId, String strSvcType, String serviceName, Xdo vo) {
		this(backendId, strSvcType, serviceName, vo, false, null);
	}
	
	public RequestItemVo(String backendId, String strSvcType, String serviceName, Xdo vo, boolean bCacheable) {
		this(backendId, strSvcType, serviceName, vo, bCacheable, null);
	}
	/**
	 * The request id stays null and the send time 0 until prepareToSendToServer_ runs; both
	 * locales come from the JVM default at construction time.
	 */
	public RequestItemVo(String backendId, String strSvcType, String serviceName, Xdo vo, boolean bCacheable, OperationHandleVo handle) {
		m_BackendId = backendId;
		m_ServiceName = serviceName;
		m_Value = vo;
		m_strSvcType = strSvcType;
		m_bCacheable = bCacheable;
		m_ClientSendTime = 0;
		m_RequestId = null;
		m_ReqTag = null;
		m_OpnHandle = handle;
		m_ResourceLocale = Locale.getDefault();
		m_FormatLocale = Locale.getDefault();
	}
	
	// Getters
	public String getRequestId() {
		// Before prepareToSendToServer_ has run, callers get a fixed placeholder instead of null.
		if (m_RequestId == null) {
			return "UnsentRequest...";
		}
		return m_RequestId;
	}

	public long getClientSendTime() {
		return m_ClientSendTime;
	}

	public void setRequestTag(final Object ctx) {
		m_ReqTag = ctx;
	}

	public Object getRequestTag() {
		return m_ReqTag;
	}

	public void setResponseSubset(final ResponseSubsetVo subset) {
		m_ResponseSubsetVo = subset;
	}

	public ResponseSubsetVo getResponseSubset() {
		return m_ResponseSubsetVo;
	}

	// Sets the ClientSendTime & RequestId of the request
	void prepareToSendToServer_(final long time, final String id) {
		// Package-private; writeExternal passes m_RequestId to writeUTF, which throws
		// NullPointerException on null, so this should run before the object is externalized.
		m_RequestId = id;
		m_ClientSendTime = time;
	}
	
	public String getBackendId() {
		return m_BackendId;
	}

	public void setBackendId_(final String backendId) {
		m_BackendId = backendId;
	}
	public String getServiceName() {
		return m_ServiceName;
	}

	public Xdo getValue() {
		return m_Value;
	}

	/** returns the service type of the this request */
	public String getServiceType() {
		return m_strSvcType;
	}

	public void setAuthSpec(final AuthSpec[] spec) {
		m_AuthSpec = spec;
	}
	
	public AuthSpec[] getAuthSpec() {
		return m_AuthSpec;
	}

	/**
	 * Performs serialization of this request
	 * 
	 * @serialData Default fields data that holds the request (business) arguments values and the request ID and it's
	 *             client send time.
	 */
	// The order and types written here must match readExternal.
	public void writeExternal(final ObjectOutput out) throws IOException {
		// The version byte must come first, because readExternal reads it before any field to
		// decide whether the attachment slot is present.
		out.writeByte(VERSION_2); // writeExternal methods are responsible
		// for including version info.

		out.writeLong(m_ClientSendTime);
		out.writeUTF(m_RequestId);

		// Nulls are replaced on this object itself, not just in the stream, since writeUTF cannot
		// take null; after writing, these getters return "" instead of null.
		if (m_BackendId == null) {
			m_BackendId = "";
		}

		if (m_ServiceName == null) {
			m_ServiceName = "";
		}
		if (m_strSvcType == null) {
			m_strSvcType = "";
		}

		out.writeUTF(m_BackendId);
		out.writeUTF(m_ServiceName);
		out.writeObject(m_Value);
		out.writeObject(m_AuthSpec);
		out.writeUTF(m_strSvcType);
		out.writeBoolean(m_bCacheable);
		out.writeObject(m_OpnHandle);
		out.writeObject(m_ReactiveAuthSpec);
		out.writeObject(m_ResponseSubsetVo);
		out.writeObject(m_ResourceLocale);
		out.writeObject(m_FormatLocale);

		// A slot is written either way, so a reader of VERSION_2 always finds an object in the
		// last position.
		if (m_bForceExternalize) {
			out.writeObject(m_Attachment);
		} else {
			out.writeObject(null);// the attachment is written only when externalizing is forced
		}		
	}

	/** Performs deserialization of this request */
	// The order and types read here must match writeExternal.
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields up to the format locale are read in the same order for both versions.
		final byte version = in.readByte();

		m_ClientSendTime = in.readLong();
		m_RequestId = in.readUTF();

		m_BackendId = in.readUTF();
		m_ServiceName = in.readUTF();
		m_Value = (Xdo) in.readObject();
		m_AuthSpec = (AuthSpec[]) in.readObject();
		m_strSvcType = in.readUTF();
		m_bCacheable = in.readBoolean();
		m_OpnHandle = (OperationHandleVo)in.readObject();
		m_ReactiveAuthSpec = (ReactiveAuthSpec)in.readObject();
		m_ResponseSubsetVo = (ResponseSubsetVo) in.readObject();
		m_ResourceLocale = (Locale)in.readObject();
		m_FormatLocale = (Locale)in.readObject();
		// Version 1 streams end after the format locale, so m_Attachment keeps the null it had
		// after construction.
		if (version > VERSION_1) {
			m_Attachment = (AttachmentVo) in.readObject();
		}		
	}

	public void toXml(final Object writer, final Object context) {
		final HierarchicalStreamWriter hsWriter = (HierarchicalStreamWriter) writer;
		final MarshallingContext ctx = (MarshallingContext) context;

		// The XML form carries no attachment, and fromXml does not read the V attribute back.
		XStreamUtil.addAttribute(hsWriter, "V", Byte.toString(VERSION_1));
		XStreamUtil.addAttribute(hsWriter, "CTm", Long.toString(m_ClientSendTime));
		XStreamUtil.addAttribute(hsWriter, "RqId", m_RequestId);
		// Null strings go out as "" without changing the fields, unlike writeExternal, which
		// overwrites them.
		XStreamUtil.addAttribute(hsWriter, "BkId", (m_BackendId == null ? "" : m_BackendId));
		XStreamUtil.addAttribute(hsWriter, "SvNm", (m_ServiceName == null ? "" : m_ServiceName));
		XStreamUtil.addAttribute(hsWriter, "SvTy", (m_strSvcType == null ? "" : m_strSvcType));
		XStreamUtil.addAttribute(hsWriter, "Cach", Boolean.toString(m_bCacheable));

		// fromXml recognises the value child by this name and the next four by the alias constants
		// in XStreamUtil, so the names written here and matched there must agree.
		XStreamUtil.setNodeName(ctx, "Xdo");
		XStreamUtil.convertAnother(ctx, m_Value);
		XStreamUtil.convertAnother(ctx, m_AuthSpec);
		XStreamUtil.convertAnother(ctx, m_OpnHandle);
		XStreamUtil.convertAnother(ctx, m_ReactiveAuthSpec);
		XStreamUtil.convertAnother(ctx, m_ResponseSubsetVo);

		XStreamUtil.setNodeName(ctx, "RLc");
		XStreamUtil.convertAnother(ctx, m_ResourceLocale);

		XStreamUtil.setNodeName(ctx, "FLc");
		XStreamUtil.convertAnother(ctx, m_FormatLocale);
	}

	public void fromXml(final Object reader, final Object context) {
		final HierarchicalStreamReader hsReader = (HierarchicalStreamReader) reader;
		final UnmarshallingContext ctx = (UnmarshallingContext) context;

		// A missing attribute leaves the field at its constructor value; a non-numeric CTm makes
		// Long.parseLong throw NumberFormatException.
		String val = hsReader.getAttribute("CTm");
		if (val != null)
			m_ClientSendTime = Long.parseLong(val);
		val = hsReader.getAttribute("RqId");
		if (val != null)
			m_RequestId = val;
		val = hsReader.getAttribute("BkId");
		if (val != null)
			m_BackendId = val;
		val = hsReader.getAttribute("SvNm");
		if (val != null)
			m_ServiceName = val;
		val = hsReader.getAttribute("SvTy");
		if (val != null)
			m_strSvcType = val;
		val = hsReader.getAttribute("Cach");
		if (val != null)
			m_bCacheable = Boolean.valueOf(val).booleanValue();

		// Children may come in any order and unknown names are skipped; every iteration must end
		// with moveUp, or the reader loses its place in the tree.
		while (hsReader.hasMoreChildren()) {
			hsReader.moveDown();
			String nodeName = hsReader.getNodeName();
			Object oVal;

			if (nodeName.equals("Xdo")) {
				oVal = XStreamUtil.convertAnother(ctx, this, Xdo.class);
				// A null conversion keeps the field's previous value instead of clearing it.
				if (oVal != null)
					m_Value = (Xdo) oVal;
			} else if (nodeName.equals(XStreamUtil.AuthSpecAlias)) {
				oVal = XStreamUtil.convertAnother(ctx, this, AuthSpec[].class);
				if (oVal != null)
					m_AuthSpec = (AuthSpec[]) oVal;
			} else if (nodeName.equals(XStreamUtil.OperHandleAlias)) {
				oVal = XStreamUtil.convertAnother(ctx, this, OperationHandleVo.class);
				if (oVal != null)
					m_OpnHandle = (OperationHandleVo) oVal;
			} else if (nodeName.equals(XStreamUtil.ReacAuthSpecAlias)) {
				oVal = XStreamUtil.convertAnother(ctx, this, ReactiveAuthSpec.class);
				if (oVal != null)
					m_ReactiveAuthSpec = (ReactiveAuthSpec) oVal;
			} else if (nodeName.equals(XStreamUtil.RespSubsetVoAlias)) {
				oVal = XStreamUtil.convertAnother(ctx, this, ResponseSubsetVo.class);
				if (oVal != null)
					m_ResponseSubsetVo = (ResponseSubsetVo) oVal;
			} else if (nodeName.equals("RLc")) {
				oVal = XStreamUtil.convertAnother(ctx, this, Locale.class);
				if (oVal != null)
					m_ResourceLocale = (Locale) oVal;
			} else {
				if (nodeName.equals("FLc")) {
					oVal = XStreamUtil.convertAnother(ctx, this, Locale.class);
					if (oVal != null)
						m_FormatLocale = (Locale) oVal;
				}
			}

			hsReader.moveUp();

		}

	}

	/**
	 * Checks if this RequestItemVo object equals the other RequestItemVo object.
	 */
	public boolean isSameAs(final RequestItemVo that) {
		if (that == null) {
			return false;
		}
		if (this == that) {
			return true;
		}
		// Primitive fields are checked first, so most mismatches return before any object
		// comparison.
		if (this.m_ClientSendTime != that.m_ClientSendTime) {
			return false;
		}
		if (this.m_bCacheable != that.m_bCacheable) {
			return false;
		}
		if (!XStreamUtil.checkEquality(this.m_RequestId, that.m_RequestId)) {
			return false;
		}

		// A null string on this side is compared as "", matching how writeExternal and toXml send
		// null strings.
		String val = (this.m_BackendId == null ? "" : this.m_BackendId);
		if (!XStreamUtil.checkEquality(val, that.m_BackendId)) {
			return false;
		}
		
		val = (this.m_ServiceName == null ? "" : this.m_ServiceName);
		if (!XStreamUtil.checkEquality(val, that.m_ServiceName)) {
			return false;
		}
		val = (this.m_strSvcType == null ? "" : this.m_strSvcType);
		if (!XStreamUtil.checkEquality(val, that.m_strSvcType)) {
			return false;
		}
		if (!XStreamUtil.checkEquality(this.m_AuthSpec, that.m_AuthSpec)) {
			return false;
		}
		if (!XStreamUtil.checkEquality(this.m_ResponseSubsetVo, that.m_ResponseSubsetVo)) {
			return false;
		}
		if (!XStreamUtil.checkEquality(this.m_Value, that.m_Value)) {
			return false;
		}

		if (!XStreamUtil.checkEquality(this.m_OpnHandle, that.m_OpnHandle)) {
			return false;
		}
		
		// Locales are compared without a null check; the constructors set both and the setters
		// ignore null.
		if (!this.m_ResourceLocale.equals(that.m_ResourceLocale)) {
			return false;
		}

		if (!this.m_FormatLocale.equals(that.m_FormatLocale)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Get a value to determine whether client-side cache mechanism can cache this response marked by RequestId
	 */
	public boolean isCacheable() {
		return m_bCacheable;
	}

	public void setCached_(final boolean bIsCached) {
		m_bCached = bIsCached;
	}

	public boolean getCached_() {
		return m_bCached;
	}

	public void setOperationHandle(final OperationHandleVo handle) {
		m_OpnHandle = handle;
	}
	
	public OperationHandleVo getOperationHandle() {
		return m_OpnHandle;
	}
	
	public ReactiveAuthSpec getReactiveAuthSpec() {
		return m_ReactiveAuthSpec;
	}
	
	public void setReactiveAuthSpec(ReactiveAuthSpec reactiveAuthSpec) {
		m_ReactiveAuthSpec = reactiveAuthSpec;
	}
	
	public void setResourceLocale(final Locale locale) {
		// A null argument is ignored, so the locale cannot be cleared through this setter.
		if (locale != null) {
			m_ResourceLocale = locale;
		}
	}

	public Locale getResourceLocale() {
		return m_ResourceLocale;
	}

	public void setFormatLocale(final Locale locale) {
		if (locale != null) {
			m_FormatLocale = locale;
		}
	}

	public Locale getFormatLocale() {
		return m_FormatLocale;
	}

	/**
	 * Get the value of the request hash code, based on the backend, service, value object, cacheable flag, response
	 * subset and locales.
	 * 
	 * @return the hash code of the request item
	 */
	public int hashCode() {

		// Uses the same fields that equals compares, so equal requests get equal hashes.
		int nHash = 23;
		nHash = HashCodeUtil.hash(nHash, m_BackendId);
		nHash = HashCodeUtil.hash(nHash, m_ServiceName);
		
		if (m_Value != null) {
			m_Value.valueMap_();
		}

		// Sometimes too many threads try to have a hashCode of same object at same time
		// that gives exception, so tried this code some times more
		int nRetry = 5;
		// Hashing the value can throw ConcurrentModificationException when other threads change
		// it; up to 5 tries are made, 10 ms apart. If it fails twice and then succeeds, the call
		// takes about 20 ms longer; if all 5 fail, the value adds nothing and hashing goes on with
		// the next field.
		for (int i = 0; i < nRetry; i++) {

			try {
				nHash = HashCodeUtil.hash(nHash, m_Value);
				break;
			} catch (ConcurrentModificationException e) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e1) {
					// The interrupt is kept for the caller, and the retries go on.
					Thread.currentThread().interrupt();
				}
			}

		}
		
		nHash = HashCodeUtil.hash(nHash, m_strSvcType);
		nHash = HashCodeUtil.hash(nHash, m_bCacheable);
		nHash = HashCodeUtil.hash(nHash, m_ResponseSubsetVo);
		nHash = HashCodeUtil.hash(nHash, m_ResourceLocale);
		nHash = HashCodeUtil.hash(nHash, m_FormatLocale);

		return nHash;
	}

	public boolean equals(final Object that) {

		if (that == this) {
			return true;
		}
		if (that == null) {
			return false;
		}
		if (that.getClass() != this.getClass()) {
			return false;
		}

		// Request id, send time, auth spec, operation handle and attachment are not compared, so
		// two sends of the same request are equal. The response subset is, as in hashCode.
		final RequestItemVo thatVo = (RequestItemVo) that;

		// for both are NOT null and not equal return false
		if (m_BackendId != null) {
			// Null-safe comparison: both null counts as equal, exactly one null as unequal; the
			// same pattern repeats for the following fields.
			if (!m_BackendId.equals(thatVo.m_BackendId)) {
				return false;
			}
		} else if (m_BackendId != thatVo.m_BackendId) {
			return false;
		}
		
		if (m_ServiceName != null) {
			if (!m_ServiceName.equals(thatVo.m_ServiceName)) {
				return false;
			}
		} else if (m_ServiceName != thatVo.m_ServiceName) {
			return false;
		}

		if (m_strSvcType != null) {
			if (!m_strSvcType.equals(thatVo.m_strSvcType)) {
				return false;
			}
		} else if (m_strSvcType != thatVo.m_strSvcType) {
			return false;
		}

		if (m_bCacheable != thatVo.m_bCacheable) {
			return false;
		}
		if (m_Value != null) {
			if (!m_Value.equals(thatVo.m_Value)) {
				return false;
			}
		} else if (m_Value != thatVo.m_Value) {
			return false;
		}

		if (m_ResponseSubsetVo != null) {
			if (!m_ResponseSubsetVo.equals(thatVo.m_ResponseSubsetVo)) {
				return false;
			}
		} else if (m_ResponseSubsetVo != thatVo.m_ResponseSubsetVo) {
			return false;
		}
		
		if (!m_ResourceLocale.equals(thatVo.m_ResourceLocale)) {
			return false;
		}

		if (!m_FormatLocale.equals(thatVo.m_FormatLocale)) {
			return false;
		}

		return true;
	}

	public String toString() {
		// Full detail with no indent.
		return toStringImpl(ALL, ""); 
	}
	
	public String toStringImpl(final int lvl, final String lead) {
		return toStringImpl(lvl, lead, false);
	}

	String toStringImpl(final int lvl, final String lead, final boolean bHideTransFlds) {
		final StringBuilder buf = new StringBuilder();
		// Every line after the first starts with the line separator plus lead, so the whole block
		// is indented by lead.
		final String ls = LINE_SEP + lead;

		buf.append(lead).append("RequestId=").append(m_RequestId);
		buf.append(ls).append("BackendId=").append(m_BackendId);
		buf.append(ls).append("ServiceName=").append(m_ServiceName);
		buf.append(ls).append("ServiceType=").append(m_strSvcType);

		// for 'ALL' level only
		if (lvl == ALL) {

			if (m_AuthSpec != null) {
				// Appends the array's default Object string, not its elements.
				buf.append(ls).append("AuthSpec=").append(m_AuthSpec);
			} else {
				buf.append(ls).append("AuthSpec=").append("null");
			}

			if (m_Attachment != null) {
				buf.append(ls).append("Attachment={").append(m_Attachment).append("}");
			}

			buf.append(ls).append("Cacheable=").append(m_bCacheable);
			
			buf.append(ls).append("FormatLocale=").append(m_FormatLocale);
			
			buf.append(ls).append("ResourceLocale=").append(m_ResourceLocale);
			
			buf.append(ls).append("OperationHandle=").append(m_OpnHandle);
			
			buf.append(ls).append("ReactiveAuthSpec=").append(m_ReactiveAuthSpec);
			
			if (m_ResponseSubsetVo != null) {
				buf.append(ls).append("ResponseSubsetVo=");
				buf.append(m_ResponseSubsetVo);
			} else {
				buf.append(ls).append("ResponseSubsetVo=").append("null");
			}

			if (m_Value != null) {
				buf.append(ls).append("Xdo={");
				buf.append(ls).append("    ");
				// The nesting depth passed on comes from the indent width: a lead of 8 characters
				// gives 8 / 4 + 2 = 4.
				buf.append(VoUtil.object2String(m_Value, (lead.length() / 4) + 2, bHideTransFlds));
				buf.append(ls).append("}");
			} else {
				buf.append(ls).append("Xdo=").append("null");
			}

		}

		return buf.toString();
	}

	public void setAttachment(final AttachmentVo attachment) {
		m_Attachment = attachment;
	}

	public AttachmentVo getAttachment() {
		return m_Attachment;
	}

	/**
	 * Package-private, so only code in this package can mark a request as logical.
	 */
	void setLogicalRequest(final boolean bLogicalRequest) {
		m_bIsLogicalRequest = bLogicalRequest;
	}
	
	public boolean isLogicalRequest() {
		return m_bIsLogicalRequest;
	}

	/**
	 * Unless explicitly set, the attachment is not written by writeExternal.
	 */
	public void setForceExternalize(final boolean bForce) {
		// Must be called before writeExternal for the attachment to be written.
		m_bForceExternalize = bForce;
	}

	// Clone
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the value, arrays, handle and
		// attachment with this request.
		return super.clone();
	}
}
