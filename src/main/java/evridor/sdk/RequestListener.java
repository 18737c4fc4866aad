package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * Listener on request status updates
 * 
 */
public interface RequestListener extends com.jalnetec.nb.RequestListener {

    /**
     * Called with the tile cache when a tile request has loaded its tiles.
     */
    public void onResult(TileCache t, NBRequest r);
}
