/*
 * Holds one GPS probes event: an optional navigation session id, a GPS position, a GPS payload, an
 * ordered list of offsets and a packing version. It converts between that state and Tps elements,
 * and can also produce a hand-built XML string. parse fills a new instance through the setters and
 * addOffset, and toElement and toXmlString read the same fields back out. toElement skips any
 * field left null. toXmlString also skips null fields, except packing-version, which it always
 * writes.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.ElementAttrIO;
import com.jalnetec.tps.attrio.StringAttrIO;
import com.jalnetec.tps.attrio.UInt32AttrIO;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GPS probes event, convertible to and from its XML form
 *
 */
public class GpsProbesEvent {
  private Long navSessionId;
  private GpsPosition gpsDetail;
  private GpsPayload gpsStatus;
  /**
   * Offsets keep insertion order. That order matches the gps-offset children on parse and is the
   * order in which they are written back out.
   */
  private Vector offsets = new Vector(); // of GpsOffset
  private String packingVersion;
  private static final int MIN_PROBE_COUNT = 3;
  private static final int MAX_PROBE_COUNT = 46;

  /**
   * Factory function.  Constructs an instance via the xml representation.
   * @param gpsProbesEvent The xml representation to parse
   * @return A new instance, or null if gpsProbesEvent is null.
   */
  public static GpsProbesEvent parse(TpsNode gpsProbesEvent) {
    if (gpsProbesEvent == null) {
      return null;
    }
    GpsProbesEvent newInstance = new GpsProbesEvent();
    // The position and the payload are both read from the same gps child. The position call casts
    // that child to TpsElement.
    newInstance.setGpsDetail(GpsPosition.fromXml((TpsElement) ElementAttrIO.get(gpsProbesEvent, "gps")));
    newInstance.setGpsStatus(GpsPayload.parse(ElementAttrIO.get(gpsProbesEvent, "gps")));
    Enumeration offsets = gpsProbesEvent.findChild("gps-offset");
    while (offsets.hasMoreElements()) {
    	newInstance.addOffset(GpsOffset.fromElement((TpsNode)offsets.nextElement()));
    }
    // The session id is set only when the attribute exists. Otherwise it stays null, and both
    // output methods then leave it out.
    if (gpsProbesEvent.hasAttr("nav-session-id")) {
    	newInstance.setNavSessionId(new Long(UInt32AttrIO.get(gpsProbesEvent, "nav-session-id")));
    }
    newInstance.setPackingVersion(StringAttrIO.get(gpsProbesEvent, "packing-version"));
    return newInstance;
  }

  /**
   * Children are added as position, payload, then each offset in order. The two attributes follow,
   * each only when non-null.
   */
  public TpsElement toElement() {
    TpsElement result = new TpsElement("gps-probes-event");
    if (gpsDetail != null) {
      result.addChild(gpsDetail.toXml());
    }
    if (gpsStatus != null) {
      result.addChild(gpsStatus.toElement());
    }
    for (int i=0; i<offsets.size(); i++) {
      result.addChild(((GpsOffset)offsets.elementAt(i)).toElement());
    }
    if (navSessionId != null) {
      UInt32AttrIO.put(result, "nav-session-id", navSessionId);
    }
    if (packingVersion != null) {
      StringAttrIO.put(result, "packing-version", packingVersion);
    }
    return result;
  }

  public Long getNavSessionId() {
    return navSessionId;
  }

  public GpsPayload getGpsStatus() {
    return gpsStatus;
  }

  public GpsPosition getGpsDetail() {
    return gpsDetail;
  }

  /**
   * Returns the live vector, not a copy, so changes made through it change what this event
   * outputs.
   */
  public Vector getOffsets() {
    return offsets;
  }

  public void setGpsDetail(GpsPosition gpsDetail) {
    this.gpsDetail = gpsDetail;
  }

  public void addOffset(GpsOffset gpsOffset) {
    offsets.addElement(gpsOffset);
  }

  public void setGpsStatus(GpsPayload gpsStatus) {
    this.gpsStatus = gpsStatus;
  }

  public void setPackingVersion(String packingVersion) {
    this.packingVersion = packingVersion;
  }

  public void setNavSessionId(Long navSessionId) {
    this.navSessionId = navSessionId;
  }
  
  /**
   * 
   * @return the <code>packingVersion</code>
   */
  public String getPackingVersion() {
    return packingVersion;
  }
  
  /**
   * @return a hand made simple xml string representation of GpsProbesEvent
   */
	public String toXmlString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<gps-probes-event attribute=\"false\">");
		if (navSessionId != null) {
			sb.append("<nav-session-id attribute=\"true\" type=\"uint32\">");
			sb.append(navSessionId.longValue());
			sb.append("</nav-session-id>");
		}
		// A null packing version is written as an empty element rather than left out, unlike in
		// toElement.
		sb.append("<packing-version attribute=\"true\" type=\"string\">");		
		sb.append(packingVersion != null ? packingVersion : "");
		sb.append("</packing-version>");
		if (gpsDetail != null) {
			sb.append(gpsDetail.toXmlString());
		}
		if (gpsStatus != null) {
			sb.append(gpsStatus.toXml());
		}
		for (int i = 0; i < offsets.size(); i++) {
			sb.append(((GpsOffset) offsets.elementAt(i)).toXml());
		}
		sb.append("</gps-probes-event>");
		return sb.toString();
	}

}
