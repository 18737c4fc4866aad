/*
 * Reads the name attribute and the raw data bytes of one TpsNode into public fields.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

class NamedDataEntry {
	public String name;
	public byte[] data;
	
	NamedDataEntry(TpsNode data) {
		name = AttrStrings.getAttributeValue(data, "name");
		this.data = data.getAttr("data");
	}
}
