/*
 * Builds search and request objects by wrapping each caller's listener or handler in an adapter
 * and passing it, with the LogBase context, to the matching create method or constructor. The
 * overload used is chosen by the static type of the first argument. Many overloads go through
 * RequestFactory3.createRequest, and the rest go through type-specific create methods. The factory
 * has no fields, so calls share no state.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.data.DataFile;
import com.jalnetec.nb.search.singlesearch.SingleSearch;
import com.jalnetec.pal.network.HttpClient;

public class SearchRequestFactory {

	/**
	 * Unlike most methods here, this one calls the WeatherSearchHandler constructor directly
	 * instead of a static create method.
	 */
	public static SingleSearch createSearch(WeatherSearchRequestHandler resultDispatcher		,LogBase context) {
		return new WeatherSearchHandler(new DispatchingSearchListener(resultDispatcher), context);
	}

	public static SingleSearch createSearch(SingleSearchRequestHandler singleSearchRequestHandler, LogBase context) {
		return SingleSearch.create(new SingleSearchRequest2(singleSearchRequestHandler), context);
	}


	/**
	 * The return type is fully qualified because this package's SuggestionSearchHandler, the
	 * parameter type, has the same simple name as the library class.
	 */
	public static com.jalnetec.nb.search.singlesearch.SuggestionSearchHandler createSearch(SuggestionSearchHandler suggestionSearchHandler, LogBase context) {
		return com.jalnetec.nb.search.singlesearch.SuggestionSearchHandler.create(new SearchRequestListener(suggestionSearchHandler), context);
	}

	/**
	 * Four createSearch overloads differ only in their first parameter type, so a null literal
	 * passed as that argument does not compile, being ambiguous.
	 */
	public static SingleSearch createSearch(SuggestionRequest suggestionRequest	,LogBase context) {
		return new SuggestionListHandler(new SingleSearchRequestImpl(suggestionRequest), context);
	}
	
	public static ResponseListener create(CouponClippingListener listener, LogBase context) {
		return RequestFactory3.createRequest(new DispatcherRequest(listener), context);
	}

	/**
	 * Returns the bare KeyValueStore, with no delegating wrapper around it.
	 */
	public static KeyValueStore create(BaseRequestListener listener, HttpClient httpClient,	LogBase context) {
		return KeyValueStore.create(new NbRequestDispatcher(listener), httpClient, context);
	}

	/**
	 * A single NbRequestDispatcher is shared by the store and the DelegatingKeyValueStore wrapper.
	 * Creating a second dispatcher here would give the wrapper a different one from the store.
	 */
	public static DelegatingKeyValueStore createDelegating(BaseRequestListener listener, HttpClient httpClient, LogBase context) {
		NbRequestDispatcher nbRequestDispatcher = new NbRequestDispatcher(
				listener);
		KeyValueStore keyValueStore = KeyValueStore.create(nbRequestDispatcher, httpClient,	context);
		return new DelegatingKeyValueStore(keyValueStore, nbRequestDispatcher);
	}
	
	public static ProbeListener create(MoveClippingRequest request, LogBase context) {
		return RequestFactory3.createRequest(new DispatchRequest(request), context);
	}
	
	public static StoreRequest create(StoreRequestHandler handler, LogBase context) {
		return RequestFactory3.createRequest(new AppRequestSender(handler), context);
	}

	public static ForwardingStatusRequest create(ForwardingStatusHandler forwardingStatusHandler, LogBase context) {
		return RequestFactory3.createRequest(new NBDispatchListener(forwardingStatusHandler), context);
	}

	/**
	 * Goes through RouteRequest3.createRequest rather than RequestFactory3.
	 */
	public static RouteRequest3 createTransactionRequest(TransactionRequestListener listener, LogBase context) {
		return RouteRequest3.createRequest(new NbRequestListener(listener), context);
	}

	public static ResultHandler create(CouponImageRequest request, LogBase context) {
		return RequestFactory3.createRequest(new RequestDispatcher2(request), context);
	}

	/**
	 * Uses RequestFactory.create, not RequestFactory3, and is named createRequest instead of
	 * create.
	 */
	public static RequestFactory createRequest(ReverseGeocodeRequest2 request, LogBase context) {
		return RequestFactory.create(new ReverseGeocodeRequestSender(request), context);
	}
	
	/**
	 * The navigation config and data files are passed through unchanged to RouteRequest4.create.
	 */
	public static RouteRequest4 create(ResultForwarder forwarder, LogBase logBase, NavigationConfig navigationConfig, DataFile[] dataFiles) {
		RouteRequest4 routeRequest4;
		routeRequest4 = RouteRequest4.create(new ResultForwarderListener(forwarder), logBase, navigationConfig, dataFiles);
		return routeRequest4;

	}

	public static SyncResult create(LoyaltyUnenrollRequest request, LogBase context) {
		return RequestFactory3.createRequest(new AsyncRequestDispatcher(request), context);
	}

	public static SearchRequest5 create(FuelSearchListener listener, LogBase context) {
		return SearchRequest5.create(new LocationRequest(listener), context);
	}

	public static ResponseListener4 create(ClipCouponHandler requestSource, LogBase context) {
		return RequestFactory3.createRequest(new NbRequestSender(requestSource), context);
	}
	
	public static StatusCallback create(LoyaltyProgramRequest request, LogBase context) {
		return RequestFactory3.createRequest(new ResultDispatchListener(request), context);
	}

	/**
	 * UploadRequest.create takes the resource source before the forwarder, which is a different
	 * order from this method's parameters.
	 */
	public static UploadRequest createQALogUploadRequest(UploadStatusListener uploadStatusListener, LogBase context, ResourceSource resourceSource) {
		return UploadRequest.create(resourceSource, new UploadEventForwarder(uploadStatusListener), context);
	}

	public static TrafficSearch create(PlaceStatusListener listener, LogBase context) {
		return TrafficSearch.create(new Event49Requester(listener), context);
	}
	
	/**
	 * Has a distinct name rather than being another create overload.
	 */
	public static WeatherSearch createWeatherSearch(WeatherRequestListener listener, LogBase context) {
		return WeatherSearch.create(new EventPoster(listener), context);
	}

	public static SearchRequest6 create(LocalSearchListener listener, LogBase context) {
		return SearchRequest6.create(new NbDispatchingRequest(listener), context);
	}

	public static ResponseListener6 create(ObjectRequestSource forwardToResponseListener, LogBase context) {
		return RequestFactory3.createRequest(new ObjectRequestDispatcher(forwardToResponseListener), context);
	}
	
	public static AbstractRequest2 create(GeocodeRequest2 request, LogBase context) {
		return AbstractRequest2.create(new RequestDispatcher(request), context);
	}

	public static SearchRequest7 create(EventSearchRequest request, LogBase context) {
		return SearchRequest7.create(new RequestEventDispatcher(request), context);
	}

	/**
	 * Wraps the dispatch source in DispatchingRequest2 and builds the request through
	 * RequestFactory3.
	 */
	public static AppRequestListener create(DispatchSource dispatchSource,	LogBase context) {
		return RequestFactory3.createRequest(new DispatchingRequest2(dispatchSource), context);
	}
}
