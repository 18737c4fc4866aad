/*
 * Read-only view of a product offer: codes and text, start and expiration dates, list, buy and
 * discount values, images, and Vectors of availabilities and acquisitions.
 */
package evridor.sdk;

import java.util.Vector;

public interface ProductInfo2 {
    String getCode();

    String getCurrency();

    String getDescription();

    String getId();

    String getTitle();

    long getExpirationDate();

    double getDiscountValue();

    int getDiscountType();

    String getConditions();

    long getStartDate();

    double getBuyValue();

    double getListValue();

    String getDealUrl();

    MediaItem getImages();

    Vector getAvailabilities();

    Vector getAcquisitions();
}
