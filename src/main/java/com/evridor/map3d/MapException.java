package com.evridor.map3d;

/***
 * Engine error events
 */
public class MapException extends RuntimeException {

    /** Error code when map failed */
    public static final int ERROR_CODE_FAILED = 0;

    /** Indicates error code when the map fail to load the native lib */
    public static final int ERROR_CODE_MISSING_LIB = 1;
    /** Indicates error code when the map fail due to invalid context */
    public static final int ERROR_CODE_INVALID_CONTEXT = 2;
    /** Indicates error code when the map fail setting the smooth map movement */
    public static final int ERROR_CODE_INVALID_SMM_INTERVAL = 3;

    /** Message to be delivered with the ERROR_CODE_FAILED **/
    public static final String ERROR_MESSAGE_FAILED = "Map loading failed.";

    /** Message to be delivered with the ERROR_CODE_MISSING_LIB **/
    public static final String ERROR_MESSAGE_MISSING_LIB = "Failed to load library";
    /** Message to be delivered with the ERROR_CODE_INVALID_CONTEXT **/
    public static final String ERROR_MESSAGE_INVALID_CONTEXT = "Invalid LTKContext, Map will not run";
    /** Message to be delivered with the ERROR_CODE_INVALID_SMM_INTERVAL **/
    public static final String ERROR_MESSAGE_SMM_INTERVAL = "Smooth map movement interval should be greater than 0";

    /**
     * the error code for given error
     */
    public final int errorCode;
    /**
     * the error message for given error
     */
    public final String errorMessage;

    /**
     * Creates a map exception with the generic failure code and message.
     */
    public MapException() {
        // Pairs the generic ERROR_CODE_FAILED with ERROR_MESSAGE_FAILED.
        this(ERROR_CODE_FAILED,ERROR_MESSAGE_FAILED);
    }

    /**
     * create a new map exception
     * 
     * @param errorCode
     *            the code for given error
     * @param errorMessage
     *            the message for given error
     */
    public MapException(int errorCode, String errorMessage) {
        // The message is also passed to RuntimeException, so getMessage() and errorMessage always
        // hold the same text.
        super(errorMessage);
        // Any int is accepted. Nothing checks that the code is one of the ERROR_CODE constants or
        // that it matches the message.
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
