package com.evridor.search.image;

import com.evridor.common.LTKContext;
import com.evridor.common.LTKRequest;
import com.evridor.common.internal.NBIContextImpl;

import evridor.sdk.CouponImageRequest;
import evridor.sdk.ImageResult;
import evridor.sdk.LoadImageListenerImpl;
import evridor.sdk.ResultHandler;
import evridor.sdk.ResultListener7;
import evridor.sdk.SearchRequestFactory;

/**
 * Loads the image of a URL (such as a coupon's image) through the server's load-image query. The image reaches
 * the listener's onLoadImage.
 */
public class LoadImageRequest implements LTKRequest {

	protected ResultHandler nativeRequest;

	private String imageUrl;

	protected LoadImageRequest() {
	}

	public LoadImageRequest(LTKContext context, String imageUrl, LoadImageListener listener) {
		init(context, imageUrl, listener, new LoadImageListenerImpl(this, listener));
	}

	/** Sets up the image request for the listener and its internal adapter (both generations); the first missing argument throws. */
	protected void init(LTKContext context, String imageUrl, Object listener, ResultListener7 adapter) {
		if (context == null) throw new IllegalArgumentException("context is null");
		if (imageUrl == null) throw new IllegalArgumentException("imageUrl is null");
		if (listener == null) throw new IllegalArgumentException("listener is null");
		this.imageUrl = imageUrl;
		NBIContextImpl nbiCtx = (NBIContextImpl) context.getInternalObject();
		nativeRequest = SearchRequestFactory.create(new CouponImageRequest(adapter), nbiCtx.getNbContext());
	}

	@Override
	public void startRequest() {
		nativeRequest.handleResult(new ImageResult(imageUrl));
	}

	@Override
	public void cancelRequest() {
		nativeRequest.cancelRequest();
	}

	@Override
	public boolean isRequestInProgress() {
		return nativeRequest.isRequestInProgress();
	}

	@Override
	public Object getInternalObject() {
		return nativeRequest;
	}
}
