package evridor.sdk;

import com.jalnetec.nb.NbListener;
import com.jalnetec.nb.RequestResult;

/**
 * Listener on request status updates
 * 
 */
public interface RequestListener extends NbListener {

    /**
     * Called with the tile cache and the request result when the status of a request changes.
     */
    public void onStatusUpdate(TileCache t, RequestResult r);
}
