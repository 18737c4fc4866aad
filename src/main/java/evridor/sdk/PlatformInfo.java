/*
 * Carries the manufacturer, model and version strings of a platform and converts them in three
 * ways. fromElement reads them as string attributes of a TpsNode. toElement writes them into a new
 * "platform-info" element. toXml renders them as XML text. The two forms treat missing values
 * differently: toElement leaves out null fields, while toXml always writes all three child
 * elements and leaves null ones empty. Text in toXml is escaped through escapeXml.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class PlatformInfo
{
   private String manufacturer;
   private String model;
   private String version;
   private static final int VERSION_TAG = 74;
   private static final int SUBVERSION_TAG = 7;

   /**
    * Returns null for a null node. Otherwise each field gets whatever AttrStrings.getString
    * returns for that attribute, including for attributes the node lacks.
    */
   public static PlatformInfo fromElement(TpsNode node)
   {
      if (node == null)
         return null;

      PlatformInfo pi = new PlatformInfo();

      pi.setManufacturer(AttrStrings.getString(node, "manufacturer"));
      pi.setModel(AttrStrings.getString(node, "model"));
      pi.setVersion(AttrStrings.getString(node, "version"));

      return pi;
   }

   public TpsElement toElement()
   {
      TpsElement node = new TpsElement("platform-info");

      // Null fields are left out of the element rather than written as empty attributes.
      if (manufacturer != null)
         AttrStrings.addString(node, "manufacturer", manufacturer);
      if (model != null)
         AttrStrings.addString(node, "model", model);
      if (version != null)
         AttrStrings.addString(node, "version", version);

      return node;
   }

   public void setVersion(String version)
   {
      this.version = version;
   }

   public void setManufacturer(String manufacturer)
   {
      this.manufacturer = manufacturer;
   }

   public void setModel(String model)
   {
      this.model = model;
   }

   public String getManufacturer()
   {
      return manufacturer;
   }

   public String getModel()
   {
      return model;
   }

   public String getVersion()
   {
      return version;
   }

   public String toXml()
   {
      StringBuffer buf = new StringBuffer();
      // The root is marked attribute="false" and each child attribute="true" type="string".
      // Example: manufacturer "A&B", model null and version "2" produce <platform-info
      // attribute="false"><manufacturer attribute="true"
      // type="string">A&amp;B</manufacturer><model attribute="true" type="string"></model><version
      // attribute="true" type="string">2</version></platform-info>.
      buf.append("<").append("platform-info").append(" ").append("attribute=\"false\"").append(">");
      String data = manufacturer;
      buf.append("<").append("manufacturer").append(" ").append("attribute=\"true\"").append(" ")
            .append("type=\"string\"").append(">");
      // A null field still produces its start and end tags, with nothing between them.
      if (data != null)
      {
         buf.append(escapeXml(manufacturer));
      }
      else
      {
         buf.append("");
      }
      buf.append("</").append("manufacturer").append(">");
      data = model;
      buf.append("<").append("model").append(" ").append("attribute=\"true\"").append(" ").append("type=\"string\"")
            .append(">");
      if (data != null)
      {
         buf.append(escapeXml(model));
      }
      else
      {
         buf.append("");
      }
      buf.append("</").append("model").append(">");
      data = version;
      buf.append("<").append("version").append(" ").append("attribute=\"true\"").append(" ").append("type=\"string\"")
            .append(">");
      if (data != null)
      {
         buf.append(escapeXml(version));
      }
      else
      {
         buf.append("");
      }
      buf.append("</").append("version").append(">");
      buf.append("</").append("platform-info").append(">");
      return buf.toString();
   }

   // Escapes characters that would otherwise break the generated XML
   private static String escapeXml(String text)
   {
      // The ampersand must be replaced first. Otherwise the "&" introduced by the later
      // replacements would be escaped again, turning "<" into "&amp;lt;".
      return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }
}
