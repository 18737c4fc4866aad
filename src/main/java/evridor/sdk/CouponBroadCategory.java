/*
 * Wraps a single coupon broad-category text and converts it to and from the TPS element tree, plus
 * a hand-built XML string. fromXml reads the coupon-broad-category-text attribute from a node,
 * toElement writes it back under a coupon-broad-category element, and toXmlString emits the same
 * structure as text.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class CouponBroadCategory {

	private static final int ID_TAG = 22;

	private static final int SCHEMA_VERSION = 1;

	private String categoryText;

	public static CouponBroadCategory fromXml(TpsNode node) {
		// A null node yields null rather than an empty object.
		if (node == null)
			return null ;

		CouponBroadCategory couponBroadCategory = new CouponBroadCategory();
		couponBroadCategory.setCategoryText(AttrStrings.getString(node,
				"coupon-broad-category-text")); //$NON-NLS-1$

		return couponBroadCategory;
	}

	public TpsElement toElement() {
		TpsElement node = new TpsElement(
				"coupon-broad-category"); //$NON-NLS-1$

		// The attribute is added only when the text is set, so an unset text gives a bare element.
		if (categoryText != null)
			AttrStrings.addString(node,
					"coupon-broad-category-text", categoryText); //$NON-NLS-1$

		return node;
	}

	public String getCategoryText() {
		return categoryText;
	}

	public void setCategoryText(String string) {
		categoryText = string;
	}

	public String toXmlString() {
		return new StringBuffer()
		.append("<coupon-broad-category attribute=\"false\">") //$NON-NLS-1$
		.append("<coupon-broad-category-text attribute=\"true\" type=\"string\">")//$NON-NLS-1$
		.append(categoryText != null ? categoryText : "") //$NON-NLS-1$
		.append("</coupon-broad-category-text>") //$NON-NLS-1$
		.append("</coupon-broad-category>").toString(); //$NON-NLS-1$
	}

}
