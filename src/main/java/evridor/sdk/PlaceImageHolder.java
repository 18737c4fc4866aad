package evridor.sdk;

/**
 * This interface abstracts information to access image metadata. 
 */
public interface PlaceImageHolder extends BinaryPayload {

	/**
	 * Returns the source that gives the image's URL or its bytes.
	 */
	public ImageSource getCouponImage();
}
