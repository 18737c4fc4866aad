/*
 * Holds an application error report (detailed code, description, optional numeric error code,
 * category and a list of ConfigPair entries) and converts it between TpsNode trees and an XML
 * string. fromTpsElement builds an instance through the setters, and toTpsElement and toXml write
 * the same fields back out. A null field means absent: toTpsElement drops it, but toXml still
 * writes empty detailed-code and detailed-description elements.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class AppErrorEvent {
	private String detailedCode;
	private String detailedDescription;
	private ErrorCategory category;
	/**
	 * Raw Vector of ConfigPair objects in insertion order. Both writers cast each element back to
	 * ConfigPair, so any other object placed here through getPair fails with ClassCastException
	 * when serialized.
	 */
	private Vector pairs = new Vector();
	/**
	 * Boxed so that null can mean the attribute was absent; both writers emit it only when it is
	 * non-null.
	 */
	private Long errorCode;
	
	static private final int HASH_SEED = 9;
	static private final int HASH_MULTIPLIER = 7;

	/**
	 * Returns null for a null node. error-code is read only when the attribute exists, so
	 * otherwise it stays null. Each pair child is parsed and appended in enumeration order.
	 */
	public static AppErrorEvent fromTpsElement(TpsNode node) {
		if (node == null) {
			return null;
		}
		AppErrorEvent elem = new AppErrorEvent();
		elem.setDetailedCode(AttrStrings.readString(node, "detailed-code"));
		elem.setDetailedDescription(AttrStrings.readString(node, "detailed-description"));
		elem.setCategory(ErrorCategory.fromNode(AttrChild.getChild(node, "error-category")));
		if (node.hasAttr("error-code")) {
			elem.setErrorCode(new Long(TypedAttrReader.readLong(node, "error-code")));
		}
		for (Enumeration e = node.findChild("pair"); e.hasMoreElements(); ) {
			elem.addPair(ConfigPair.parse((TpsNode)e.nextElement()));
		}
		return elem;
	}

	public TpsElement toTpsElement() {
		TpsElement node = new TpsElement("app-error-event");

		if (detailedCode != null) {
			AttrStrings.writeString(node, "detailed-code", detailedCode);
		}
		if (detailedDescription != null) {
			AttrStrings.writeString(node, "detailed-description", detailedDescription);
		}
		if (category != null) {
			node.addChild(category.toElement());
		}
		if (errorCode != null) {
			TypedAttrReader.writeLong(node, "error-code",   errorCode);
		}
		for (int i = 0; i < pairs.size(); i++) {
			node.addChild(((ConfigPair)(pairs.elementAt(i))).toElement());
		}
		return node;
	}

	public ErrorCategory getCategory() {
		return category;
	}

	public Long getErrorCode() {
		return errorCode;
	}

	public void setCategory(ErrorCategory category) {
		this.category = category;
	}

	public void addPair(ConfigPair pair) {
		pairs.addElement(pair);
	}

	/**
	 * Returns the internal vector itself, so changes a caller makes to it show up in later
	 * serialization.
	 */
	public Vector getPair() {
		return pairs;
	}

	public void setErrorCode(Long errorCode) {
		this.errorCode = errorCode;
	}

	public String toXml() {
		StringBuffer buf = new StringBuffer();

		//open
		buf.append("<app-error-event attribute=\"false\">");

			//detailed-code
			String key = detailedCode;
			// A null string still produces the element, with an open and a close tag and nothing
			// between them.
			buf.append("<detailed-code attribute=\"true\" type=\"string\">");
			if (key != null) {
				buf.append(key);
			} else {
				buf.append("");
			}
			buf.append("</detailed-code>");

			//detailed-description
			key = detailedDescription;
			buf.append("<detailed-description attribute=\"true\" type=\"string\">");
			if (key != null) {
				buf.append(key);
			} else {
				buf.append("");
			}
			buf.append("</detailed-description>");

			//error-code
			if (errorCode != null) {
				// Unlike the two string elements, error-code is emitted only when it is set. In
				// this string it comes before the category, whereas toTpsElement adds the category
				// child first.
				buf.append("<error-code attribute=\"true\" type=\"uint32\">");
				buf.append(errorCode.longValue());
				buf.append("</error-code>");
			}

			//category
			ErrorCategory errorCategory = category;
			if (errorCategory != null) {
				buf.append(errorCategory.toXmlString());
			}

			//pair
			for (int i = 0; i < pairs.size(); i++) {
				buf.append(((ConfigPair)(pairs.elementAt(i))).toXmlString());
			}

		//close
		buf.append("</app-error-event>");

		return buf.toString();
	}

	public String getDetailedCode() {
		return detailedCode;
	}
	
	public String getDetailedDescription() {
		return detailedDescription;
	}

	public void setDetailedCode(String detailedCode) {
		this.detailedCode = detailedCode;
	}

	public void setDetailedDescription(String detailedDescription) {
		this.detailedDescription = detailedDescription;
	}

}
