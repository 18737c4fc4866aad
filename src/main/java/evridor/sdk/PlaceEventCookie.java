package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 * Carries a provider id and an opaque binary state, and moves them between a TpsNode, a TpsElement
 * and an XML string.
 */
public class PlaceEventCookie {
   private static final int CODE_X = 72;
   private static final int CODE_Y = 3;
   private byte[] state;
   private String providerId;


   /**
    * Returns null for a null node. The state is set only when the attribute exists, otherwise it
    * stays null.
    */
   public static PlaceEventCookie parse(TpsNode node) {
      if(node == null) {
         return null;
      } else {
         PlaceEventCookie cookie = new PlaceEventCookie();
         cookie.setProviderId(AttrStrings.readString(node, "provider-id"));
         if(node.hasAttr("state")) {
            cookie.setState(node.getAttr("state"));
         }

         return cookie;
      }
   }

   /**
    * Keeps the given array itself, so later changes to it show through getState and serialisation.
    */
   public void setState(byte[] state) {
      this.state = state;
   }

   /**
    * Writes an attribute only when its value is non-null, so a fresh cookie gives an empty
    * place-event-cookie element.
    */
   public TpsElement toElement() {
      TpsElement root = new TpsElement("place-event-cookie");
      String pId = this.providerId;
      if(pId != null) {
         AttrStrings.writeString(root, "provider-id", pId);
      }

      byte[] cookiestate = this.state;
      if(cookiestate != null) {
         root.setAttr("state", cookiestate);
      }

      return root;
   }

   public String getProviderId() {
      return this.providerId;
   }

   /**
    * A null provider id produces an empty provider-id element, while a null state omits the state
    * element entirely.
    */
   public String toXmlString() {
      StringBuffer sb = new StringBuffer();
      String providerId1 = this.providerId;
      sb.append("<place-event-cookie attribute=\"false\">");
      sb.append("<provider-id attribute=\"true\" type=\"string\">");
      if(providerId1 != null) {
         sb.append(escapeXml(this.providerId));
      } else {
         sb.append("");
      }

      sb.append("</provider-id>");
      if(this.state != null) {
         // The binary state is turned into text with the current session's encoder.
         String base64Str = NavContext.getInstance().getSession().getEncoder().encode(this.state);
         sb.append("<state attribute=\"true\" type=\"binary\">");
         sb.append(base64Str);
         sb.append("</state>");
      }

      sb.append("</place-event-cookie>");
      return sb.toString();
   }

   /**
    * Replaces only &, < and >, so "a<b" becomes "a&lt;b"; every other character is copied
    * unchanged.
    */
   private static String escapeXml(String s) {
      StringBuilder out = new StringBuilder(s.length());
      for(int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch(c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            default: out.append(c);
         }
      }
      return out.toString();
   }

   public void setProviderId(String pId) {
      this.providerId = pId;
   }

   public byte[] getState() {
      return this.state;
   }
}
