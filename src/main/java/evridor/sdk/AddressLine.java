package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.StringAttribute;

public class AddressLine {

	private static final int KIND_PRIMARY = 2;
	private static final int KIND_SECONDARY = 1;

	/**
	 * Returns null for a null node; only the "text" attribute is read.
	 */
	public static AddressLine fromTps(TpsNode e) {
		if (e == null) {
			return null;
		} else {
			AddressLine addressLine = new AddressLine();
			addressLine.setText(StringAttribute.get(e, "text"));
			return addressLine;
		}

	}

	public TpsElement toTpsElement() {
		TpsElement e = new TpsElement("address-line");

		// A null text leaves out the attribute, while toXmlString writes an empty text element.
		if (this.text != null) {
			StringAttribute.set(e, "text", this.text);
		}

		return e;
	}

	private String text;



	// ---------- Getters ----------

	public String getText() {
		return text;
	}

	/**
	 * Returns an XML representation of an <code>AddressLine</code> object.
	 * 
	 * @return <code>String</code> An XML representation of an
	 *         <code>AddressLine</code> object.
	 */
	public String toXmlString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("<address-line attribute=\"false\">");
		sb.append("<text attribute=\"true\" type=\"string\">");
		sb.append((text != null) ? text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") : "");
		sb.append("</text>");
		sb.append("</address-line>");
		return sb.toString();
	}

	/**
	 * The text representative of that line within the address.
	 * 
	 * @param text
	 *            <code>String</code> The new text of the line in the address.
	 */
	public void setText(String text) {
		this.text = text;
	}



}
