/*
 * Wraps a single coupon sub-category text and converts it to and from the TPS element tree, plus a
 * hand-built XML string. fromXml reads the coupon-sub-category-text attribute from a node,
 * toElement writes it back under a coupon-sub-category element, and toXmlString emits the same
 * structure as text.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class CouponSubCategory {

	private static final int ID_TAG = 26;

	private static final int SCHEMA_VERSION = 1;

	private String subCategoryText;

	public static CouponSubCategory fromXml(TpsNode node) {
		// A null node yields null rather than an empty object.
		if (node == null)
			return null ;

		CouponSubCategory couponSubCategory = new CouponSubCategory();
		couponSubCategory.setSubCategoryText(AttrStrings.getString(node,
				"coupon-sub-category-text")); //$NON-NLS-1$

		return couponSubCategory;
	}

	public TpsElement toElement() {
		TpsElement node = new TpsElement(
				"coupon-sub-category"); //$NON-NLS-1$

		// The attribute is added only when the text is set, so an unset text gives a bare element.
		if (subCategoryText != null)
			AttrStrings.addString(node,
					"coupon-sub-category-text", subCategoryText); //$NON-NLS-1$

		return node;
	}

	public String getSubCategoryText() {
		return subCategoryText;
	}

	public void setSubCategoryText(String string) {
		subCategoryText = string;
	}

	public String toXmlString() {
		return new StringBuffer()
				.append("<coupon-sub-category attribute=\"false\">") //$NON-NLS-1$
				.append("<coupon-sub-category-text attribute=\"true\" type=\"string\">")//$NON-NLS-1$
				.append(subCategoryText != null ? subCategoryText : "") //$NON-NLS-1$
				.append("</coupon-sub-category-text>") //$NON-NLS-1$
				.append("</coupon-sub-category>").toString(); //$NON-NLS-1$
	}

}
