/*
 * Groups an optional GPS payload with a list of Wi-Fi probes. It converts them from a TpsNode and
 * back to a TpsElement or an XML string, writing the GPS part first and then the probes in list
 * order.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

import java.util.Enumeration;
import java.util.Vector;

public class WifiProbesEvent {
   private static final int CODE_X = 114;
   private static final int CODE_Y = 0;
   /**
    * Insertion order is kept and is the order used for every output.
    */
   private Vector probes = new Vector();
   private GpsPayload gps;


   /**
    * Returns null for a null node. The gps child, present or not, goes to GpsPayload.parse, and
    * each wifi-probe child is added in document order.
    */
   public static WifiProbesEvent parse(TpsNode node) {
      if(node == null) {
         return null;
      } else {
         WifiProbesEvent wifiprobesevent = new WifiProbesEvent();
         TpsNode gpsnode = AttrChild.getChild(node, "gps");
         GpsPayload gps = GpsPayload.parse(gpsnode);
         wifiprobesevent.setGps(gps);
         Enumeration probe = node.findChild("wifi-probe");

         while(probe.hasMoreElements()) {
            wifiprobesevent.addProbe(WifiProbe.fromTpsElement((TpsNode)probe.nextElement()));
         }

         return wifiprobesevent;
      }
   }

   public TpsElement toElement() {
      TpsElement root = new TpsElement("wifi-probes-event");
      if(this.gps != null) {
         root.addChild(this.gps.toElement());
      }

      for(int i = 0; i < this.probes.size(); ++i) {
         WifiProbe probe = (WifiProbe)this.probes.elementAt(i);
         root.addChild(probe.toTpsElement());
      }

      return root;
   }

   public GpsPayload getGps() {
      return this.gps;
   }

   /**
    * Returns the live Vector, so changes made by callers change this event.
    */
   public Vector getProbes() {
      return this.probes;
   }

   public void addProbe(WifiProbe probe) {
      this.probes.addElement(probe);
   }

   public void setGps(GpsPayload gps) {
      this.gps = gps;
   }

   public String toXmlString() {
      StringBuffer sb = new StringBuffer();
      sb.append("<wifi-probes-event attribute=\"false\">");
      // The gps element is written only when set, and always before the probes.
      if(this.gps != null) {
         sb.append(this.gps.toXml());
      }

      for(int i = 0; i < this.probes.size(); ++i) {
         WifiProbe fix = (WifiProbe)this.probes.elementAt(i);
         sb.append(fix.toXml());
      }

      sb.append("</wifi-probes-event>");
      return sb.toString();
   }
}
