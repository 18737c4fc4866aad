package com.evridor.common;

import com.jalnetec.nb.NBException;

/**
 * This class wraps exception classes from the underlying SDKs and acts as the superclass for all Location Toolkit
 * exception classes. You will see this class referenced in method declarations and as a parameter type in some listener
 * callbacks.
 */
public class LTKException extends Exception implements LTKObject {
    /** The location object supplied or referenced to is invalid. */
    public static final int LTK_ERROR_INVALID_LOCATION=9003;
    /** The place object supplied or referenced to is invalid. */
    public static final int LTK_ERROR_BAD_PLACE=9004;
    /** No valid directions are returned from the server. */
    public static final int LTK_ERROR_INVALID_DIRECTIONS=9005;
    /** The supplied index is out of range. */
    public static final int LTK_ERROR_INVALID_INDEX=9006;
    /** The supplied parameter is null or invalid. */
    public static final int LTK_ERROR_INVALID_PARAMETER=9007;
    /** A PIN type request contains unsupported data. */
    public static final int LTK_ERROR_INVALID_PIN_TYPE=9008;
    /** The supplied position object is invalid. */
    public static final int LTK_ERROR_INVALID_POSITION=9009;
    /** This map is not initialized or doesn't exist. */
    public static final int LTK_ERROR_MAP_NOT_INITIALIZED=9011;
    /** An image is not allowed for this type of label. */
    public static final int LTK_ERROR_NO_IMAGE_ALLOWED=9012;
    /** Thrown when selected pin is not there or pin layer does not exist or we are not able to get the PinData object. */
    public static final int LTK_ERROR_NO_PIN_SELECTED=9013;
    /** Pins cannot be found because there is no pin layer or it is empty. */
    public static final int LTK_ERROR_NO_PINS_FOUND=9014;
    /** Custom image cannot be supported by server. */
    public static final int LTK_ERROR_PINTYPE_CUSTOM_IMAGE=9015;
    /** If the traffic incidents mode is passed in as being active, it will not work since we do not have a Traffic object. */
    public static final int LTK_ERROR_TRAFFIC_INCIDENTS_UNAVAILABLE=9016;
    /** If the traffic mode is passed in as being active, it will not work since we do not have a Traffic object. */
    public static final int LTK_ERROR_TRAFFIC_UNAVAILABLE=9017;
    /** If the application tries to set Map to be uninitialized. */
    public static final int LTK_ERROR_UNINITIALIZED_MAP=9018;
    /** The specified language code is not supported. */
    public static final int LTK_ERROR_UNKNOWN_LANGUAGE_CODE=9019;
    /** If a custom image was requested but the image could not be found. */
    public static final int LTK_ERROR_MISSING_IMAGE=9020;
    /** If required font information is missing. */
    public static final int LTK_ERROR_MISSING_RESOURCE=9040;
    /** If the drawable size of the custom tile is not specified. */
    public static final int LTK_ERROR_MISSING_TILE_SIZE_PARAMETER=9034;
    /** Not enough memory to proceed. */
    public static final int LTK_ERROR_NO_MEMORY=9022;
    /** There is no data for reverse geocoding on this address. */
    public static final int LTK_NETWORK_NO_REVERSE_GEOCODE=2009;
    /** The specified altitude value is invalid. */
    public static final int LTK_ERROR_INVALID_ALTITUDE=9025;
    /** The specified heading value is invalid. */
    public static final int LTK_ERROR_INVALID_HEADING=9026;
    /** The specified speed value is invalid. */
    public static final int LTK_ERROR_INVALID_SPEED=9027;
    /** The required object has not been initialized. */
    public static final int LTK_ERROR_9002=9002;
    /** Subscription has expired. */
    public static final int LTK_ERROR_9021=9021;
    /** Invalid resource pairing. */
    public static final int LTK_ERROR_9023=9023;
    /** Invalid resource. */
    public static final int LTK_ERROR_9024=9024;
    /** URL generation failure. */
    public static final int LTK_ERROR_9028=9028;
    /** The required height and width properties of the custom image is not set. */
    public static final int LTK_ERROR_9029=9029;

    /** Lower limit of the internal error range. */
    public static final int INTERNAL_ERROR=9000;
    /** Lower limit of the public error range. */
    public static final int LTK_ERROR_8000=8000;
    /** A required parameter is not set. */
    public static final int LTK_ERROR_8001=8001;
    /** A parameter has an unsupported position. */
    public static final int LTK_ERROR_8002=8002;
    /** A parameter is not of the right type. */
    public static final int LTK_ERROR_8003=8003;
    /** A parameter is not a supported type. */
    public static final int LTK_ERROR_8004=8004;
    /** Any general uncaught exception. */
    public static final int LTK_ERROR_UNCAUGHT_EXCEPTION=10001;
    /** Lower limit of the Location Toolkit server error range. */
    public static final int LTK_SERVER_ERROR4000=4000;
    /** The API Key does not exist. */
    public static final int LTK_SERVER_ERROR_INVALID_API_KEY=4040;
    /** The MDN limit has been reached. */
    public static final int LTK_SERVER_ERROR_MDN_LIMIT_REACHED=4046;
    /** This feature is not available on your subscription. */
    public static final int LTK_SERVER_FEATURE_NOT_AVAILABLE=4277;
    /** The given parameter is currently not supported by the application. */
    public static final int LTK_SERVER_FEATURE_NOT_SUPPORTED=4299;
    /** The daily limit on the number of Location Toolkit Server requests has been reached. */
    public static final int LTK_SERVER_ERROR_QUERY_LIMIT_REACHED=4026; 
    /** CDMA access point is not supported. */
    public static final int LTK_SERVER_ERROR4001=4001;
    /** Generate route URL malformed exception. */
    public static final int LTK_SERVER_ERROR4002=4002;
    /** Generate network. */
    public static final int LTK_SERVER_ERROR4003=4003;
    /** Cell ID lookup ended in server returning an error. */
    public static final int LTK_SERVER_ERROR4010=4010;
    /** AGPS lookup ended in server returning an error. */
    public static final int LTK_SERVER_ERROR4014=4014;
    /** The server returned a general positioning error. */
    public static final int LTK_SERVER_ERROR4015=4015;
    /** The server returned an invalid response. */
    public static final int LTK_SERVER_ERROR4016=4016;
    /** The server returned an unknow error. */
    public static final int LTK_SERVER_ERROR4017=4017;
    /** Cell ID lookup ended in server returning an error. */
    public static final int LTK_SERVER_ERROR4020=4020;
    /** There were no valid search or input parameters. */
    public static final int LTK_SERVER_ERROR4021=4021;
    /** There were no search results for the given query. */
    public static final int LTK_SERVER_ERROR4022=4022;
    /** Cannot generate traffic incident ID. */
    public static final int LTK_SERVER_ERROR4030=4030;
    /** This operation is not implemented by the server. */
    public static final int LTK_SERVER_ERROR4031=4031;
    /** Lower limit of the Location Toolkit network error range. */
    public static final int LTK_NETWORK_ERROR2000=2000;
    /** A network error was encountered. */
    public static final int LTK_NETWORK_ERROR2001=2001;
    /** A network error occurred and the system was unable to recover. */
    public static final int LTK_NETWORK_ERROR2002=2002;
    /** The proxy cannot connect to a Location Toolkit server. */
    public static final int LTK_NETWORK_ERROR2003=2003;
    /** WIFI<->2G NetworkCheck problem. */
    public static final int LTK_NETWORK_ERROR2004=2004;
    /** WriteToNetwork error. */
    public static final int LTK_NETWORK_WRITE_ERROR=2005;
    /** ReadFromNetwork Problem. */
    public static final int LTK_NETWORK_READ_ERROR=2006;
    /** Route creation resulted in no entry travel leg. */
    public static final int LTK_ROUTE_NODETOUR=3010;

    /**
     * The wrapped SDK exception. It stays null when the no-argument constructor is used, and
     * getErrorCode then gives LTK_ERROR_UNCAUGHT_EXCEPTION.
     */
    private NBException impl;
    
    /**
     * Leaves impl null. Exception's message is also never set by either constructor, so getMessage
     * returns null.
     */
    public LTKException(){
        
    }

    /**
     * Creates an instance of LTKException class.
     */
    public LTKException(Object innerObject){
        // A non-NBException argument throws ClassCastException here. A null argument passes the
        // cast and leaves impl null.
        impl=(NBException)innerObject;
    }   


    /**
     * To get the error code of the last error.
     *
     * @return The error code.
     */
    public int getErrorCode() {
        // The code comes from the wrapped exception, if any, so compare it against the constants above.
        // Those are grouped by range lower limits: 2000 for network, 4000 for server, 8000 for
        // public and 9000 for internal errors.
        return impl == null ? LTK_ERROR_UNCAUGHT_EXCEPTION : impl.getErrorCode();
    }

    /**
     * To get the internal object of this class.
     *
     * @return LTKException internal object.
     */
    @Override
    public Object getInternalObject() {
        // Returns the wrapped exception itself, so callers share that instance.
        return impl;
    }
    
    /**
     * Returns a string representation of this instance.
     *
     * @return String representation of this instance.
     */        
    @Override
    public String toString() {
        // Delegates entirely to the wrapped exception when there is one. This class adds no text of its own.
        if (impl == null) {
            return super.toString();
        }
        return impl.toString();
    }

    /**
     * Keep this fixed so that instances serialized earlier still deserialize. The wrapped impl
     * field is serialized along with this object.
     */
    private static final long serialVersionUID = 0x0000000000000001L;
}
