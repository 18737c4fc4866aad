/*
 * Builds the query for loading one image. It appends a load-image-request element under the top
 * query, with the image URL of the ImageResult given at construction as its image-url attribute.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsQuery;
import com.jalnetec.tps.attrio.AttrStrings;

public class ImageLoadRequest extends CouponCommand {
    ImageResult imageRequest;

    public ImageLoadRequest(ImageResult imageRequest, RequestStatusListener listener) {
        super(imageRequest, listener);
        this.imageRequest = imageRequest;
    }

    @Override
    public void populateQuery(TpsElement topQuery) {
        TpsQuery query = new TpsQuery("load-image-request");
        topQuery.addChild(query);
        AttrStrings.setAttribute(query, "image-url", imageRequest.getImageUrl());
    }
}
