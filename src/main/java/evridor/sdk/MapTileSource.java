/*
 * Holds one map tile source's generation, projection, internal source, URL element and ordered URL
 * argument templates, and moves it between forms. parse fills a fresh instance from a TpsNode
 * through the setters and addUrlArg. toElement and toXml turn it back into a TpsElement or an XML
 * string, writing the same parts in different orders and with different handling of null values.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A map tile source: generation, projection, internal source, URL and URL argument templates.
 *
 */
public class MapTileSource
{
    private static final int DEFAULT_TIMEOUT = 60;
    private static final int DEFAULT_RETRY_COUNT = 3;
    private String generation;
    private String projection;
    private UrlElement urlSource;
    private InternalSource internalSource;
    /**
     * Holds UrlArgsTemplate objects in the order they were added; each serializer casts every
     * element back to that type.
     */
    private Vector urlArgs;

    public MapTileSource()
    {
        urlArgs = new Vector();
    }

	/**
	 * Returns null for a null node. Missing attributes or children are passed straight to the
	 * setters and child parsers, so what ends up stored depends on what AttrStrings, AttrChild and
	 * the child parse methods return for them.
	 */
	public static MapTileSource parse(TpsNode xmlNode)
	{
		MapTileSource mts;

		if (xmlNode == null)
        {
            return null;
        }
		mts = new MapTileSource();
		mts.setGeneration(AttrStrings.getString(xmlNode, "gen"));
		mts.setInternalSource(InternalSource.parse(AttrChild.getChild(xmlNode, "internal-source")));
		mts.setProjection(AttrStrings.getString(xmlNode, "projection"));
		mts.setUrlSource(UrlElement.parse(AttrChild.getChild(xmlNode, "url")));

        // The loop body is empty: the update clause adds each url-args-template child, in the
        // order findChild enumerates them.
        for (Enumeration templates = xmlNode.findChild("url-args-template"); templates.hasMoreElements(); mts.addUrlArg(UrlArgsTemplate.fromNode((TpsNode)templates.nextElement())));
		return mts;
	}


    public String getGeneration()
    {

        return generation;
    }

    /**
     * Leaves out any part that is null, so an empty source yields a bare maptile-source element.
     * Children follow a fixed order: internal source, URL, then each URL argument template.
     */
    public TpsElement toElement()
    {
        TpsElement ret = new TpsElement("maptile-source");
        if( generation != null )
        {
            AttrStrings.setString(ret, "gen", generation);
        }
        if( internalSource != null )
        {
            ret.addChild(internalSource.toTps());
        }
        if( projection != null )
        {
            AttrStrings.setString(ret, "projection", projection);
        }
        if( urlSource != null )
        {
            ret.addChild(urlSource.toElement());
        }
        for(int i = 0; i < urlArgs.size(); i++)
        {
            ret.addChild(((UrlArgsTemplate)urlArgs.elementAt(i)).toElement());
        }

        return ret;
    }

    public InternalSource getInternalSource()
    {

        return internalSource;
    }

    /**
     * Returns the stored Vector itself, so changes made through it also change what toElement and
     * toXml write.
     */
    public Vector getUrlArgs()
    {

        return urlArgs;
    }

    public UrlElement getUrlSource()
    {

        return urlSource;
    }

    public void setInternalSource(InternalSource source)
    {

        internalSource = source;
    }

    public void setUrlSource(UrlElement url)
    {

        urlSource = url;
    }

    public void addUrlArg(UrlArgsTemplate template)
    {

        urlArgs.addElement(template);
    }

    public void setProjection(String s)
    {

        projection = s;
    }

    public void setGeneration(String s)
    {

        generation = s;
    }

    /**
     * Unlike toElement, this always writes gen and projection, as empty elements when null, and
     * places them before the children. For example, a null generation and projection "p" give <gen
     * ...></gen> followed by <projection ...>p</projection>.
     */
    public String toXml()
    {
         StringBuffer ret=new StringBuffer();
         ret.append("<maptile-source attribute=\"false\">");
         String attr=generation;
         ret.append("<gen attribute=\"true\" type=\"string\">");
            if( attr != null )
            ret.append(generation);
            else
            ret.append("");

         ret.append("</gen>");
         attr=projection;
         ret.append("<projection attribute=\"true\" type=\"string\">");
            if( attr != null )
            ret.append(projection);
            else
            ret.append("");

         ret.append("</projection>");

        if( internalSource != null )
        {
            ret.append(internalSource.toXmlString());
        }
        if( urlSource != null )
        {
            ret.append(urlSource.toXmlString());
        }
        // URL argument templates come last and keep their insertion order.
        for(int i = 0; i < urlArgs.size(); i++)
        {
            ret.append(((UrlArgsTemplate)urlArgs.elementAt(i)).toXmlString());
        }

        return ret.append("</maptile-source>").toString();
    }

    public String getProjection()
    {

        return projection;
    }
}
