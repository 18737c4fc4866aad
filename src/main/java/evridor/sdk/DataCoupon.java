/*
 * Holds one coupon and moves it between three forms: a copy of any ProductInfo2, a "coupon-data"
 * TpsElement, and a versioned binary record. The two toElement methods and fromElement share the
 * same attribute names, so an element written by either toElement can be read back by fromElement.
 * serialize and readFields must write and read the same fields in the same order after the version
 * int. Images, availabilities and acquisitions appear only in the element form and are never part
 * of the binary record.
 */
package evridor.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class DataCoupon
    implements ProductInfo2
{

    String title;
    String description;
    String conditions;
    String id;
    long expirationDate;
    long startDate;
    int discountType;
    double buyValue;
    double discountValue;
    double listValue;
    String code;
    String currency;
    String dealUrl;
    /**
     * Set only by fromElement, and only when the node has an "image-urls" child; otherwise it
     * stays null.
     */
    MediaItem images;
    /**
     * Filled by fromElement from "coupon-acquisition" nodes; it is created empty only by the
     * private constructor.
     */
    Vector acquisitions;
    /**
     * Filled by fromElement from "coupon-availability" nodes; it is created empty only by the
     * private constructor.
     */
    Vector availabilities;
    /**
     * The binary record starts with this version number. readFields accepts only this version and
     * serialize writes it.
     */
    private static final int FORMAT_VERSION = 1;

    /**
     * fromElement and read build through this constructor so the two vectors exist before anything
     * is appended to them.
     */
    private DataCoupon()
    {
        acquisitions = new Vector();
        availabilities = new Vector();
    }

    /**
     * Copies only the scalar and string fields, so images, acquisitions and availabilities stay
     * null on a coupon built this way.
     */
    public DataCoupon(ProductInfo2 product)
    {
        title = product.getTitle();
        description = product.getDescription();
        conditions = product.getConditions();
        id = product.getId();
        expirationDate = product.getExpirationDate();
        startDate = product.getStartDate();
        discountType = product.getDiscountType();
        buyValue = product.getBuyValue();
        discountValue = product.getDiscountValue();
        listValue = product.getListValue();
        code = product.getCode();
        currency = product.getCurrency();
        dealUrl = product.getDealUrl();
    }

    /**
     * Maps offer fields onto coupon attribute names: category becomes "conditions", end and start
     * times become the dates, quantity becomes "discount-type", min, current and max price become
     * buy, discount and list values, and the note becomes "deal-url".
     */
    public static TpsElement toElement(SearchFilterHolder.OfferInfo offer)
    {
        TpsElement element = new TpsElement("coupon-data");
        AttrStrings.add(element, "title", offer.getTitle());
        AttrStrings.add(element, "description", offer.getDescription());
        AttrStrings.add(element, "conditions", offer.getCategory());
        AttrStrings.add(element, "id", offer.getId());
        TypedAttrReader.add(element, "expiration-date", offer.getEndTime());
        TypedAttrReader.add(element, "start-date", offer.getStartTime());
        AttrStrings.add(element, "currency", offer.getCurrency());
        TypedAttrReader.add(element, "discount-type", offer.getQuantity());
        LongAttrReader.add(element, "buy-value", offer.getMinPrice());
        LongAttrReader.add(element, "discount-value", offer.getPrice());
        LongAttrReader.add(element, "list-value", offer.getMaxPrice());
        AttrStrings.add(element, "coupon-code", offer.getCode());
        AttrStrings.add(element, "deal-url", offer.getNote());
        return element;
    }

    /**
     * Uses the same attribute names as fromElement, so an element built here and read back there
     * gives the same field values.
     */
    public static TpsElement toElement(ProductInfo2 product)
    {
        TpsElement element = new TpsElement("coupon-data");
        AttrStrings.add(element, "title", product.getTitle());
        AttrStrings.add(element, "description", product.getDescription());
        AttrStrings.add(element, "conditions", product.getConditions());
        AttrStrings.add(element, "id", product.getId());
        TypedAttrReader.add(element, "expiration-date", product.getExpirationDate());
        TypedAttrReader.add(element, "start-date", product.getStartDate());
        AttrStrings.add(element, "currency", product.getCurrency());
        TypedAttrReader.add(element, "discount-type", product.getDiscountType());
        LongAttrReader.add(element, "buy-value", product.getBuyValue());
        LongAttrReader.add(element, "discount-value", product.getDiscountValue());
        LongAttrReader.add(element, "list-value", product.getListValue());
        AttrStrings.add(element, "coupon-code", product.getCode());
        AttrStrings.add(element, "deal-url", product.getDealUrl());
        return element;
    }

    public static DataCoupon copyOf(ProductInfo2 product)
    {
        return new DataCoupon(product);
    }

    /**
     * The stored long is cast to int, so a value outside the int range keeps only its low 32 bits.
     */
    private static int readDiscountType(TpsNode node)
    {
        return (int)TypedAttrReader.getLong(node, "discount-type");
    }

    /**
     * Matching ignores case, and the result is normalised: "CLIPPABLE" gives "Clippable", "all"
     * gives "All", and any other text gives "Displayable".
     */
    private static String readDisplayType(TpsNode node)
    {
        String type = AttrStrings.get(node, "type");
        if(type.equalsIgnoreCase("Clippable"))
            return "Clippable";
        if(type.equalsIgnoreCase("All"))
            return "All";
        else
            return "Displayable";
    }

    /**
     * Reads every attribute that toElement writes, then appends the availability and acquisition
     * text nodes into the vectors the private constructor created.
     */
    public static DataCoupon fromElement(TpsNode node)
    {
        DataCoupon coupon = new DataCoupon();
        coupon.title = AttrStrings.get(node, "title");
        coupon.description = AttrStrings.get(node, "description");
        coupon.conditions = AttrStrings.get(node, "conditions");
        coupon.id = AttrStrings.get(node, "id");
        coupon.startDate = TypedAttrReader.getLong(node, "start-date");
        coupon.expirationDate = TypedAttrReader.getLong(node, "expiration-date");
        coupon.currency = AttrStrings.get(node, "currency");
        coupon.discountType = readDiscountType(node);
        coupon.buyValue = LongAttrReader.getDouble(node, "buy-value");
        coupon.discountValue = LongAttrReader.getDouble(node, "discount-value");
        coupon.listValue = LongAttrReader.getDouble(node, "list-value");
        coupon.code = AttrStrings.get(node, "coupon-code");
        coupon.dealUrl = AttrStrings.get(node, "deal-url");
        TpsElementWriter.addNodes(node, coupon.availabilities, "coupon-availability", "availability-text");
        TpsElementWriter.addNodes(node, coupon.acquisitions, "coupon-acquisition", "acquisition-text");
        TpsNode imageNode = AttrChild.getChild(node, "image-urls");
        if(imageNode != null)
            coupon.images = ImageUrlSet.fromTpsElement(imageNode);
        return coupon;
    }

    /**
     * Builds an empty coupon and fills it from the stream; a version other than FORMAT_VERSION
     * throws IOException before any field is read.
     */
    public static DataCoupon read(DataInputStream in)
        throws IOException
    {
        DataCoupon coupon = new DataCoupon();
        coupon.readFields(in);
        return coupon;
    }

    private void readFields(DataInputStream in)
        throws IOException
    {
        int version = in.readInt();
        if(version != FORMAT_VERSION)
            throw new IOException("Unsupported data format version.  DataCoupon only supports version 1.");
        // Fields are read in exactly the order serialize writes them; changing either side alone
        // shifts every later value.
        title = in.readUTF();
        description = in.readUTF();
        conditions = in.readUTF();
        id = in.readUTF();
        expirationDate = in.readLong();
        startDate = in.readLong();
        discountType = in.readInt();
        buyValue = in.readDouble();
        // In the binary record the list value comes before the discount value, the reverse of
        // their order in the element form.
        listValue = in.readDouble();
        discountValue = in.readDouble();
        currency = in.readUTF();
        code = in.readUTF();
        // Images and the two vectors are not in the record, so a coupon from read has null images
        // and empty vectors.
        dealUrl = in.readUTF();
    }

    @Override
    public String getCode()
    {
        return code;
    }

    @Override
    public String getCurrency()
    {
        return currency;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    /**
     * Writes the version first, then the fields in the order readFields expects, with strings
     * going through TpsElementWriter.writeString.
     */
    public void serialize(DataOutputStream out)
        throws IOException
    {
        out.writeInt(FORMAT_VERSION);
        TpsElementWriter.writeString(out, title);
        TpsElementWriter.writeString(out, description);
        TpsElementWriter.writeString(out, conditions);
        TpsElementWriter.writeString(out, id);
        out.writeLong(expirationDate);
        out.writeLong(startDate);
        out.writeInt(discountType);
        out.writeDouble(buyValue);
        out.writeDouble(listValue);
        out.writeDouble(discountValue);
        TpsElementWriter.writeString(out, currency);
        TpsElementWriter.writeString(out, code);
        TpsElementWriter.writeString(out, dealUrl);
    }

    @Override
    public long getExpirationDate()
    {
        return expirationDate;
    }

    @Override
    public double getDiscountValue()
    {
        return discountValue;
    }

    @Override
    public int getDiscountType()
    {
        return discountType;
    }

    @Override
    public String getConditions()
    {
        return conditions;
    }

    @Override
    public long getStartDate()
    {
        return startDate;
    }

    @Override
    public double getBuyValue()
    {
        return buyValue;
    }

    @Override
    public double getListValue()
    {
        return listValue;
    }

    @Override
    public String getDealUrl()
    {
        return dealUrl;
    }

    @Override
    public MediaItem getImages()
    {
        return images;
    }

    @Override
    public Vector getAvailabilities()
    {
        // Returns the coupon's own Vector, so changes made by a caller change this coupon.
        return availabilities;
    }

    @Override
    public Vector getAcquisitions()
    {
        // Returns the coupon's own Vector, so changes made by a caller change this coupon.
        return acquisitions;
    }
}
