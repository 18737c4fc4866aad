/*
 * Pairs a search request with its listener. Cancel requests and progress checks go straight to the
 * request.
 */
package evridor.sdk;

/**
 * Extended request handle, containing the request and the listener
 * 
 *
 */
public class SearchRequestHandle {
	private com.jalnetec.nb.search.BaseSearchRequest request;
	private com.jalnetec.nb.RequestListener listener;
	
	/**
	 * Both arguments are cast here, so a wrong type throws ClassCastException at construction. A
	 * null request makes the other methods throw NullPointerException.
	 */
	public SearchRequestHandle(Object request, Object listener){
		this.request = (com.jalnetec.nb.search.BaseSearchRequest)request;
		this.listener = (com.jalnetec.nb.RequestListener)listener;
	}

	public void cancelRequest(){
		this.request.cancelRequest();
	}

	public Object getRequest(){
		return this.request;
	}

	public Object getListener(){
		return this.listener;
	}

	public boolean isRequestInProgress(){
		return this.request.isRequestInProgress();
	}
}
