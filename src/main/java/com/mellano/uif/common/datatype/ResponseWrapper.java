package com.mellano.uif.common.datatype;

/**
 * Response returned from the communication subsystem. It can either be a byte
 * stream holding the response payload or an attachment object holding it.
 * <p/>
 * RequestPayloadVo m_RequestPayloadVo and ResponsePayloadVo m_ResponsePayloadVo
 * hold the request and response objects, for example when processing REST
 * requests.
 */
public class ResponseWrapper implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Response payload. Never null; an empty array when the response is
     * carried as an attachment.
     */
    private byte[] m_ResponsePayload;
    // Attachment - could be null

    /**
     * Attachment data holding the response when it is not carried in-line.
     */
    private AttachmentVo m_Attachment;

    /** Elapsed time in milliseconds an operation took on the server. */
    private long m_elapsedTime;

    /** Request Vo.*/
    transient RequestPayloadVo m_RequestPayloadVo;

    /** Response Vo.*/
    transient ResponsePayloadVo m_ResponsePayloadVo;

    /**
     * Constructs a wrapper around the given response payload.
     */
    public ResponseWrapper(byte[] respPayload)
    {
        this(respPayload, null, null, null);
    }

    /**
     * Constructs a wrapper around the given attachment.
     */
    public ResponseWrapper(AttachmentVo attachment)
    {
        // The attachment form always has an empty payload, so check getAttachment to tell the two
        // forms apart.
        this(null, attachment, null, null);
    }

    /**
     * Parameterized Constructor
     * @param respPayload
     * @param reqVo
     * @param respVo
     */
    public ResponseWrapper(byte[] respPayload , RequestPayloadVo reqVo, ResponsePayloadVo respVo) {
        this(respPayload, null, reqVo, respVo);
    }

    /**
     * Parameterized Constructor.
     * @param attachment
     * @param reqVo
     * @param respVo
     */
    public ResponseWrapper(AttachmentVo attachment, RequestPayloadVo reqVo, ResponsePayloadVo respVo) {
        this(null, attachment, reqVo, respVo);
    }

    /**
     * Parameterized Constructor.
     * @param respPayload
     * @param attachment
     * @param reqVo
     * @param respVo
     */
    private ResponseWrapper(byte[] respPayload , AttachmentVo attachment, RequestPayloadVo reqVo, ResponsePayloadVo respVo) {
        // Exactly one of payload and attachment comes from the public constructors. A missing
        // payload becomes an empty array, so getResponsePayload never returns null. A given array
        // is kept by reference, not copied.
        m_ResponsePayload = respPayload != null ? respPayload : new byte[0];
        m_Attachment = attachment;
        m_RequestPayloadVo = reqVo;
        m_ResponsePayloadVo = respVo;
    }

    /**
     * Gets the response payload.
     *
     * @see #getAttachment()
     */
    public byte[] getResponsePayload()
    {
        // Returns the held array itself; changes made by the caller affect this wrapper.
        return m_ResponsePayload;
    }

    /**
     * This method provides a way to get the value specified in Attachment vo object
     * @return m_Attachment is the object type
     */

    public AttachmentVo getAttachment(){
        return m_Attachment;
    }

    /**
     * This method provides a way to set the elapsed time in milliseconds
     * that the operation took on the server.
     */
    public void setServerElapsedTime(long et) {
    	// Stored as given, with no check for negative values and no unit conversion.
    	m_elapsedTime = et;
    }

    /**
     * This method provides a way to get the value specified as server time.
     * 
	 * @return a long value represent elapsed time in milliseconds.
	 */
    public long getServerElapsedTime() {
        return m_elapsedTime;
    }
    
    /**
     * This method provides a way to get the request object.
     * @return the request object
     */
    public RequestPayloadVo getRequestPayloadVo_() {
        return m_RequestPayloadVo;
    }

    /**
     * This method provides a way to get the response object.
     * @return the response object
     */
    public ResponsePayloadVo getResponsePayloadVo_() {
        return m_ResponsePayloadVo;
    }

}
