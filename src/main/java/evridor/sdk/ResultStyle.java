package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrStrings;

public class ResultStyle {

	private static final int DEFAULT_MAX_ITEMS = 80;

	private static final int MIN_ITEMS = 1;

	private String key; 

	public ResultStyle() {

	}

	/**
	 * Generate ResultStyle object from response TPSElement.
	 * 
	 * @param element
	 *            response TPSElement of ResultStyle
	 * @return ResultStyle result style
	 */
	public static ResultStyle fromElement(TpsNode element) {
		// A null element gives null rather than an empty style.
		if (element == null) {
			return null;
		}
		ResultStyle resultStyle = new ResultStyle();
		resultStyle.setKey(AttrStrings.getAttributeString(element, "key"));
		return resultStyle;
	}

	/**
	 * Changes the ResultStyle into a TPSElement.
	 * 
	 * @return the ResultStyle in TPSElement format
	 */
	public TpsElement toElement() {
		TpsElement resultStyleElement;
		resultStyleElement = new TpsElement("result-style");
		// The key attribute is left out entirely when no key is set.
		if (this.key != null) {
			AttrStrings.setAttributeString(resultStyleElement, "key", this.key);
		}
		return resultStyleElement;
	}

	/**
	 * Get the unique ID for the set of results.
	 * 
	 * @return The key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Returns an Xml representation of this object.
	 * 
	 * @return A string containing an Xml representation of this object
	 */
	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<result-style attribute=\"false\">");
		// A null key is written as an empty key element, whereas toElement omits it. The key text
		// is appended as-is.
		sb.append("<key attribute=\"true\" type=\"string\">").append(
				(this.key != null ? this.key : "")).append("</key>");

		sb.append("</result-style>");

		return sb.toString();
	}

	/**
	 * Set the unique ID for the set of results.
	 * 
	 * @param key
	 *            the key of the result style
	 */
	public void setKey(String key) {
		this.key = key;
	}
}
