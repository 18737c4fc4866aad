/*
 * Extends RequestListener with a callback that receives a MapTileSourceReply together with its
 * TileRequest2.
 */
package evridor.sdk;

import com.jalnetec.nb.RequestListener;

public interface CommandCallback extends RequestListener
{

    void onResponse(MapTileSourceReply reply, TileRequest2 request);

}
