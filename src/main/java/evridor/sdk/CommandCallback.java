package evridor.sdk;

import com.jalnetec.nb.CallbackBase;

public interface CommandCallback extends CallbackBase
{

    /**
     * The reply arrives together with the request that produced it.
     */
    void onResponse(MapTileSourceReply reply, TileRequest2 request);

}
