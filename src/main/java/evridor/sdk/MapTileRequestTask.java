/*
 * Wraps a MapTileSourceQuery as a custom request of type maptile-source and turns request
 * callbacks into CommandCallback calls tagged with requestTag. The query's TPS node serves both as
 * the custom query and as the child added by populateQuery. Each final outcome (cancel, error,
 * completion or timeout) calls the listener and then clears requestTag, while progress leaves the
 * tag intact.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

/**
 * Sends one map tile source query and forwards every outcome to listener with requestTag, clearing the tag after it.
 */
class MapTileRequestTask extends AbstractRequest
{
    private CommandCallback listener;
    private MapTileRequest requestTag;
    private MapTileSourceQuery query;

    MapTileRequestTask(CommandCallback listener, MapTileRequest requestTag, MapTileSourceQuery query)
    {
        this.listener = listener;
        this.requestTag = requestTag;
        this.query = query;
        customQuery = true;
    }

    @Override
    protected TpsElement buildCustomQuery()
    {
        return query.toTpsNode();
    }

    @Override
    public void populateQuery(TpsElement rootParent)
    {
        rootParent.addChild(query.toTpsNode());
    }

    @Override
    protected String getType()
    {
        return "maptile-source";
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback request)
    {
        super.onRequestCancelled(request);
        listener.onRequestCancelled(requestTag);
        // Clearing comes after the listener call, so the listener still sees the tag's contents.
        requestTag.clear();
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int percentageCompleted)
    {
        super.onRequestProgress(request, percentageCompleted);
        listener.onRequestProgress(percentageCompleted, requestTag);
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException error)
    {
        super.onRequestError(request, error);
        listener.onRequestError(error, requestTag);
        requestTag.clear();
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode response)
    {
        // Unlike the other callbacks, completion does not call the superclass handler. It delivers
        // the parsed reply before onRequestComplete and then clears the tag.
        listener.onResponse(MapTileSourceReply.parse(response), requestTag);
        listener.onRequestComplete(requestTag);
        requestTag.clear();
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request)
    {
        super.onRequestTimedOut(request);
        listener.onRequestTimedOut(requestTag);
        requestTag.clear();
    }
}
