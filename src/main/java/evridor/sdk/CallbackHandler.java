package evridor.sdk;

/**
 * CallbackHandler receives the place results of a request.
 */
public interface CallbackHandler extends com.jalnetec.nb.RequestListener
{

    /**
     * This callback returns place results for a request.
     *
     * @param responses the place results
     * @param request   the request the results belong to
     */
    void handle(PlaceResults responses, AbstractRequest2 request);
}
