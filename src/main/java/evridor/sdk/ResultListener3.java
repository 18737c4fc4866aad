package evridor.sdk;

/**
 * Receives the responses of a map tile request.
 */
public interface ResultListener3 extends com.jalnetec.nb.NBRequestListener {

    /**
     * Called when tile data has been received.
     */
    void onBytesReceived(KeyedBytes data, KeyValueStore info);

    /**
     * Called when a map layer has been received.
     *
     * @param layer
     * @param info
     */
     void onLayerReceived(Overlay layer, KeyValueStore info);

    /**
     * Called when an existing map layer is updated.
     *
     * @param layer
     * @param info
     */
     void onLayerUpdated(Overlay layer, KeyValueStore info);

    /**
     * Called when a map layer is removed.
     *
     * @param layer
     * @param info
     */
     void onLayerRemoved(Overlay layer, KeyValueStore info);

    /**
     * Called when a map layer failed.
     *
     * @param layer
     * @param info
     */
    void onLayerFailed(Overlay layer, KeyValueStore info);


}
