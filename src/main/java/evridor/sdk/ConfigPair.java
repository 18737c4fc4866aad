/*
 * Holds one key, section, type and value string set and converts it between a TPS node, a TPS
 * "pair" element and an XML text form. parse reads the four attributes from a node. toElement
 * writes back only the fields that are set. toXmlString always emits all four as child elements
 * and uses empty text for unset fields.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class ConfigPair {
	private static final int PAIR_CODE = 69;
	private static final int PAIR_VERSION = 15;

    private String key;
	private String section;
	private String valueType;
	private String value;	

	/**
	 * Returns null for a null node. Otherwise each field takes whatever AttrStrings.getAttr
	 * returns for its attribute name, and the "type" attribute is stored in valueType.
	 */
	public static ConfigPair parse( TpsNode couponPairNode) {

		if (null == couponPairNode) {
			return null;
		}

        ConfigPair couponPair = new ConfigPair();
        couponPair.setKey( AttrStrings.getAttr( couponPairNode, "key" ) );
        couponPair.setSection( AttrStrings.getAttr( couponPairNode, "section" ) );
        couponPair.setType( AttrStrings.getAttr( couponPairNode, "type" ) );
        couponPair.setValue( AttrStrings.getAttr( couponPairNode, "value" ) );

		return couponPair;
	}

	/**
	 * A field that is null is left off the element, so a pair parsed from a node lacking an
	 * attribute writes back without that attribute as well.
	 */
	public TpsElement toElement() {
		
		TpsElement couponPairElem = new TpsElement("pair");
		
		if (key != null) 
			AttrStrings.setAttr(couponPairElem, "key", key);
		
		if (section != null)
			AttrStrings.setAttr( couponPairElem, "section", section );
		
		if (valueType != null)
			AttrStrings.setAttr( couponPairElem, "type", valueType );
		
		if (value != null)
			AttrStrings.setAttr( couponPairElem, "value", value );

		return couponPairElem;
	}

    public String getType() {
        return valueType;
    }

    public void setSection( String section ) {
        this.section = section;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setType( String valueType ) {
        this.valueType = valueType;
    }

    /**
     * Returns the string representation of the current instance.
     * 
     * @return string representation of the current instance.
     */
    public String toXmlString() {
        // Each field becomes a child element, and a null field is written as empty text, so null
        // and an empty string look the same here. For example, a null key gives <key
        // attribute="true" type="string"></key>.
        StringBuffer xmlString = new StringBuffer() ;

        xmlString.append( "<pair attribute=\"false\">" ) ;

        String keyLocal = this.key;
        xmlString.append("<key attribute=\"true\" type=\"string\">");
        if(keyLocal != null)
        {
        	xmlString.append(this.key);
        }
        else
        {
        	xmlString.append("");
        }
        xmlString.append("</key>");
        
        String sectionLocal = this.section;
        xmlString.append("<section attribute=\"true\" type=\"string\">");
        if(sectionLocal != null)
        {
        	xmlString.append(this.section);
        }
        else
        {
        	xmlString.append("");
        }
        xmlString.append("</section>");
        
        String valueTypeLocal = this.valueType;
        xmlString.append("<type attribute=\"true\" type=\"string\">");
        if(valueTypeLocal != null)
        {
        	xmlString.append(this.valueType);
        }
        else
        {
        	xmlString.append("");
        }
        xmlString.append("</type>");
        
        String valueLocal = this.value;
        xmlString.append("<value attribute=\"true\" type=\"string\">");
        if(valueLocal != null)
        {
        	xmlString.append(this.value);
        }
        else
        {
        	xmlString.append("");
        }
        xmlString.append("</value>");

        xmlString.append( "</pair>" ) ;

        return xmlString.toString() ;  
    }

	public void setKey( String key ) {
		this.key = key;
	}

	public void setValue( String value ) {
		this.value = value;
	}

	/**
	 * Reads the same section field that setSection writes and that toElement and toXmlString emit
	 * as "section".
	 */
	public String getAttributeSection() {
		return section;
	}
}
