/*
 * Represents one Wi-Fi probe record: frequency, MAC address, signal strength, SSID, time delta and
 * optional WifiCapabilities. fromTpsElement fills it from a TpsNode, toTpsElement writes it back
 * as a wifi-probe element, and toXml produces the same data as a string. Boxed numeric fields let
 * null mark an absent value, and each writer skips absent values.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrLongs;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class WifiProbe {
	private Integer frequency;
	private String macAddress;
	private Integer signalStrength;
	private String ssid;
	private Long timeDelta;
	private WifiCapabilities capabilities;
	
	static private final int HASH_SEED = 113;
	static private final int HASH_MULTIPLIER = 31;

	/**
	 * Returns null for a null node. Numeric attributes are read only when present, so missing ones
	 * stay null. The strings and the capabilities child are read unconditionally, and the child is
	 * cast to TpsElement before it is parsed.
	 */
	public static WifiProbe fromTpsElement(TpsNode node) {
		if (node == null) {
			return null;
		}
		WifiProbe elem = new WifiProbe();
		
		if (node.hasAttr("frequency")) {
			elem.setFrequency(new Integer(AttrInts.readInt(node, "frequency")));
		}
		elem.setMacAddress(AttrStrings.readString(node, "mac-address"));
		if (node.hasAttr("signal-strength")) {
			elem.setSignalStrength(new Integer(AttrInts.readInt(node, "signal-strength")));
		}
		elem.setSsid(AttrStrings.readString(node, "ssid"));
		if (node.hasAttr("time-delta")) {
			elem.setTimeDelta(new Long(TypedAttrReader.readLong(node, "time-delta")));
		}
		elem.setCapabilities(WifiCapabilities.fromXml((TpsElement) AttrChild.getChild(node, "wifi-capabilities")));
					
		return elem;
	}

	public void setTimeDelta(Long timeDelta) {
		this.timeDelta = timeDelta;
	}

	/**
	 * Adds only non-null fields, in the same order that toXml uses.
	 */
	public TpsElement toTpsElement() {
		TpsElement node = new TpsElement("wifi-probe");

		if (frequency != null) {
			AttrInts.writeInt(node, "frequency", frequency);
		}
		if (macAddress != null) {
			AttrStrings.writeString(node, "mac-address", macAddress);
		}
		if (signalStrength != null) {
			AttrInts.writeInt(node, "signal-strength", signalStrength);
		}
		if (ssid != null) {
			AttrStrings.writeString(node, "ssid", ssid);
		}
		if (timeDelta != null) {
			AttrLongs.writeLong(node, "time-delta", timeDelta);
		}
		if (capabilities != null) {
			node.addChild(capabilities.toXml());
		}
		return node;
	}

	public Integer getFrequency() {
		return frequency;
	}

	public Integer getSignalStrength() {
		return signalStrength;
	}

	public String getSsid() {
		return ssid;
	}

	public Long getTimeDelta() {
		return timeDelta;
	}
	 
	public WifiCapabilities getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(WifiCapabilities capabilities) {
		this.capabilities = capabilities;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setFrequency(Integer frequency) {
		this.frequency = frequency;
	}

	public String toXml() {
	
		StringBuffer buf = new StringBuffer();

		//open
		buf.append("<wifi-probe attribute=\"false\">");

			//frequency
			if (frequency != null) {
				buf.append("<frequency attribute=\"true\" type=\"int32\">");
				buf.append(frequency.intValue());
				buf.append("</frequency>");
			}

			//mac-address
			String key = macAddress;
			// mac-address and ssid are always written, as empty elements when null, whereas the
			// numeric elements appear only when set. For example, a probe with only macAddress set
			// yields a wifi-probe that contains mac-address and an empty ssid.
			buf.append("<mac-address attribute=\"true\" type=\"string\">");
			if (key != null) {
				buf.append(key);
			} else {
				buf.append("");
			}
			buf.append("</mac-address>");

			//signal-strength
			if (signalStrength != null) {
				buf.append("<signal-strength attribute=\"true\" type=\"int32\">");
				buf.append(signalStrength.intValue());
				buf.append("</signal-strength>");
			}

			//ssid
			key = ssid;
			buf.append("<ssid attribute=\"true\" type=\"string\">");
			if (key != null) {
				// SSID text is escaped so that characters such as & or < still leave the string as
				// well-formed XML.
				buf.append(escapeXml(key));
			} else {
				buf.append("");
			}
			buf.append("</ssid>");

			//time-delta
			if (timeDelta != null) {
				buf.append("<time-delta attribute=\"true\" type=\"uint64\">");
				buf.append(timeDelta.longValue());
				buf.append("</time-delta>");
			}
		
			//capabilities
			WifiCapabilities wifiCapabilities = capabilities;
			if (wifiCapabilities != null) {
				buf.append(wifiCapabilities.toXml());
			}

		//close
		buf.append("</wifi-probe>");
		return buf.toString();
	
	}

	/**
	 * Replaces the five XML special characters with entities and copies every other character. For
	 * example, Cafe & "Bar" becomes Cafe &amp; &quot;Bar&quot;. A null s would throw
	 * NullPointerException; toXml avoids this by calling it only for a non-null key.
	 */
	private static String escapeXml(String s) {
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	public void setSignalStrength(Integer signalStrength) {
		this.signalStrength = signalStrength;
	}

}
