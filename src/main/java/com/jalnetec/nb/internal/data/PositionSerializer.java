/*
 * Encodes a PositionInfo as a "position" TpsElement. Its variant attribute names the kind of child
 * element that follows, chosen by the type code from getType.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.GeographicPosition;
import com.jalnetec.nb.data.NetworkPosition;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrInt64;
import com.jalnetec.tps.attrio.AttrNumber;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;

import evridor.sdk.BaseListener;
import evridor.sdk.ByteConverter;
import evridor.sdk.LocationFix;
import evridor.sdk.PositionInfo;

public class PositionSerializer {
	
	public static TpsElement toElement(PositionInfo info) {
		TpsElement element = new TpsElement("position");
		// 1: point, 2: gps, 3: network location, 4: geographic position
		switch (info.getType()) {
		case 1: {
				BaseListener position = (BaseListener) info;
				AttrStrings.setString(element, "variant", "point");
				TpsElement child = new TpsElement("point");
				element.addChild(child);
				LongAttrReader.setValue(child, "lat", position.getLatitude());
				LongAttrReader.setValue(child, "lon", position.getLongitude());
			};
			break;
		case 2: {
				LocationFix fix = (LocationFix) info;
				AttrStrings.setString(element, "variant", "gps");
				// GPS fixes are not written attribute by attribute here; ByteConverter builds the
				// whole child element.
				element.addChild(ByteConverter.toGpsPacket(fix));
			};
			break;
		case 3: {
				NetworkPosition network = (NetworkPosition) info;
				AttrStrings.setString(element, "variant", "network");
				TpsElement child = new TpsElement("networklocation-position");
				LongAttrReader.setValue(child, "lat", network.getLatitude());
				LongAttrReader.setValue(child, "lon", network.getLongitude());
				// Unlike the point variant, the network and geographic variants also write
				// accuracy, and only the geographic one writes a time.
				AttrNumber.setValue(child, "accuracy", network.getAccuracy());
				AttrStrings.setString(child, "sourcetype", network.getSourceType());
				element.addChild(child);
			};
			break;
		case 4: {
				GeographicPosition position = (GeographicPosition) info;
				AttrStrings.setString(element, "variant", "geographic-position");
				TpsElement child = new TpsElement("geographic-position");
				LongAttrReader.setValue(child, "lat", position.getLatitude());
				LongAttrReader.setValue(child, "lon", position.getLongitude());
				AttrNumber.setValue(child, "accuracy", position.getAccuracy());
				AttrInt64.setValue(child, "time", position.getTime());
				element.addChild(child);
			};				
			break;
		}
		
		return element;
	}
}
