package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * Request that receives an image search result.
 */
public interface ImageResultHandler  extends NBRequest 
{

	/**
	 * Called with the image result this request produced.
	 */
	void handleResult( ImageResult imageResult);

}
