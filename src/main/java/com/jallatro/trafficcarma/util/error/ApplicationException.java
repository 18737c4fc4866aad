/*
 * Wraps a failure in an exception that carries a user-facing message, a debug message and, for
 * HTTP errors, the status code. Both messages start as a localized unexpected-error string. For an
 * HttpStatusCodeException, the two-argument constructor parses the response body as
 * TrafficCarmaError and, if that fails, as TrafficCarmaError2, replacing each message only with
 * non-empty parsed values. getMessage and getLocalizedMessage both report the debug message. The
 * static isInterruption walks a cause chain looking for an InterruptedIOException.
 */
package com.jallatro.trafficcarma.util.error;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jallatro.trafficcarma.data.TrafficCarmaError;
import com.jallatro.trafficcarma.data.TrafficCarmaError2;
import com.jallatro.trafficcarma.util.R;
import com.jallatro.trafficcarma.util.StringUtils;

import java.io.InterruptedIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class ApplicationException extends Exception {
    private static final long serialVersionUID = 1L;

    private static final String defaultMessage = "An unexpected error has occurred.";

    private static Logger log = LoggerFactory.getLogger(ApplicationException.class);
    protected static ObjectMapper mapper = new ObjectMapper();

    private Context contex;
    /**
     * Holds the wrapped failure separately from Throwable's own cause, which is why getCause is
     * overridden. It stays null unless a Throwable is passed in.
     */
    private Throwable cause;
    private String debugMessage;
    private String userMessage;
    private HttpStatus httpStatus;

    /**
     * contex must be non-null, since init reads resources through it.
     */
    public ApplicationException(Context contex) {
        this.contex = contex;
        init();
    }

    /**
     * cause is typed Object. An HttpStatusCodeException is parsed for server messages and any
     * other Throwable is only kept. Anything else, including null, leaves just the default
     * messages.
     */
    public ApplicationException(Context contex, Object cause) {
        this.contex = contex;
        init();

        if (cause instanceof HttpStatusCodeException) {
            HttpStatusCodeException exception = (HttpStatusCodeException) cause;
            this.cause = exception;
            this.httpStatus = exception.getStatusCode();
            try {
                TrafficCarmaError error = mapper.readValue(exception.getResponseBodyAsByteArray(), TrafficCarmaError.class);
                if (!StringUtils.isNullOrEmpty(error.userMessage)) {
                    userMessage = error.userMessage;
                }
                if (!StringUtils.isNullOrEmpty(error.message)) {
                    debugMessage = error.message;
                }
            }
            catch (Exception e) {
                // The body did not fit the first error shape, so the second is tried, and its
                // banner text becomes the user message.
                try {
                    TrafficCarmaError2 error = mapper.readValue(exception.getResponseBodyAsByteArray(), TrafficCarmaError2.class);
                    if (!StringUtils.isNullOrEmpty(error.internationalBanner)) {
                        userMessage = error.internationalBanner;
                    }
                    if (!StringUtils.isNullOrEmpty(error.message)) {
                        debugMessage = error.message;
                    }
                }
                catch (Exception e2) {
                    // No TrafficCarma errors... oh well.
                    log.warn("HttpStatusCodeException does not contain TrafficCarma error.");
                }
            }
        } else if (cause instanceof Throwable) {
            this.cause = (Throwable) cause;
        }
    }

    protected void init() {
        // Both messages get the same default, so each getter returns text even when parsing finds
        // nothing.
        debugMessage = userMessage = contex.getResources().getString(R.string.error_unexpected);
    }

    @Override
    public String getMessage() {
        return debugMessage;
    }

    @Override
    public String getLocalizedMessage() {
        return debugMessage;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    /**
     * Checks this exception and the cause stored here, because isInterruption goes through the
     * overridden getCause.
     */
    public boolean isInterruption() {
        return isInterruption(this);
    }

    /**
     * Returns true when e, or any cause in its chain, is an InterruptedIOException. The walk ends
     * at a null cause or at a cause that names itself.
     */
    public static boolean isInterruption(Throwable e) {
        if (e instanceof InterruptedIOException) {
            return true;
        }
        Throwable cause = e.getCause();
        // An exception that is its own cause has no chain to walk.
        if (cause == e) {
            return false;
        }
        while (cause != null) {
            if (cause instanceof InterruptedIOException) {
                return true;
            }
            // Stop on a cause that refers to itself.
            if (cause.getCause() == cause) {
                break;
            }
            cause = cause.getCause();
        }

        return false;
    }
}
