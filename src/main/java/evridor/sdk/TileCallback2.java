package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Callbacks for a tile result, with a variant carrying a long value and an error variant.
 */
public interface TileCallback2
{
    public abstract void onResult(boolean flag, com.jalnetec.nb.data.DataItem tileresult);

    public abstract void onResultWithSize(boolean flag, com.jalnetec.nb.data.DataItem tileresult, long l);

    public abstract void onError(boolean flag, com.jalnetec.nb.data.DataItem tileresult, NBException nbexception);
}
