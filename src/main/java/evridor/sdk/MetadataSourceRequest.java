/*
 * Wraps a metadata-source query as a request. The query object supplies the TPS element that is
 * sent, and each lifecycle callback from the request machinery is passed to a ResultCallback2
 * together with the MetadataRequest tag. On completion the response is parsed into a
 * MetadataSourceReply, stored, and reported before completion is signalled. On each terminal path
 * (completed, error, cancelled or timed out) the tag is cleared after the listener calls.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

public class MetadataSourceRequest extends AbstractRequest
{
    private ResultCallback2 listener;
    private MetadataRequest requestTag;
    private MetadataSourceQuery tpsRequest;
    private MetadataSourceReply result;

    MetadataSourceRequest(ResultCallback2 listener, MetadataRequest requestTag,
                          MetadataSourceQuery tpsRequest)
    {
        this.listener = listener;
        this.requestTag = requestTag;
        this.tpsRequest = tpsRequest;
        // Sets the inherited customQuery flag; buildCustomQuery is the override that produces that
        // element from the query object.
        customQuery = true;
    }

    @Override
    public TpsElement buildCustomQuery()
    {
        return tpsRequest.toTpsElement();
    }

    MetadataSourceReply getResult3()
    {
        return this.result;
    }

    @Override
    public void populateQuery(TpsElement rootParent)
    {
        if (rootParent != null)
        {
            rootParent.addChild(tpsRequest.toTpsElement());
        }
        else
        {
            buildCustomQuery();
        }
    }

    @Override
    protected String getType()
    {
        return "metadata-source";
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback request)
    {
        super.onRequestCancelled(request);
        // The listener is told before requestTag.clear(), so it still sees the tag's contents.
        listener.onRequestCancelled(requestTag);
        requestTag.clear();
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request,
                                  int percentageCompleted)
    {
        super.onRequestProgress(request, percentageCompleted);
        listener.onRequestProgress(percentageCompleted, requestTag);
    }

    @Override
    public void onRequestError(LocationRequestCallback request,
                               NBException error)
    {
        super.onRequestError(request, error);
        listener.onRequestError(error, requestTag);
        requestTag.clear();
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request,
                                   TpsNode response)
    {
        // The result is stored before the listener is notified, so getResult3 already returns it
        // inside the onResult callback.
        result = MetadataSourceReply.fromTps(response);
        listener.onResult(result, requestTag);
        // onResult comes before onRequestComplete, so a listener has the reply by the time it is
        // told the request finished.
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
