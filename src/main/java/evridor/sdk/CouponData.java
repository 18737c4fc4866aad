/*
 * Holds the optional fields of a coupon and converts them between three forms: parse builds an
 * instance from a TpsNode's named attributes, toElement writes the set fields back as attributes
 * of a new coupon-data TpsElement, and toXml renders them as a string of nested XML elements.
 * Every field is a nullable object, and null marks a value as absent. parse leaves numeric fields
 * null when their attribute is missing, and both writers check those nulls. The getters and
 * setters only read and assign fields, so an instance can also be filled by hand before either
 * writer is called.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.IntAttrReader;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class CouponData
{
    private static final int BUFFER_SIZE = 24;
    private static final int MAX_VALUE_MASK = 0x1FFF;

    /**
     * Returns null for a null node. Otherwise each field is filled from the attribute of the same
     * hyphenated name, with no check that any particular field is present.
     */
    public static CouponData parse(TpsNode node)
    {
        if (node == null)
        {
            return null;
        }
        CouponData data = new CouponData();
        
        // Numeric attributes are guarded by hasAttr, so a missing one leaves its field null
        // instead of being read. The primitive result is boxed to match the wrapper field type.
        if (node.hasAttr("buy-value"))
            data.setBuyValue(new Double(LongAttrReader.readDouble(node, "buy-value")));
        // String attributes are read without a hasAttr guard, so the field takes whatever
        // AttrStrings.read returns for a missing name.
        data.setConditions(AttrStrings.read(node, "conditions"));
        data.setCouponCode(AttrStrings.read(node, "coupon-code"));
        data.setCurrency(AttrStrings.read(node, "currency"));
        data.setDealUrl(AttrStrings.read(node, "deal-url"));
        data.setDescription(AttrStrings.read(node, "description"));
        if (node.hasAttr("discount-type"))
            data.setDiscountType(new Integer(IntAttrReader.readInt(node, "discount-type")));
        if (node.hasAttr("discount-value"))
            data.setDiscountValue(new Double(LongAttrReader.readDouble(node, "discount-value")));
        // Both date fields are read as long values through TypedAttrReader, unlike the double
        // values read through LongAttrReader.
        if (node.hasAttr("expiration-date"))
            data.setExpirationDate(new Long(TypedAttrReader.readLong(node, "expiration-date")));
        data.setId(AttrStrings.read(node, "id"));
        if (node.hasAttr("list-value"))
            data.setListValue(new Double(LongAttrReader.readDouble(node, "list-value")));
        if (node.hasAttr("start-date"))
            data.setStartDate(new Long(TypedAttrReader.readLong(node, "start-date")));
        data.setTitle(AttrStrings.read(node, "title"));
        
        return data;
    }

    /**
     * Builds a fresh element on each call and adds one attribute per non-null field, so an absent
     * value produces no attribute at all rather than an empty or zero one.
     */
    public TpsElement toElement()
    {
        TpsElement element = new TpsElement("coupon-data");
        

        if (buyValue != null)
            LongAttrReader.writeDouble(element, "buy-value", buyValue);        
        
        if (conditions != null)
            AttrStrings.write(element, "conditions", conditions);        
        
        if (couponCode != null)
            AttrStrings.write(element, "coupon-code", couponCode);        
        
        if (currency != null)
            AttrStrings.write(element, "currency", currency);        
        
        if (dealUrl != null)
            AttrStrings.write(element, "deal-url", dealUrl);        
        
        if (description != null)
            AttrStrings.write(element, "description", description);        
        
        if (discountType != null)
            IntAttrReader.writeInt(element, "discount-type", discountType);        
        
        if (discountValue != null)
            LongAttrReader.writeDouble(element, "discount-value", discountValue);        

        if (expirationDate != null)
            TypedAttrReader.writeLong(element, "expiration-date", expirationDate);        

        if (id != null)
            AttrStrings.write(element, "id", id);
        
        if (listValue != null)
            LongAttrReader.writeDouble(element, "list-value", listValue);
        
        if (startDate != null)
            TypedAttrReader.writeLong(element, "start-date", startDate);
        
        if (title != null)
            AttrStrings.write(element, "title", title);
        
        return element;
    }

    /**
     * @return the buyValue
     */
    public Double getBuyValue()
    {
        return buyValue;
    }

    /**
     * @return the couponCode
     */
    public String getCouponCode()
    {
        return couponCode;
    }

    /**
     * @return the discountType
     */
    public Integer getDiscountType()
    {
        return discountType;
    }

    /**
     * @return the discountValue
     */
    public Double getDiscountValue()
    {
        return discountValue;
    }

    /**
     * @return the expirationDate
     */
    public Long getExpirationDate()
    {
        return expirationDate;
    }

    /**
     * @return the listValue
     */
    public Double getListValue()
    {
        return listValue;
    }

    /**
     * @return the startDate
     */
    public Long getStartDate()
    {
        return startDate;
    }
    
    /**
     * @param id the id to set
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @param buyValue the buyValue to set
     */
    public void setBuyValue(Double buyValue)
    {
        this.buyValue = buyValue;
    }

    /**
     * @param discountValue the discountValue to set
     */
    public void setDiscountValue(Double discountValue)
    {
        this.discountValue = discountValue;
    }

    /**
     * @param conditions the conditions to set
     */
    public void setConditions(String conditions)
    {
        this.conditions = conditions;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    /**
     * @param dealUrl the dealUrl to set
     */
    public void setDealUrl(String dealUrl)
    {
        this.dealUrl = dealUrl;
    }

    /**
     * @param listValue the listValue to set
     */
    public void setListValue(Double listValue)
    {
        this.listValue = listValue;
    }

    /**
     * @param couponCode the couponCode to set
     */
    public void setCouponCode(String couponCode)
    {
        this.couponCode = couponCode;
    }

    /**
     * @return the currency
     */
    public String getCurrency()
    {
        return currency;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return the id
     */
    public String getId()
    {
        return id;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @param discountType the discountType to set
     */
    public void setDiscountType(Integer discountType)
    {
        this.discountType = discountType;
    }

    /**
     * @param expirationDate the expirationDate to set
     */
    public void setExpirationDate(Long expirationDate)
    {
        this.expirationDate = expirationDate;
    }

    /**
     * @param startDate the startDate to set
     */
    public void setStartDate(Long startDate)
    {
        this.startDate = startDate;
    }

    
    /**
     * Renders the fields as child elements inside a coupon-data root, in a fixed order from
     * buy-value to title. String fields are always emitted, as an empty element when null, while
     * numeric fields are left out entirely when null, so a reader cannot tell a null string from
     * an empty one.
     */
    public String toXml()
    {
        StringBuffer buffer = new StringBuffer();
        // The root is marked attribute="false" and each child attribute="true"; each child also
        // carries a type label naming how its text should be read.
        buffer.append("<coupon-data attribute=\"false\">");
        
        if (buyValue != null)
        {
            buffer.append("<buy-value attribute=\"true\" type=\"double\">");
            // Doubles are appended in Double's string form, so 12.5 becomes 12.5 and 10 becomes
            // 10.0.
            buffer.append(buyValue.doubleValue());
            buffer.append("</buy-value>");
        }

        // b only serves as the null test for each string field in turn; the value written is taken
        // from the field itself.
        String b = null;
        b = conditions;
        buffer.append("<conditions attribute=\"true\" type=\"string\">");
        // Only string values pass through escapeXml, since the numeric values appended elsewhere
        // contain no markup characters.
        if (b != null)
            buffer.append(escapeXml(conditions));
        else
            buffer.append("");
        // When the field is null nothing goes between the tags, giving an empty element such as
        // <currency attribute="true" type="string"></currency>.
        buffer.append("</conditions>");
        
        b = couponCode;
        buffer.append("<coupon-code attribute=\"true\" type=\"string\">");
        if (b != null)
            buffer.append(escapeXml(couponCode));
        else
            buffer.append("");
        buffer.append("</coupon-code>");
        
        b = currency;
        buffer.append("<currency attribute=\"true\" type=\"string\">");
        if (b != null)
            buffer.append(escapeXml(currency));
        else
            buffer.append("");
        buffer.append("</currency>");
        
        b = dealUrl;
        buffer.append("<deal-url attribute=\"true\" type=\"string\">");
        if (b != null)
            buffer.append(escapeXml(dealUrl));
        else
            buffer.append("");
        buffer.append("</deal-url>");
        
        b = description;
        buffer.append("<description attribute=\"true\" type=\"string\">");
        if (b != null)
            buffer.append(escapeXml(description));
        else
            buffer.append("");
        buffer.append("</description>");
        
        if (discountType != null)
        {
            buffer.append("<discount-type attribute=\"true\" type=\"int32\">");
            buffer.append(discountType.intValue());
            buffer.append("</discount-type>");
        }
        if (discountValue != null)
        {
            buffer.append("<discount-value attribute=\"true\" type=\"double\">");
            buffer.append(discountValue.doubleValue());
            buffer.append("</discount-value>");
        }
        if (expirationDate != null)
        {
            // Expiration and start dates are written as their full long value under a uint32 type
            // label.
            buffer.append("<expiration-date attribute=\"true\" type=\"uint32\">");
            buffer.append(expirationDate.longValue());
            buffer.append("</expiration-date>");
        }
        
        b = id;
        buffer.append("<id attribute=\"true\" type=\"string\">");
        if (b != null)
            buffer.append(escapeXml(id));
        else
            buffer.append("");
        buffer.append("</id>");
        if (listValue != null)
        {
            buffer.append("<list-value attribute=\"true\" type=\"double\">");
            buffer.append(listValue.doubleValue());
            buffer.append("</list-value>");
        }
        if (startDate != null)
        {
            buffer.append("<start-date attribute=\"true\" type=\"uint32\">");
            buffer.append(startDate.longValue());
            buffer.append("</start-date>");
        }
        b = title;
        buffer.append("<title attribute=\"true\" type=\"string\">");
        if (b != null)
            buffer.append(escapeXml(title));
        else
            buffer.append("");
        buffer.append("</title>");       
        // No XML declaration is prepended; the result is a fragment starting at the coupon-data
        // tag.
        buffer.append("</coupon-data>");
        return buffer.toString();
    }

    /**
     * Replaces the five XML markup characters with their predefined entities and copies every
     * other character unchanged; for example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;. The
     * argument must be non-null because s.length() is called first; toXml only calls this after a
     * null check.
     */
    private static String escapeXml(String s)
    {
        // Capacity starts at the input length, which is enough when nothing needs escaping; the
        // buffer grows when entities lengthen the output.
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                // Characters outside the five cases, including non-ASCII and control characters,
                // are copied as they are.
                default: out.append(c);
            }
        }
        return out.toString();
    }
    /**
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @return the conditions
     */
    public String getConditions()
    {
        return conditions;
    }

    /**
     * @return the dealUrl
     */
    public String getDealUrl()
    {
        return dealUrl;
    }
    
    /**
     * Each field stays null until parsed or set, and null is the only marker of an absent value
     * for both toElement and toXml.
     */
    private String title;
    private String id;
    private String currency;
    private Double buyValue;
    private String conditions;
    private String couponCode;
    private String dealUrl;
    private Integer discountType;
    private Double discountValue;
    private Long expirationDate;
    private Double listValue;
    private Long startDate;
    private String description;
}
