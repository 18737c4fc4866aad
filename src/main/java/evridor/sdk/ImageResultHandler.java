package evridor.sdk;

import com.jalnetec.nb.NbRequest;

/**
 * Request that receives an image search result.
 */
public interface ImageResultHandler  extends NbRequest 
{

	/**
	 * Called with the image result this request produced.
	 */
	void handleResult( ImageResult imageResult);

}
