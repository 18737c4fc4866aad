package evridor.sdk;

/**
 * (For internal use only) Callback that receives a status result.
 * 
 */
public interface StatusCallback extends com.jalnetec.nb.NBRequest {
    /**
     * Processes the returned TextValue item.
     * 
     * @param result the TextValue item to process.
     */
    public void onStatus(TextValue result);
}
