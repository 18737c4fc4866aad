package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * The ResponseListener provides the capability to listen to request result.
 */
public interface ResponseListener3 {

    /**
     * Called when a response has been received.
     *
     * @param meta the received metadata
     */
    void onResponse(MetadataManager meta);

    /**
     * Called when processing of a content item has failed.
     *
     * @param content the content item being processed
     * @param e The exception that caused the failure.
     */
    void onFailure(com.jalnetec.nb.data.DataItem content, NBException e);

    /**
     * Called when there is a message for a content item.
     *
     * @param resolution the content item the message refers to.
     * @param message the message to be displayed
     */
    void onMessage(com.jalnetec.nb.data.DataItem resolution, String message);

    /**
     * Called to give notice about content together with a request id.
     *
     * @param content the content concerned.
     * @param reqId the current request id
     */
    void onNotice(Manifest content, String reqId);

    /**
     * Called with the status of the content currently being processed.
     *
     * @param content contains the content status.
     */
    void onData(com.jalnetec.nb.data.Location content);

    /**
     * Invoked to notify that items have been added.
     *
     * @param items the added CityInfo items.
     */
    void onItemsAdded(CityInfo[] items);

    /**
     * Invoked to notify that items have been removed.
     *
     * @param items the removed CityInfo items.
     */
    void onItemsRemoved(CityInfo[] items);

    /**
     * Request the application to accept or cancel the content item.
     * @param resolution a content item supplying resolution information to the application.
     * @return the application's response to the content item
     */
    com.jalnetec.nb.data.DataItem resolveRequest(com.jalnetec.nb.data.DataItem resolution);

    /**
     * Request the application to cancel the content item.
     * @param resolution the content item to cancel.
     */
    void cancelRequest(com.jalnetec.nb.data.DataItem resolution);

}
