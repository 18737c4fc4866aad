/*
 * Represents an external application entry made of an icon location, a name, a URL and a URL
 * arguments template. parse builds one from a TpsNode by reading child elements and the name
 * attribute. toElement and toXml turn it back into a TpsNode or XML text, each skipping unset
 * parts, except that toXml always writes the name.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

public class ExternalApp {

    private IconLocation icon;
    private String name;
    private UrlElement url;
    private UrlArgsTemplate urlArgsTemplate;

	private final static int typeCode = 33;
	private final static int defaultCode = 1;
	
	/**
	 * Returns null for a null node. Otherwise each part is read separately, and whatever each
	 * helper returns for a missing child is stored as is.
	 */
	public static ExternalApp parse(TpsNode node){
		if (node==null)
			return null;
		ExternalApp apps=new ExternalApp();
		
		apps.setIcon(IconLocation.fromNode(AttrChild.getChild(node,"icon-location")));
		apps.setName(AttrStrings.getString(node, "name"));
		apps.setUrl(UrlElement.parse(AttrChild.getChild(node,"url")));
		apps.setUrlArgsTemplate(UrlArgsTemplate.fromNode(AttrChild.getChild(node,"url-args-template")));
		
		return apps;
	}
	
	/**
	 * Adds the icon, the name attribute, the URL and the template in that order, leaving out each
	 * field that is null.
	 */
	public TpsNode toElement(){
		TpsNode retval=new TpsElement("extapp");
		if (icon != null)
			retval.addChild(icon.toElement());
		if (name != null)
		    AttrStrings.setString(retval, "name", name);
		if (url != null)
			retval.addChild(url.toElement());
		if (urlArgsTemplate != null)
			retval.addChild(urlArgsTemplate.toElement());
		
		return retval;
	}
	
	public void setIcon(IconLocation location){
		icon=location;
	}
	
	public void setName(String s){
		name=s;
	}
	
	public void setUrl(UrlElement o){
		url=o;
	}

    public UrlArgsTemplate getUrlArgsTemplate() {
        return urlArgsTemplate;
    }

    public void setUrlArgsTemplate(UrlArgsTemplate urlArgsTemplate) {
        this.urlArgsTemplate = urlArgsTemplate;
    }	
	
	/**
	 * Always writes a name element, empty when name is null, before the optional icon, URL and
	 * template. A name-only app therefore gives <extapp attribute="false"><name attribute="true"
	 * type="string">Maps</name></extapp>.
	 */
	public String toXml() {

    	StringBuffer b = new StringBuffer();
    	
    	b.append("<");
    	b.append("extapp");
    	b.append(" attribute=\"");
    	b.append(false);
    	b.append("\">");

    	b.append("<");
    	b.append("name");
    	b.append(" attribute=\"");
    	b.append(true);
    	b.append("\" type=\"");
    	b.append("string");
    	b.append("\">");
    	b.append(name != null ? name : "");
    	b.append("</");
    	b.append("name");
    	b.append(">");
    	
    	if (icon != null) {
    		b.append(icon.toXmlString());
    	}
    	
    	if (url != null) {
    		b.append(url.toXmlString());
    	}
    	
    	if (urlArgsTemplate != null) {
    		b.append(urlArgsTemplate.toXmlString());
    	}
    	
    	b.append("</");
    	b.append("extapp");
    	b.append(">");

    	return b.toString();
	}

	public IconLocation getIcon() {
        return icon;
    }    
	
	public UrlElement getUrl() {
        return url;
    }
	
	public String getName(){
		return name;
	}
}
