/*
 * Holds a country code and a language and converts them to and from TPS nodes and an XML string.
 * fromXml reads both attributes from a locale-info node, toElement writes back only the fields
 * that are set, and toXmlString always writes both, using empty text for null values.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Hashtable;

public class LocaleInfo {
	private String countryCode;
	private String language;

	private static final Hashtable countryNames = new Hashtable(2);
	private static final Hashtable languageNames = new Hashtable(2);

	public static LocaleInfo fromXml(TpsNode node) {
		// A null node returns null instead of an empty LocaleInfo.
		if (node == null)
			return null ;

		LocaleInfo localeInfo = new LocaleInfo();
		localeInfo.setCountryCode(AttrStrings.getString(node, "country-code")); //$NON-NLS-1$
		localeInfo.setLanguage(AttrStrings.getString(node, "language")); //$NON-NLS-1$
		return localeInfo;
	}

	public TpsElement toElement() {
		TpsElement node = new TpsElement(
				"locale-info"); //$NON-NLS-1$

		// Each attribute is added only when non-null, so an object with neither field set yields a
		// bare locale-info element.
		if (countryCode != null)
			AttrStrings.addString(node, "country-code", countryCode); //$NON-NLS-1$

		if (language != null)
			AttrStrings.addString(node, "language", language); //$NON-NLS-1$

		return node;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getLanguage() {
		return language;
	}

	public String toXmlString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<locale-info attribute=\"false\">"); //$NON-NLS-1$
		// Unlike toElement, both child elements are always written; a null field becomes an empty
		// element, e.g. a null language gives an empty language element between its open and close
		// tags.
		buf.append(
			"<country-code attribute=\"true\" type=\"string\">") //$NON-NLS-1$
				.append(countryCode != null ? countryCode : "") //$NON-NLS-1$
				.append("</country-code>"); //$NON-NLS-1$
		buf.append("<language attribute=\"true\" type=\"string\">") //$NON-NLS-1$
				.append(language != null ? language : "") //$NON-NLS-1$
				.append("</language>"); //$NON-NLS-1$
		buf.append("</locale-info>"); //$NON-NLS-1$
		return buf.toString();
	}

	public void setCountryCode(String cc) {
		countryCode = cc;
	}

	public void setLanguage(String lang) {
		language = lang;
	}
}
