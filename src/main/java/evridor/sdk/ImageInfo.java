package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Contains the information about an image
 */
public class ImageInfo implements ImageSource {
    String imageUrl;
    byte[] imageBytes;

    /**
     * Parse the instance from XML fragment
     * @param node XML fragment
     * @hide
     */
    public static ImageInfo parse(TpsNode node) {
        // node must be non-null. Neither value is checked, so a missing URL or missing bytes pass
        // through as the readers return them.
        ImageInfo ii = new ImageInfo();
        ii.imageUrl = AttrStrings.getString(node, "image-url");
        ii.imageBytes = node.getAttr("image-bytes");
        return ii;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getImageBinary() {
        return imageBytes;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
