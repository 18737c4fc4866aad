package evridor.sdk;

import java.util.Vector;

/**
 * Read-only product fields. The Vector getters are untyped.
 */
public interface ProductInfo2 {
    String getCode();

    String getCurrency();

    String getDescription();

    String getId();

    String getTitle();

    long getExpiryTime();

    double getPrice();

    int getQuantity();

    String getSku();

    long getStartTime();

    double getRating();

    double getDistance();

    String getLink();

    MediaItem getPriceInfo();

    Vector getOptions();

    Vector getMedia();
}
