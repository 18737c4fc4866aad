/*
 * A checked exception carrying a numeric error code, an optional message and cause, and an
 * arbitrary custom data object. Each constructor ends in the (code, message, inner) one, which
 * hands message and cause to Exception; the data-taking ones then set customData. Static helpers
 * turn a server error node, an HTTP status or a file-operation code into an error code.
 */
package com.jalnetec.nb;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class NBException extends Exception {
    /**
     * One shared instance with code 66, created when the class loads, so setCustomData on it is
     * seen by every holder.
     */
    public static final NBException InternalError = new NBException(66);

    private int errorCode;
    private Object customData;

    public NBException(int code) {
        this(code, (String) null, (Exception) null);
    }

    public NBException(int code, String message) {
        this(code, message, (Exception) null);
    }

    public NBException(int code, Exception inner) {
        // A null inner gives no message; otherwise the inner's message is reused.
        this(code, inner == null ? null : inner.getMessage(), inner);
    }

    public NBException(int code, Object data) {
        this(code);
        customData = data;
    }

    public NBException(int code, String message, Object data) {
        this(code, message);
        customData = data;
    }

    public NBException(int code, String message, Exception inner) {
        super(message, inner);
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Exception getInnerException() {
        return (Exception) getCause();
    }

    public boolean hasInnerException() {
        return getCause() != null;
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object data) {
        customData = data;
    }

    // A server error element carries its code as a decimal string attribute, e.g. code="4040".
    public static int getReplyErrorCode(TpsNode errorNode) {
        // Integer.parseInt throws NumberFormatException when the attribute is not a decimal
        // integer.
        return Integer.parseInt(AttrStrings.getString(errorNode, "code"));
    }

    // HTTP status s maps to 5000 + s (304 -> 5304, 404 -> 5404).
    public static int translateHttpStatusErrorCode(int status) {
        return 5000 + status;
    }

    // NBFileOperationException codes 10 open, 11 permission, 12 write, 13 read, 14 extract map to
    // 6500-6504; any other file failure is 6505.
    public static int translateFileOperationErrorCode(int code) {
        // For example, 12 gives 6490 + 12 = 6502, while 9 or 15 fall outside 10 to 14 and give
        // 6505.
        return code >= 10 && code <= 14 ? 6490 + code : 6505;
    }

    public String toString() {
        // With no message this gives "NBException: code=5404"; otherwise ", " and the message are
        // appended.
        return "NBException: code=" + errorCode + (getMessage() != null ? ", " + getMessage() : "");
    }
}
