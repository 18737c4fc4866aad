/*
 * Models a transaction reply that is read from a TpsNode by fromXml and written back as an XML
 * string by toXml. fromXml reads the action, id and vendor-name attributes and an optional
 * completion code, and passes the coupon and transaction-error children to Coupon2.fromTps and
 * TransactionError2.parse. toXml always writes action, id and vendor-name, and writes
 * completion-code, coupon and error only when they are set.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class TransactionReply
{
    private static final int ACTION_CODE = 103;
    private static final int ERROR_CODE = 15;
    private String action;
    /**
     * A Long rather than a long, so null can mark an absent code, and toXml omits the element in
     * that case.
     */
    private Long completionCode;
    private String transactionId;
    private String vendorName;
    private Coupon2 coupon;
    private TransactionError2 transactionError;

    public TransactionReply()
    {
    }

    public static TransactionReply fromXml(TpsNode transactionReplyNode)
    {
        if (transactionReplyNode == null)
        {
            // A null node yields null rather than an empty reply.
            return null;
        }
        TransactionReply transactionReply = new TransactionReply();
        transactionReply.setAction(AttrStrings.getString(transactionReplyNode, "action"));

        if (transactionReplyNode.hasAttr("completion-code"))
        {
            // Set only when the attribute exists; otherwise the code stays null.
            transactionReply.setCompletionCode(new Long(TypedAttrReader.getLong(transactionReplyNode, "completion-code")));
        }

        // The child lookup result goes straight to Coupon2.fromTps, and whatever that returns is
        // stored.
        transactionReply.setCoupon(Coupon2.fromTps(AttrChild.getChild(transactionReplyNode, "coupon")));
        transactionReply.setId(AttrStrings.getString(transactionReplyNode, "id"));

        transactionReply.setTransactionError(TransactionError2.parse(AttrChild.getChild(transactionReplyNode, "transaction-error")));
        transactionReply.setVendorName(AttrStrings.getString(transactionReplyNode, "vendor-name"));
        return transactionReply;
    }

    public void setCompletionCode(Long completionCode)
    {
        this.completionCode = completionCode;
    }

    public Coupon2 getCoupon()
    {
        return coupon;
    }

    public TransactionError2 getTransactionError()
    {
        return transactionError;
    }

    public void setTransactionError(TransactionError2 transactionError)
    {
        this.transactionError = transactionError;
    }

    public void setCoupon(Coupon2 coupon)
    {
        this.coupon = coupon;
    }

    public void setId(String id)
    {
        transactionId = id;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setVendorName(String vendorName)
    {
        this.vendorName = vendorName;
    }

    public String getAction()
    {
        return action;
    }

    public Long getCompletionCode()
    {
        return completionCode;
    }

    public String getId()
    {
        return transactionId;
    }

    public String getVendorName()
    {
        return vendorName;
    }

    public String toXml()
    {
        StringBuffer sb = new StringBuffer();
        // Elements are written in a fixed order: action, completion-code, id, vendor-name, coupon,
        // transaction-error.
        sb.append("<transaction-reply attribute=\"false\">");
        sb.append("<action attribute=\"true\" type=\"string\">");
        if (action != null)
        {
            sb.append(escapeXml(action));
        }
        else
        {
            // A null action still writes an empty action element instead of omitting it; id and
            // vendor-name do the same below.
            sb.append("");
        }
        sb.append("</action>");

        if (completionCode != null)
        {
            sb.append("<completion-code attribute=\"true\" type=\"uint32\">");
            // Written as a plain decimal number, for example 42.
            sb.append(this.completionCode.longValue());
            sb.append("</completion-code>");
        }

        sb.append("<id attribute=\"true\" type=\"string\">");
        if (transactionId != null)
        {
            sb.append(escapeXml(transactionId));
        }
        else
        {
            sb.append("");
        }
        sb.append("</id>");
        sb.append("<vendor-name attribute=\"true\" type=\"string\">");
        if (vendorName != null)
        {
            sb.append(escapeXml(vendorName));
        }
        else
        {
            sb.append("");
        }
        sb.append("</vendor-name>");

        if (coupon != null)
        {
            sb.append(coupon.toXml());
        }

        if (transactionError != null)
        {
            sb.append(transactionError.toXmlString());
        }

        sb.append("</transaction-reply>");
        return sb.toString();
    }

    /**
     * Replaces only &, < and >, so "A&B<1>" becomes "A&amp;B&lt;1&gt;". Quotes are copied
     * unchanged, and the escaped values are written only as element text.
     */
    private static String escapeXml(String value)
    {
        // Sized to the input length as a starting capacity; the buffer grows when replacements
        // lengthen the text.
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '&')
            {
                out.append("&amp;");
            }
            else if (c == '<')
            {
                out.append("&lt;");
            }
            else if (c == '>')
            {
                out.append("&gt;");
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }

}
