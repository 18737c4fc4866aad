/*
 * Tile data callbacks for success, success with a received byte count, or failure with its
 * exception, each flagged with whether the item is a bit mask.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;

public interface TileCallback2
{
    public abstract void onResult(boolean isBitMask, com.jalnetec.nb.data.DataItem item);

    public abstract void onResultWithSize(boolean isBitMask, com.jalnetec.nb.data.DataItem item, long bytesReceived);

    public abstract void onError(boolean isBitMask, com.jalnetec.nb.data.DataItem item, NBException exception);
}
