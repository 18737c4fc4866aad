package evridor.sdk;

import com.evridor.common.data.Image;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.image.LoadImageInformation;

/**
 * Implementation of LoadImageInformation backed by a coupon image holder.
 */
public class CouponImageLoader implements LoadImageInformation {

    private PlaceImageHolder coupon;

    /**
     * A null holder is rejected here, so getImage and getInternalObject never dereference a
     * missing holder.
     */
    public CouponImageLoader(PlaceImageHolder coupon) throws IllegalArgumentException {
        if (null == coupon) {
            throw new IllegalArgumentException("Passed reference cannot be null");
        }

        this.coupon = coupon;
    }

    /**
     * Gets the url and binary data of the coupon image
     *
     * @return com.evridor.common.data.Image, never null
     * @throws IllegalArgumentException if the holder has no coupon image
     */
    @Override
    public Image getImage() throws IllegalArgumentException {
        // Tracing logs marker 0 on entry and marker 1 before returning, only while
        // SdkConfig.traceEnabled is set. A missing coupon image throws between them, so no exit
        // marker is written.
        if (SdkConfig.traceEnabled) NbiEventLogger.logApiCall((byte) 0,
                "LoadImageInformationImpl.getImage()", "");

        // Throws instead of returning null, so callers get either an Image or an exception.
        if (coupon.getCouponImage() == null) {
            throw new IllegalArgumentException("jccCouponImage is null!");
        }
        Image image = new Image(coupon.getCouponImage().getImageUrl(),
                coupon.getCouponImage().getImageBinary());
        if (SdkConfig.traceEnabled) NbiEventLogger.logApiCall((byte) 1,
                "LoadImageInformationImpl.getImage()", "");
        return image;
    }

    /**
     * Gets the internal implementation instance.
     *
     * @return The internal implementation instance
     */
    public Object getInternalObject() {
        // Returns the holder passed to the constructor.
        return coupon;
    }
}
