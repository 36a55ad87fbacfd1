package com.mellano.uif.common;

import mellano.core.CoreRuntimeException;

/**
 * Exception thrown when the allowed wait time has elapsed.
 */
public class WaitTimeElapsedException extends CoreRuntimeException
{
    private static final long serialVersionUID = -3121903195853589533L;

    /**
     * Constructor initializing with given timeout millisec value.
     * @param timeoutmillisec allowed timeout value in milisec.   
     */
    public WaitTimeElapsedException(long timeoutmillisec)
    {
        // The timeout goes into the message as its decimal text, so 5000 becomes "5000".
        super(LStr.make("UIF_WAITTIME_ELAPSED",String.valueOf(timeoutmillisec)));
    }//WaitTimeElapsedException
}//WaitTimeElapsedException
