/*
 * When an image result arrives, starts an ImageLoadRequest for it. When that request completes,
 * parses the returned TpsNode into a ContainerHolder and passes it to the listener. Any exception
 * during parsing or delivery is wrapped in an NBException with code 66. reportResult is called in
 * every case, with null on success.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

public class RouteResponseHandler extends BaseRequest3 implements ResultHandler{
	ResultListener7 listener;
	/**
	 * Holds the most recent request; each handleResult call replaces it.
	 */
	ImageLoadRequest channel;
	public RouteResponseHandler(ResultListener7 aResult,LogBase aLoggingService) {
		super(aResult,aLoggingService);
		listener = aResult;
	}
	@Override
	public void handleResult(ImageResult result) {
        channel = new ImageLoadRequest(result,this);
        super.startRequest(channel);
	}
	
	@Override
	public void onRequestCompleted(LocationRequestCallback aRequest,TpsNode aResult) {
        NBException exception = null;
		try {
			// resetState runs before parsing, so the base request is reset even when building the
			// response fails.
			super.resetState();
			PlaceImageHolder ph = buildResponse(aResult);
			listener.onResult(ph,this);
		} catch (Exception e) {
            exception = new NBException(66, e);    			
		} finally{
			super.reportResult(exception);
		}
	}

	private PlaceImageHolder buildResponse(TpsNode aResult)
	{
		ContainerHolder holder = new ContainerHolder();
		holder.setHolder(ImageInfo.parse(aResult));
		
		return holder;
	}
	
}
