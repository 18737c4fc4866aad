/*
 * IOException that also carries an HTTP response code and a wrapped exception; the code stays 0
 * unless the three-argument constructor sets it.
 */
package com.jalnetec.pal.network;

import java.io.IOException;

public class HttpResponseException extends IOException
{
    private int httpResponseCode;

    private Exception cause;

    public HttpResponseException()
    {
    }

    /**
     *
     * @param message
     */
    public HttpResponseException(String message)
    {
        super(message);
    }

    /**
     *
     * @param message
     * @param cause
     */
    public HttpResponseException(String message, Exception cause)
    {
        super(message);
        this.cause = cause;
    }
    /**
     *
     * @param message
     * @param cause
     * @param httpResponseCode
     */
    public HttpResponseException(String message, Exception cause, int httpResponseCode)
    {
        super(message);
        this.cause = cause;
        this.httpResponseCode = httpResponseCode;
    }
    
    /**
     *
     * @param cause
     */
    public HttpResponseException(Exception cause)
    {
        // cause must not be null, because its message becomes this exception's message.
        super(cause.getMessage());
        this.cause = cause;
    }

    public int getHttpResponseCode()
    {
        return httpResponseCode;
    }
    
    /**
     * The wrapped exception is kept only in this field and is never passed to the superclass, so
     * Throwable's getCause does not return it.
     */
    public Exception getInnerException()
    {
        return cause;
    }
}
