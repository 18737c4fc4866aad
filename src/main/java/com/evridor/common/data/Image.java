package com.evridor.common.data;

/**
 * An image loaded from the server: its URL and its bytes (either may be null).
 */
public class Image {
    private final String imageUrl;
    private final byte[] imageBinary;

    public Image(String imageUrl, byte[] imageBinary) {
        this.imageUrl = imageUrl;
        this.imageBinary = imageBinary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public byte[] getImageBinary() {
        return imageBinary;
    }
}
