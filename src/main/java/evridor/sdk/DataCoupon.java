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

/**
 * Coupon data exposed as ProductInfo2. It can be built from a TPS node, a binary stream or another
 * ProductInfo2, and written back as a "coupon-data" element or a versioned binary record.
 */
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
    MediaItem images;
    Vector acquisitions;
    Vector availabilities;
    /**
     * The binary record starts with this version number. readFields accepts only 1 and serialize
     * writes a literal 1, so those two must change together with this value.
     */
    private static final int FORMAT_VERSION = 1;

    /**
     * Used by fromElement and read. It allocates both vectors so addNodes has somewhere to append
     * and the two getters return non-null lists for these instances.
     */
    private DataCoupon()
    {
        acquisitions = new Vector();
        availabilities = new Vector();
    }

    /**
     * Copies only the scalar and string fields. images, availabilities and acquisitions are left
     * null here.
     */
    public DataCoupon(ProductInfo2 productinfo2)
    {
        title = productinfo2.getTitle();
        description = productinfo2.getDescription();
        conditions = productinfo2.getConditions();
        id = productinfo2.getId();
        expirationDate = productinfo2.getExpirationDate();
        startDate = productinfo2.getStartDate();
        discountType = productinfo2.getDiscountType();
        buyValue = productinfo2.getBuyValue();
        discountValue = productinfo2.getDiscountValue();
        listValue = productinfo2.getListValue();
        code = productinfo2.getCode();
        currency = productinfo2.getCurrency();
        dealUrl = productinfo2.getDealUrl();
    }

    /**
     * Attribute names here must match the ones fromElement reads, or values will not round-trip.
     */
    public static TpsElement toElement(SearchFilterHolder.OfferInfo offerinfo)
    {
        TpsElement tpselement = new TpsElement("coupon-data");
        AttrStrings.add(tpselement, "title", offerinfo.getTitle());
        AttrStrings.add(tpselement, "description", offerinfo.getDescription());
        AttrStrings.add(tpselement, "conditions", offerinfo.getCategory());
        AttrStrings.add(tpselement, "id", offerinfo.getId());
        TypedAttrReader.add(tpselement, "expiration-date", offerinfo.getEndTime());
        TypedAttrReader.add(tpselement, "start-date", offerinfo.getStartTime());
        AttrStrings.add(tpselement, "currency", offerinfo.getCurrency());
        TypedAttrReader.add(tpselement, "discount-type", offerinfo.getQuantity());
        LongAttrReader.add(tpselement, "buy-value", offerinfo.getMinPrice());
        LongAttrReader.add(tpselement, "discount-value", offerinfo.getPrice());
        LongAttrReader.add(tpselement, "list-value", offerinfo.getMaxPrice());
        AttrStrings.add(tpselement, "coupon-code", offerinfo.getCode());
        AttrStrings.add(tpselement, "deal-url", offerinfo.getNote());
        return tpselement;
    }

    /**
     * Uses the same attribute layout as the OfferInfo overload, so either element can be read back
     * with fromElement.
     */
    public static TpsElement toElement(ProductInfo2 productinfo2)
    {
        TpsElement tpselement = new TpsElement("coupon-data");
        AttrStrings.add(tpselement, "title", productinfo2.getTitle());
        AttrStrings.add(tpselement, "description", productinfo2.getDescription());
        AttrStrings.add(tpselement, "conditions", productinfo2.getConditions());
        AttrStrings.add(tpselement, "id", productinfo2.getId());
        TypedAttrReader.add(tpselement, "expiration-date", productinfo2.getExpirationDate());
        TypedAttrReader.add(tpselement, "start-date", productinfo2.getStartDate());
        AttrStrings.add(tpselement, "currency", productinfo2.getCurrency());
        TypedAttrReader.add(tpselement, "discount-type", productinfo2.getDiscountType());
        LongAttrReader.add(tpselement, "buy-value", productinfo2.getBuyValue());
        LongAttrReader.add(tpselement, "discount-value", productinfo2.getDiscountValue());
        LongAttrReader.add(tpselement, "list-value", productinfo2.getListValue());
        AttrStrings.add(tpselement, "coupon-code", productinfo2.getCode());
        AttrStrings.add(tpselement, "deal-url", productinfo2.getDealUrl());
        return tpselement;
    }

    /**
     * Field-by-field copy through the constructor, with the same exceptions: images and both lists
     * are not carried over.
     */
    public static DataCoupon copyOf(ProductInfo2 productinfo2)
    {
        return new DataCoupon(productinfo2);
    }

    private static int readDiscountType(TpsNode tpsnode)
    {
        // The attribute is read as a long and narrowed to int.
        return (int)TypedAttrReader.getLong(tpsnode, "discount-type");
    }

    /**
     * Matches "type" without regard to case, so "clippable" yields "Clippable". Any other value
     * falls back to "Displayable".
     */
    private static String readDisplayType(TpsNode tpsnode)
    {
        String s = AttrStrings.get(tpsnode, "type");
        if(s.equalsIgnoreCase("Clippable"))
            return "Clippable";
        if(s.equalsIgnoreCase("All"))
            return "All";
        else
            return "Displayable";
    }

    /**
     * Reads the attributes written by toElement, plus the availability and acquisition children.
     * images stays null when there is no "image-urls" child.
     */
    public static DataCoupon fromElement(TpsNode tpsnode)
    {
        DataCoupon datacoupon = new DataCoupon();
        datacoupon.title = AttrStrings.get(tpsnode, "title");
        datacoupon.description = AttrStrings.get(tpsnode, "description");
        datacoupon.conditions = AttrStrings.get(tpsnode, "conditions");
        datacoupon.id = AttrStrings.get(tpsnode, "id");
        datacoupon.startDate = TypedAttrReader.getLong(tpsnode, "start-date");
        datacoupon.expirationDate = TypedAttrReader.getLong(tpsnode, "expiration-date");
        datacoupon.currency = AttrStrings.get(tpsnode, "currency");
        datacoupon.discountType = readDiscountType(tpsnode);
        datacoupon.buyValue = LongAttrReader.getDouble(tpsnode, "buy-value");
        datacoupon.discountValue = LongAttrReader.getDouble(tpsnode, "discount-value");
        datacoupon.listValue = LongAttrReader.getDouble(tpsnode, "list-value");
        datacoupon.code = AttrStrings.get(tpsnode, "coupon-code");
        datacoupon.dealUrl = AttrStrings.get(tpsnode, "deal-url");
        // Fills the vectors allocated by the private constructor.
        TpsElementWriter.addNodes(tpsnode, datacoupon.availabilities, "coupon-availability", "availability-text");
        TpsElementWriter.addNodes(tpsnode, datacoupon.acquisitions, "coupon-acquisition", "acquisition-text");
        TpsNode tpsnode1 = AttrChild.getChild(tpsnode, "image-urls");
        if(tpsnode1 != null)
            datacoupon.images = ImageUrlSet.fromTpsElement(tpsnode1);
        return datacoupon;
    }

    /**
     * Reads one versioned record. It throws IOException for any version other than 1.
     */
    public static DataCoupon read(DataInputStream datainputstream)
        throws IOException
    {
        DataCoupon datacoupon = new DataCoupon();
        datacoupon.readFields(datainputstream);
        return datacoupon;
    }

    /**
     * Read order must match serialize exactly. Note that list value comes before discount value
     * here, unlike in the element layout.
     */
    private void readFields(DataInputStream datainputstream)
        throws IOException
    {
        int i = datainputstream.readInt();
        // The version is checked before any field is read, so a record in another layout is never
        // half-parsed.
        if(i != 1)
            throw new IOException("Unsupported data format version.  DataCoupon only supports version 1.");
        title = datainputstream.readUTF();
        description = datainputstream.readUTF();
        conditions = datainputstream.readUTF();
        id = datainputstream.readUTF();
        expirationDate = datainputstream.readLong();
        startDate = datainputstream.readLong();
        discountType = datainputstream.readInt();
        buyValue = datainputstream.readDouble();
        // listValue precedes discountValue on both sides. Changing the order on one side only
        // would silently swap the two amounts.
        listValue = datainputstream.readDouble();
        discountValue = datainputstream.readDouble();
        currency = datainputstream.readUTF();
        code = datainputstream.readUTF();
        dealUrl = datainputstream.readUTF();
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
     * Writes version 1, then the fields in the order readFields expects. images, availabilities
     * and acquisitions are not written, so after read they are null, empty and empty.
     */
    public void serialize(DataOutputStream dataoutputstream)
        throws IOException
    {
        dataoutputstream.writeInt(1);
        TpsElementWriter.writeString(dataoutputstream, title);
        TpsElementWriter.writeString(dataoutputstream, description);
        TpsElementWriter.writeString(dataoutputstream, conditions);
        TpsElementWriter.writeString(dataoutputstream, id);
        dataoutputstream.writeLong(expirationDate);
        dataoutputstream.writeLong(startDate);
        dataoutputstream.writeInt(discountType);
        dataoutputstream.writeDouble(buyValue);
        dataoutputstream.writeDouble(listValue);
        dataoutputstream.writeDouble(discountValue);
        TpsElementWriter.writeString(dataoutputstream, currency);
        TpsElementWriter.writeString(dataoutputstream, code);
        TpsElementWriter.writeString(dataoutputstream, dealUrl);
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
        return availabilities;
    }

    @Override
    public Vector getAcquisitions()
    {
        return acquisitions;
    }
}
