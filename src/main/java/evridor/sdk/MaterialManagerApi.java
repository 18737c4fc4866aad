package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Definition of the functions available in this API,
 * including the listener.
 */
public interface MaterialManagerApi {
    /** The path of the day material in memory, or null. */
    public NamedValue getDayMaterial();

    /** The path of the night material in memory, or null. */
    public NamedValue getNightMaterial();

    /**
     * Requests the material of a time-of-day mode (downloaded unless already stored).
     * @param params    The I/O parameters.
     * @param listener  Listener for the result/error.
     */
    public void requestMaterial(TodParameters params, MaterialCallback listener);

    /** 
     * Loads a stored material into memory.
     * @param params    The I/O parameters.
     * @return          If the material was stored and is now loaded.
     */
    public boolean loadIntoMemory(TodParameters params);

    /** If it is provided, clears storage. */
    public void clearAll();

    /** Closes connection, if applicable. */
    public void closeConnection();

    /**
     * Describes the interface which should handle results & possible errors.
     */
    public static interface MaterialCallback {
        /**
         * Handler for the result.
         */
        public void onSuccess(NamedValue result);

        /**
         * Handler for any errors.
         */
        public void onError(NBException error);
    }
}
