package com.evridor.search.image;

import com.evridor.common.LTKListener;

/**
 * Receives the result of a LoadImageRequest.
 */
public interface LoadImageListener extends LTKListener {
    void onLoadImage(LoadImageInformation information, LoadImageRequest request);
}
