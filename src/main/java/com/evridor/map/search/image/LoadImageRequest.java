package com.evridor.map.search.image;

import com.evridor.common.LTKContext;

import evridor.sdk.LoadImageListenerAdapter;

/**
 * Loads the image of a URL as com.evridor.search.image.LoadImageRequest does, through this package's listener.
 */
public class LoadImageRequest extends com.evridor.search.image.LoadImageRequest {

	public LoadImageRequest(LTKContext context, String imageUrl, LoadImageListener listener) {
		init(context, imageUrl, listener, new LoadImageListenerAdapter(this, listener));
	}
}
