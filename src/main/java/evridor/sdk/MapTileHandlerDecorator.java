package evridor.sdk;

import com.evridor.common.LTKContext;
import com.evridor.common.internal.NBIContextImpl;
import com.jalnetec.nb.NBException;

import java.util.Vector;

/**
 * The 2D map's tile fetcher: a tile requester on the context's network service that reports to
 * the map's listener.
 */
public class MapTileHandlerDecorator extends DelegatingKeyValueStore
{
    public MapTileHandlerDecorator(TileMapControl map, ResultListener3 listener, LTKContext context)
    {
        this(listener, (NBIContextImpl) context.getInternalObject());
    }

    private MapTileHandlerDecorator(ResultListener3 listener, NBIContextImpl ctx)
    {
        super(KeyValueStore.create(listener, ctx.getPlatformServices().getNetworkService(), ctx.getLogBase()), listener);
    }

    /** The first of the tiles that the caches hold now (an ordered list asks the caches only), or null. */
    public KeyedBytes fetchTileSync(ItemList2 items) throws NBException
    {
        ItemList2 cacheOnly = new ItemList2(true);
        for (Object item : items.getItems()) {
            cacheOnly.addItem((MarkerItem) item);
        }
        Vector found = query(cacheOnly);
        return (found == null || found.isEmpty()) ? null : (KeyedBytes) found.firstElement();
    }

    public void onLowMemory()
    {
        clear(true);
    }

    public void destroy()
    {
        cancelRequest();
    }
}
