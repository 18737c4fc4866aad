package evridor.sdk;

import com.evridor.common.data.Image;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.map.search.image.LoadImageInformation;

/**
 * This class implements the LoadImageInformation for Coupons.
 * It builds the image from the coupon image's url and binary data.
 */

public class CouponImageInfo implements LoadImageInformation
{

	//the coupon controlled by this class
	private PlaceImageHolder coupon = null;


	/**
	 * Constructor
	 *
	 * @param coupon the coupon to get the image for.
	 * @throws IllegalArgumentException
	 */
	public CouponImageInfo(PlaceImageHolder coupon) throws IllegalArgumentException {
		// Rejecting null here lets getImage use coupon without a check.
		if (coupon == null)
			throw new IllegalArgumentException("Passed reference cannot be null");
		this.coupon = coupon;

	}

	@Override
	public Image getImage() throws IllegalArgumentException {
		if (SdkConfig.traceEnabled)
		{
			NbiEventLogger.logApiCall((byte) 0, "LoadImageInformationImpl.getImage()", "");
		}

		// The image holder is checked on every call rather than at construction.
		if(coupon.getCouponImage() == null) {
			throw new IllegalArgumentException("jccCouponImage is null!");
		}
 		Image image = new Image(coupon.getCouponImage().getImageUrl(), coupon.getCouponImage().getImageBinary());
		// The closing trace is logged only on success, because a throw above skips it.
		if (SdkConfig.traceEnabled)
		{
			NbiEventLogger.logApiCall((byte) 1, "LoadImageInformationImpl.getImage()", "");
		}
 		return image;
	}

	/**
	 * Returns the wrapped coupon as Object, so callers must cast it back.
	 */
	public Object getInternalObject() {
		return coupon;
	}
}
