package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.nb.internal.data.PositionSerializer;
import com.jalnetec.nb.search.SearchRequest2;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

/**
 * Base of the search-family requests (a "search" query unless a subclass names another): the
 * query holds what writeTo adds, and every outcome is passed on to the status listener given at
 * construction, the reply through handleResponse.
 */
public class BaseRequest extends AbstractRequest {
    protected Object params;
    private RequestStatusListener listener;

    public BaseRequest(Object params, RequestStatusListener listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected String getType() {
        return "search";
    }

    @Override
    protected void populateQuery(TpsElement query) {
        writeTo(query);
    }

    /** Adds the request's parameters to the query element. */
    public void writeTo(TpsElement root) {
        // A plain search (event, local, fuel) sends its position, filter, scheme and language.
        if (!(params instanceof SearchRequest2)) return;
        SearchRequest2 request = (SearchRequest2) params;
        root.addChild(PositionSerializer.toElement(request.getPosition()));
        if (request.getSearchFilter() != null) root.addChild(DataXmlCodec.buildSearchFilter(request.getSearchFilter()));
        AttrStrings.setString(root, "scheme", request.getScheme());
        AttrStrings.setString(root, "language", request.getLanguage());
    }

    public void handleResponse(LocationRequestCallback request, TpsNode node) {
        listener.onRequestCompleted(request, node);
    }

    protected void handleError(LocationRequestCallback request, NBException e) {
        listener.onRequestError(request, e);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback source, TpsNode result) {
        handleResponse(source, result);
    }

    @Override
    public void onRequestError(LocationRequestCallback source, NBException exception) {
        super.onRequestError(source, exception);
        handleError(source, exception);
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback source) {
        super.onRequestCancelled(source);
        listener.onRequestCancelled(source);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback source, int status) {
        super.onRequestProgress(source, status);
        listener.onRequestProgress(source, status);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback source) {
        super.onRequestTimedOut(source);
        listener.onRequestTimedOut(source);
    }
}
