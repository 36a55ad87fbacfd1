package com.mellano.uif.client.connection;

import com.mellano.uif.common.datatype.RequestPayloadVo;
import com.mellano.uif.common.datatype.ResponsePayloadVo;

/**
 * Interface to be implemented to process responses or errors returned from server. Objects implementing
 * this interface will be passed to request() method of a <tt>ServerConnection</tt> object, to be executed
 * when response has been received {@link ResponseCallBack#callDone} or when an error has been detected 
 */
public interface ResponseCallBack {
    /**
     * Intended usage is the called implemented to process the response from the server and to free up resources if the request is done.
     * Will be called when a request is completed with a response from the server.
     * @param respPayloadVo the response from the server, can be null
     * @param userData the caller's user data
     * @param reqPayLoadVo the request generated
     * @see RequestPayloadVo
     */
    void callDone(ResponsePayloadVo respPayloadVo, Object userData, RequestPayloadVo reqPayLoadVo);
    /**
     * Intended usage is the called implemented to process the response from the server and to free up resources if the request is done.
     * Will be called when a request encounters an error.
     * @param error the Throwable describing the error
     * @param userData the caller's user data
     * @param reqPayLoadVo the request generated
     * @see RequestPayloadVo
     */
    void callAborted(Throwable error    , Object userData, RequestPayloadVo reqPayLoadVo);
}
