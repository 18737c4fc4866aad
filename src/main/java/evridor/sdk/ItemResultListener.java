/*
 * Request listener extension that receives a result together with the search that produced it.
 */
package evridor.sdk;

public interface ItemResultListener extends com.jalnetec.nb.RequestListener {
	void onResult(AbstractSearchResult2 result, WeatherSearch search);
}
