package com.evridor.map.search.image;

/**
 * The result of a LoadImageRequest of this package: the image loaded.
 */
public interface LoadImageInformation extends com.evridor.search.image.LoadImageInformation {
}
