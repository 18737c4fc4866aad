/*
 * Holds a list of bundle offers, each with price options, regions and feature codes, built from a
 * TpsNode tree by parse. parse walks each "bundle-option" child, copies its attributes into a
 * Bundle2, and turns the children of its "price-list" into PriceOption objects. It also reads the
 * code string of an optional "feature-list" child and adds the bundle to the catalog. The highest
 * token seen becomes tokenIndex. Bundle2 splits colon-separated region and feature strings into
 * arrays when they are set, and hasRegion and hasFeatureCode then search those arrays ignoring
 * case.
 */
package evridor.sdk;

import com.jalnetec.nb.data.EventLocation;
import com.jalnetec.nb.internal.data.EventCodec;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class BundleCatalog
{
	/**
	 * One offer; both arrays start empty, so hasRegion and hasFeatureCode work before any setter
	 * has run.
	 */
	public static class Bundle2
	{

	    private String name;
	    private String title;
	    private String description;
	    /**
	     * Elements are PriceOption instances appended by addPriceOption in parse order.
	     */
	    private Vector priceOptions;
	    private String regionArray[];
	    private String regionString;
	    private String featureCodes[];
	    private String featureCodesString;
	    /**
	     * Copied from the bundle's token attribute; parse makes the largest one the catalog's
	     * tokenIndex.
	     */
	    private int token;

	    public Bundle2()
	    {
	        priceOptions = new Vector();
	        regionArray = new String[0];
	        featureCodes = new String[0];
	    }

	    public Bundle2(String title, String description, String name)
	    {
	        priceOptions = new Vector();
	        regionArray = new String[0];
	        featureCodes = new String[0];
	        this.title = title;
	        this.description = description;
	        this.name = name;
	    }

	    public void addPriceOption(PriceOption priceOption)
	    {
	        priceOptions.addElement(priceOption);
	    }

	    /**
	     * Stores the raw string and replaces regionArray with its ':'-separated parts from
	     * StringUtils2.splitTrimmed, so the string and the array stay in step.
	     */
	    public void setRegionString(String regions)
	    {
	        regionString = regions;
	        regionArray = StringUtils2.splitTrimmed(regionString, ':', true);
	    }

	    /**
	     * Same pattern as setRegionString: the raw string is kept and featureCodes holds its
	     * ':'-separated parts.
	     */
	    public void setFeatureCodesString(String codes)
	    {
	        featureCodesString = codes;
	        featureCodes = StringUtils2.splitTrimmed(featureCodesString, ':', true);
	    }

	    public void setToken(int token)
	    {
	        this.token = token;
	    }

	    public String getDescription()
	    {
	        return description;
	    }

	    public String[] getFeatureCodes()
	    {
	        return featureCodes;
	    }

	    public String getFeatureCodesString()
	    {
	        return featureCodesString;
	    }

	    public String getName()
	    {
	        return name;
	    }

	    /**
	     * Returns the Vector itself, so changes the caller makes show up in the bundle.
	     */
	    public Vector getPriceOptions()
	    {
	        return priceOptions;
	    }

	    public String[] getRegion()
	    {
	        return regionArray;
	    }

	    public String getRegionString()
	    {
	        return regionString;
	    }

	    public String getTitle()
	    {
	        return title;
	    }

	    public int getToken()
	    {
	        return token;
	    }

	    /**
	     * Null or empty input never matches; otherwise the input is compared with each code
	     * ignoring case, so "abc" matches a code "ABC".
	     */
	    public boolean hasFeatureCode(String feature)
	    {
	        if(feature == null || feature.length() == 0)
	            return false;
	        for(int i = 0; i < featureCodes.length; i++)
	            if(featureCodes[i].equalsIgnoreCase(feature))
	                return true;

	        return false;
	    }

	    /**
	     * Returns false only when a non-empty region is given and no entry equals it ignoring
	     * case. With regions {"US","CA"}, "ca" gives true and "mx" gives false.
	     */
	    public boolean hasRegion(String region)
	    {
	        // No region restriction or no region given counts as a match
	        if(regionArray == null || regionArray.length == 0 || region == null || region.length() == 0)
	            return true;
	        for(int i = 0; i < regionArray.length; i++)
	            if(region.equalsIgnoreCase(regionArray[i]))
	                return true;

	        return false;
	    }

	    public void setPriceOptions(Vector priceOptions)
	    {
	        this.priceOptions = priceOptions;
	    }

	    public void setDescription(String description)
	    {
	        this.description = description;
	    }

	    public void setName(String name)
	    {
	        this.name = name;
	    }

	    public void setTitle(String title)
	    {
	        this.title = title;
	    }
	}

	/**
	 * One price entry of a bundle; formattedText stays null unless the entry has a
	 * recommended-option child that holds formatted-text.
	 */
	public static class PriceOption
	{

	    private String data;
	    /**
	     * Stays 0 when the price-option node has no enddate attribute.
	     */
	    private int endDate;
	    private String type;
	    private boolean recommended;
	    private EventLocation formattedText;

	    public PriceOption()
	    {
	        formattedText = null;
	    }

	    public PriceOption(String data, int endDate, String type)
	    {
	    	formattedText = null;
	        this.data = data;
	        this.endDate = endDate;
	        this.type = type;
	    }

	    public void setRecommended(boolean isRecommended)
	    {
	        recommended = isRecommended;
	    }

	    public void setFormattedText(EventLocation el)
	    {
	        formattedText = el;
	    }

	    public void setType(String type)
	    {
	        this.type = type;
	    }

	    public void setEndDate(int endDate)
	    {
	        this.endDate = endDate;
	    }

	    public String getData()
	    {
	        return data;
	    }

	    public int getEndDate()
	    {
	        return endDate;
	    }

	    public String getType()
	    {
	        return type;
	    }

	    public boolean isRecommended()
	    {
	        return recommended;
	    }

	    public EventLocation getFormattedText()
	    {
	        return formattedText;
	    }

	    public void setData(String data)
	    {
	        this.data = data;
	    }
	}

    /**
     * Elements are Bundle2 instances in the order parse or addBundle added them.
     */
    private Vector bundles;
    /**
     * 0 for a new catalog; after parse it is the largest bundle token, or 0 if no token is
     * positive.
     */
    private int tokenIndex;

    public BundleCatalog()
    {
        bundles = new Vector();
        tokenIndex = 0;
    }

    /**
     * Returns null for a null node. The price-list child is used without a null check, so each
     * bundle-option must contain one. The enddate attribute and the recommended-option and
     * formatted-text children are optional.
     */
    public static BundleCatalog parse(TpsNode node)
    {
        if(node == null)
            return null;
        BundleCatalog catalog = new BundleCatalog();
        Enumeration bundleOptionNodes = node.findChild("bundle-option");
        int maxToken = 0;
        while(bundleOptionNodes.hasMoreElements())
        {
            Bundle2 bundle = new Bundle2();
            TpsNode bundleOptionNode = (TpsNode)bundleOptionNodes.nextElement();
            bundle.setTitle(AttrStrings.getString(bundleOptionNode, "title"));
            bundle.setDescription(AttrStrings.getString(bundleOptionNode, "description"));
            bundle.setName(AttrStrings.getString(bundleOptionNode, "name"));
            bundle.setRegionString(AttrStrings.getString(bundleOptionNode, "region"));
            // The token is read as a long and narrowed to int.
            int token = (int)TypedAttrReader.getLong(bundleOptionNode, "token");
            bundle.setToken(token);
            // Tokens 3, 9 and 5 leave maxToken at 9.
            if(token > maxToken)
                maxToken = token;
            TpsNode priceListNode = AttrChild.getChild(bundleOptionNode, "price-list");
            Enumeration priceOptionNodes = priceListNode.findChild("price-option");
            while(priceOptionNodes.hasMoreElements())
            {
                TpsNode priceOptionNode = (TpsNode)priceOptionNodes.nextElement();
                PriceOption priceOption = new PriceOption();
                priceOption.setData(AttrStrings.getString(priceOptionNode, "data"));
                if(priceOptionNode.hasAttr("enddate"))
                    priceOption.setEndDate((int)TypedAttrReader.getLong(priceOptionNode, "enddate"));
                priceOption.setType(AttrStrings.getString(priceOptionNode, "type"));
                // A recommended-option child by itself marks the option as recommended, even when
                // it holds no formatted text.
                TpsNode recommendedOptionNode = AttrChild.getChild(priceOptionNode, "recommended-option");
                if(recommendedOptionNode != null)
                {
                    priceOption.setRecommended(true);
                    TpsNode formattedTextNode = AttrChild.getChild(recommendedOptionNode, "formatted-text");
                    if(formattedTextNode != null)
                    {
                        EventLocation eventLocation = EventCodec.parseFormattedText(formattedTextNode);
                        priceOption.setFormattedText(eventLocation);
                    }
                }
                bundle.addPriceOption(priceOption);
            }
            TpsNode featureListNode = AttrChild.getChild(bundleOptionNode, "feature-list");
            if(featureListNode != null)
                bundle.setFeatureCodesString(AttrStrings.getString(featureListNode, "code"));
            catalog.addBundle(bundle);
        }

        // The field is assigned directly because the class has no setter for it.
        catalog.tokenIndex = maxToken;
        return catalog;
    }

    public void addBundle(Bundle2 bundle)
    {
        bundles.addElement(bundle);
    }

    public Vector getBundles()
    {
        return bundles;
    }

    public int getTokenIndex()
    {
        return tokenIndex;
    }

    public void setBundles(Vector bundles)
    {
        this.bundles = bundles;
    }
}
