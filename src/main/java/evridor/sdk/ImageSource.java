package evridor.sdk;

/**
 * Supplies an image either as raw bytes or as a URL.
 */
public interface ImageSource {
	/**
	 * Returns the binary image data
	 * @return byte[] of the image
	 */
	public abstract byte[] getImageBinary();

	/**
	 * Returns the URL of the image
	 * @return the URL of the image
	 */
	public abstract String getImageUrl();

}
