package evridor.sdk;

import com.jalnetec.nb.RequestListener;

import java.util.Vector;

/**
 * Receives list changes as vectors of added, updated and removed items.
 */
public interface ListResultListener extends RequestListener {

    void onItemResult(ServiceRegistry registry);

    void onItemsRemoved(Vector vector);

    void onItemsUpdated(Vector vector);

    void onItemsAdded(Vector vector);
}
