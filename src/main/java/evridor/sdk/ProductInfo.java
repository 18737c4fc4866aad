/*
 * Holds a single optional credential and converts it to and from a TpsElement node, or renders it
 * as a fixed XML string.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * This class will capture all the product information
 */

public class ProductInfo
{
    private String credential;
    private static final int PRODUCT_INFO_TYPE = 78;
    private static final int PRODUCT_INFO_VERSION = 1;

    public static ProductInfo fromNode(TpsNode node)
    {
        // A null node yields null rather than an empty ProductInfo, so callers must check the
        // result.
        if (node == null)
        {
            return null;
        }

        ProductInfo productInfo = new ProductInfo();

        productInfo.setCredential(AttrStrings.getString(node, "credential"));


        return productInfo;

    }

    public TpsElement toElement()
    {
        final TpsElement element = new TpsElement("product-info");

        // A null credential leaves the attribute out entirely rather than writing an empty one.
        if (null != credential)
        {
            AttrStrings.putString(element, "credential", credential);
        }

        return element;
    }

    public String getCredential()
    {
        return credential;
    }

    /**
     * @param credential the credential to set
     */
    public void setCredential(String credential)
    {
        this.credential = credential;
    }

    public String toXmlString()
    {
        StringBuffer sb = new StringBuffer().append("<product-info attribute=\"false\">");

        sb.append("<credential attribute=\"true\" type=\"string\">");
        // Unlike toElement, the XML form always contains the credential element, written empty
        // when the credential is null.
        if (credential != null)
        {
            sb.append(credential);
        }
        else
        {
            sb.append("");
        }
        sb.append("</credential>");

        sb.append("</product-info>");


        return sb.toString();
    }
}
