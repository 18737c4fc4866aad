/*
 * Request listener that also receives the finished metadata and its request.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface MetadataCallback extends RequestListener {

    void onMetadataReceived(MetadataManager metadataManager, MetadataRequest3 metaReq);

}
