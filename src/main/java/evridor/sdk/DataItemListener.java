package evridor.sdk;

import com.jalnetec.nb.RequestListener;

/**
 * Callback interface to handle data item requests.
 */
public interface DataItemListener extends RequestListener {
	/**
	 * Handles the request for a data item.
	 * 
	 * @param dataItem
	 *            the requested data item
	 * @param responseListener
	 *            the response listener
	 */
	public void handle(Description dataItem, ResponseListener4 responseListener);
}
