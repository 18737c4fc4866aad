/*
 * Retailer record that converts between PlaceItem sources, TPS XML store-data elements and a
 * versioned binary stream. fromXml and readFrom build instances from XML or stream data, and
 * copyOf builds one from any PlaceItem. toElement, toElementWithCategories and serialize write
 * records back out. The three category vectors back the PlaceItem item, tag and extra lists, and
 * couponCount serves as both the coupon count and the rank.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.jalnetec.nb.internal.data.PlaceXmlMapper;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrNumbers;
import com.jalnetec.tps.attrio.AttrStrings;

public class RetailerData implements PlaceItem {
    private static final int VERSION = 1;
    com.jalnetec.nb.data.Place2 location;
    String mName;
    String retailerId;
    int couponCount;
    ImageUrlSet imageUrls;
    public Vector broadCategories;
    public Vector categories;
    public Vector subCategories;

    /**
     * Starts with empty vectors so that fromXml can append category entries to them.
     */
    private RetailerData() {
        broadCategories = new Vector();
        categories = new Vector();
        subCategories = new Vector();
    }

    /**
     * Writes a PlaceInfo's rank as coupon-count and adds the place child only when a location
     * exists. No categories are written here.
     */
    public static TpsElement toElement(SearchFilterHolder.PlaceInfo aRetailer) {
        TpsElement element = new TpsElement("store-data");
        if (aRetailer.getLocation() != null) {
            element.addChild(PlaceXmlMapper.toElement(aRetailer.getLocation()));
        }
        AttrStrings.setString(element, "retailer-name", aRetailer.getName());
        AttrStrings.setString(element, "retailer-id", aRetailer.getId());

        AttrNumbers.setNumber(element, "coupon-count", aRetailer.getRank());

        return element;
    }

    /**
     * Same layout as toElement, plus the three category lists, each written as its own attribute
     * list.
     */
    public static TpsElement toElementWithCategories(RetailerData aRetailer) {
        TpsElement element = new TpsElement("store-data");
        if (aRetailer.getLocation() != null) {
            element.addChild(PlaceXmlMapper.toElement(aRetailer.getLocation()));
        }
        AttrStrings.setString(element, "retailer-name", aRetailer.getName());
        AttrStrings.setString(element, "retailer-id", aRetailer.getId());

        AttrNumbers.setNumber(element, "coupon-count", aRetailer.getRank());
        TpsElementWriter.addAttributeList(element, "coupon-broad-category", "coupon-broad-category-text", aRetailer.broadCategories);
        TpsElementWriter.addAttributeList(element, "coupon-category", "coupon-category-text", aRetailer.categories);
        TpsElementWriter.addAttributeList(element, "coupon-sub-category", "coupon-sub-category-text", aRetailer.subCategories);
        return element;
    }

    /**
     * Fields are assigned directly, so the new record shares the location and the vectors returned
     * by getItems, getTags and getExtras. imageUrls stays null.
     */
    public static RetailerData copyOf(PlaceItem aRetailer) {
        RetailerData retailerData = new RetailerData();
        retailerData.location = aRetailer.getLocation();
        retailerData.mName = aRetailer.getName();
        retailerData.retailerId = aRetailer.getId();
        retailerData.couponCount = aRetailer.getRank();
        retailerData.broadCategories = aRetailer.getItems();
        retailerData.categories = aRetailer.getTags();
        retailerData.subCategories = aRetailer.getExtras();
        return retailerData;
    }

    //version 1
    private void readFields(DataInputStream istream) throws IOException {
        int versionNumber = istream.readInt();
        if (versionNumber != 1) {
            throw new IOException("Unsupported data format version.  DataStore only supports "
                    + "version 1.");

        }
        location = TpsElementWriter.readData(istream);
        mName = TpsElementWriter.readText(istream);
        retailerId = TpsElementWriter.readText(istream);
        couponCount = istream.readInt();
        broadCategories = TpsElementWriter.readVector(istream);
        categories = TpsElementWriter.readVector(istream);
        subCategories = TpsElementWriter.readVector(istream);
        imageUrls = TpsElementWriter.readNull(istream);
    }

    public static RetailerData readFrom(DataInputStream istream) throws IOException {
        RetailerData retailer = new RetailerData();
        retailer.readFields(istream);
        return retailer;
    }

    /**
     * Every part is optional. With no place child, location stays null; with no coupon-count, the
     * count stays 0; with no image-urls, imageUrls stays null. Category entries are appended to
     * the vectors the constructor made.
     */
    public static RetailerData fromXml(TpsNode aXmlNode) {
        RetailerData retailer = new RetailerData();
        TpsNode placeNode = AttrChild.getChild(aXmlNode, "place");
        if (placeNode != null) {
            retailer.location = PlaceXmlMapper.parsePlace(placeNode);
        }
        retailer.mName = AttrStrings.getString(aXmlNode, "retailer-name");
        retailer.retailerId = AttrStrings.getString(aXmlNode, "retailer-id");
        if (aXmlNode.hasAttr("coupon-count")) {
            // The number is cast to int, which drops any fractional part.
            retailer.couponCount = (int)AttrNumbers.getNumber(aXmlNode, "coupon-count");
        }
        TpsElementWriter.addNodes(aXmlNode, retailer.broadCategories, "coupon-broad-category", "coupon-broad-category-text");
        TpsElementWriter.addNodes(aXmlNode, retailer.categories, "coupon-category", "coupon-category-text");
        TpsElementWriter.addNodes(aXmlNode, retailer.subCategories, "coupon-sub-category", "coupon-sub-category-text");
        TpsNode node = AttrChild.getChild(aXmlNode, "image-urls");
        if (node != null) {
            retailer.imageUrls = ImageUrlSet.fromTpsElement(node);
        }

        return retailer;
    }

    @Override
    public String getId() {
        return retailerId;
    }

    public int getCouponCount() {
        return couponCount;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public com.jalnetec.nb.data.Place2 getLocation() {
        return location;
    }

    //version 1
    public void serialize(DataOutputStream ostream) throws IOException {
        ostream.writeInt(1);
        TpsElementWriter.writeData(ostream, location);
        TpsElementWriter.writeText(ostream, mName);
        TpsElementWriter.writeText(ostream, retailerId);
        ostream.writeInt(couponCount);
        TpsElementWriter.writeVector(ostream, broadCategories);
        TpsElementWriter.writeVector(ostream, categories);
        TpsElementWriter.writeVector(ostream, subCategories);
        TpsElementWriter.writeNullable(ostream, imageUrls);
    }

    /**
     * The rank is the coupon count, the value toElementWithCategories writes as coupon-count.
     */
    @Override
    public int getRank() {
        return couponCount;
    }

    /**
     * The image URLs serve as the media info, and stay null unless they were read from XML or a
     * stream.
     */
    @Override
    public MediaItem getInfo() {
        return imageUrls;
    }

    /**
     * The item list is the broad categories, matching copyOf, which stores getItems into
     * broadCategories.
     */
    @Override
    public Vector getItems() {
        return broadCategories;
    }

    /**
     * The tags are the middle-level categories.
     */
    @Override
    public Vector getTags() {
        return categories;
    }

    /**
     * The extras are the sub-categories.
     */
    @Override
    public Vector getExtras() {
        return subCategories;
    }
}
