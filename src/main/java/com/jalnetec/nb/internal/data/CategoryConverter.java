/*
 * Converts a RequestInfo category to and from a TPS "category" node that carries code and name
 * attributes.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.RequestInfo;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class CategoryConverter {

	public static RequestInfo fromElement(TpsNode node) {
		// A null node yields a RequestInfo with empty code and name instead of failing.
		if(null==node) return new RequestInfo("","");
		String code = AttrStrings.getString(node, "code");
		String name = AttrStrings.getString(node, "name");
		return new RequestInfo(code, name);
	}

	public static TpsElement toElement(RequestInfo category) {
		TpsElement item = new TpsElement("category");
		AttrStrings.setString(item, "code", category.getCode());
		AttrStrings.setString(item, "name", category.getName());
		return item;
	}

}
