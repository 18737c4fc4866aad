/*
 * Unchecked file-operation failure carrying an integer error code with an optional message and
 * cause; every constructor ends in the three-argument one.
 */
package com.jalnetec.pal.store;

public class NBFileOperationException extends RuntimeException {
    private int errorCode;

    public NBFileOperationException(int code) {
        this(code, null, null);
    }

    public NBFileOperationException(int code, String message) {
        this(code, message, null);
    }

    // An exception caught without a more precise cause is a general file failure (code 1).
    public NBFileOperationException(Exception inner) {
        // inner must not be null, since its message is read before delegating.
        this(1, inner.getMessage(), inner);
    }

    public NBFileOperationException(int code, String message, Exception inner) {
        super(message, inner);
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Exception getInnerException() {
        // The cause can only be set through the constructor, as an Exception or null, so this cast
        // cannot fail.
        return (Exception) getCause();
    }

    public String toString() {
        return "NBFileOperationException: code=" + errorCode + (getMessage() != null ? ", " + getMessage() : "");
    }
}
