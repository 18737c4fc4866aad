/*
 * Wraps a single URL string that is read from and written to the value attribute of a TPS "url"
 * element, and can also be rendered as XML text.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class UrlElement 
{
	private static final int URL_CODE = 104;
	private static final int URL_VERSION = 1;
	private String value;
	
	public static UrlElement parse(TpsNode urlElementNode)
	{
		// A null node parses to null rather than to an empty UrlElement.
		if(null == urlElementNode)
		{
			return null;
		}
		
		UrlElement urlElem = new UrlElement();
		urlElem.setValue(AttrStrings.getAttr(urlElementNode, "value"));
		
		return urlElem;
	}
	
	public TpsElement toElement() {
		
		TpsElement urlElem = new TpsElement("url");
		
		// When value is unset, the attribute is left off entirely.
		if(value != null)
		{
			AttrStrings.setAttr(urlElem, "value", value);
		}
		
		return urlElem;
	}

    public String getValue() {
        return value;
    }
	
    /**
     * Returns the string representation of the current instance.
     * 
     * @return string representation of the current instance.
     */
    public String toXmlString() {
        StringBuffer xmlString = new StringBuffer() ;

        xmlString.append( "<url attribute=\"false\">" ) ;

        xmlString.append("<value attribute=\"true\" type=\"string\">");
        {
        	// A null value is written as empty text, so null and "" render identically.
        	xmlString.append(value != null? this.value : "");
        }
        xmlString.append("</value>");

        xmlString.append( "</url>" ) ;

        return xmlString.toString() ;  
    }
	
	public void setValue(String value)
	{
		this.value = value;
	}

}
