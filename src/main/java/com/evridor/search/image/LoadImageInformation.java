package com.evridor.search.image;

import com.evridor.common.LTKObject;
import com.evridor.common.data.Image;

/**
 * The result of a LoadImageRequest: the image loaded.
 */
public interface LoadImageInformation extends LTKObject {
    Image getImage() throws IllegalArgumentException;
}
