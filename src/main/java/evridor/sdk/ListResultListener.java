/*
 * Callback for list results: one registry result, plus batches of added, updated and removed
 * items.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

import java.util.Vector;

public interface ListResultListener extends RequestListener {

    void onItemResult(ServiceRegistry registry);

    void onItemsRemoved(Vector items);

    void onItemsUpdated(Vector items);

    void onItemsAdded(Vector items);
}
