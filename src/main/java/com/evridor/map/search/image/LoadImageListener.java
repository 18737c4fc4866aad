package com.evridor.map.search.image;

/**
 * Receives the result of a LoadImageRequest of this package (the request and information it is given are this
 * package's).
 */
public interface LoadImageListener extends com.evridor.search.image.LoadImageListener {
}
