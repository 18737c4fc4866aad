package evridor.sdk;

import com.jalnetec.nb.NbListener;

public interface ResultListener5  extends NbListener {
    /**
     * Receives a sync item source together with its store request.
     */
    void onResult(SyncItemSource sis, StoreRequest sr);
}
