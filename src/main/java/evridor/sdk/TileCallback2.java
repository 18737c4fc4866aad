package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Callbacks for a tile result, with a variant carrying a long value and an error variant.
 */
public interface TileCallback2
{
    public abstract void onResult(boolean flag, TileResult tileresult);

    public abstract void onResultWithSize(boolean flag, TileResult tileresult, long l);

    public abstract void onError(boolean flag, TileResult tileresult, NBException nbexception);
}
