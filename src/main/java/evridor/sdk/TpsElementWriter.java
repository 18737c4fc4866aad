/*
 * Static helpers that turn search inputs into TpsElement children and move single fields to and
 * from data streams. The add helpers append to the element the caller passes, and most of them
 * return without change on null input, so callers can hand over optional fields without checking
 * them first. Structured values such as positions, filters and iteration commands are built by
 * other serializers and attached as children, while the stream helpers mostly forward to
 * RecordSerializer.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.nb.internal.data.PositionSerializer;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class TpsElementWriter {
   /**
    * For every child of node named childName, appends that child's attributeName attribute value
    * to values, in child order. The vector must be non-null.
    */
   public static void addNodes(TpsNode node, Vector values, String childName, String attributeName) {
      Enumeration children = node.findChild(childName);

      while(children.hasMoreElements()) {
         // A matching child without the attribute still adds whatever AttrStrings.getValue returns
         // for it, so values gains one entry per matching child.
         values.addElement(AttrStrings.getValue((TpsNode)children.nextElement(), attributeName));
      }

   }

   public static void addSearchFilter(TpsElement element, SearchFilter filter) {
      // There is no null check here; the filter goes to DataXmlCodec as given and the built
      // element is appended.
      element.addChild(DataXmlCodec.buildSearchFilter(filter));
   }

   public static void addCategory(TpsElement element, String category) {
      if (category != null) {
         element.addChild(createCategoryNode(category));
      }
   }

   public static void addAttribute(TpsElement element, String name, String value) {
      // A null value becomes an empty string, so the attribute is always written: name "n" with
      // value "x" sets n="x", and with null sets n="".
      if (value == null) {
         value = "";
      }

      AttrStrings.setValue(element, name, value);
   }

   /**
    * Adds one child element named childName for each non-null entry, with attribute attributeName
    * set to that entry. Null entries are skipped and a null vector adds nothing. Entries must be
    * Strings or the cast throws.
    */
   public static void addAttributeList(TpsElement element, String childName, String attributeName, Vector values) {
      if (values != null) {
         int count = values.size();

         for(int j = 0; j < count; j++) {
            String value = (String)values.elementAt(j);
            if (value != null) {
               TpsElement child = new TpsElement(childName);
               AttrStrings.setValue(child, attributeName, value);
               element.addChild(child);
            }
         }
      }

   }

   public static void addCriteria(TpsElement element, PositionInfo info) {
      if (info != null) {
         element.addChild(PositionSerializer.toElement(info));
      }
   }

   public static void addBoundingBox(TpsElement element, SearchFilterHolder.PointPair box) {
      if (box != null) {
         // The box child is attached before its points are added, and it holds exactly two point
         // children, first point then second.
         TpsElement child = new TpsElement("box");
         element.addChild(child);
         child.addChild(GeoPoint2.fromLocation(box.getFirst()));
         child.addChild(GeoPoint2.fromLocation(box.getSecond()));
      }
   }

   public static void addPoint(TpsElement element, SearchFilterHolder.OfferInfo offer) {
      if (offer != null) {
         element.addChild(DataCoupon.toElement(offer));
      }
   }

   public static void addPolyline(TpsElement element, SearchFilterHolder.PlaceInfo place) {
      if (place != null) {
         element.addChild(RetailerData.toElement(place));
      }
   }

   public static void addRotation(TpsElement element, SearchFilterHolder.PhoneContact phoneinfo) {
      if (phoneinfo != null) {
         element.addChild(LoyaltyCard.toTpsFromInfo(phoneinfo));
      }
   }

   public static void addOptions(TpsElement element, IterationRequest request) {
      if (request != null) {
         // Only the command built from the request is attached; the separate enforce-slice-size
         // flag comes from addSliceSizeFlag.
         element.addChild(IterCommandBuilder.buildCommand(request));
      }
   }

   public static void addCategories(TpsElement element, String[] categories) {
      if (categories != null) {
         for(int i = 0; i < categories.length; ++i) {
            // Each entry goes through addCategory, so null entries are skipped: ["a", null, "b"]
            // yields two category children in array order.
            addCategory(element, categories[i]);
         }
      }

   }

   public static void addKeyword(TpsElement element, String keyword) {
      if (keyword != null) {
         element.addChild(createKeywordNode(keyword));
      }
   }

   public static void addSliceSizeFlag(TpsElement element, IterationRequest request) {
      // The flag is an empty element whose presence alone carries the setting, and it is added
      // only for a non-null, enabled request.
      if (request != null && request.isEnabled()) {
         element.addChild(new TpsElement("enforce-slice-size"));
      }
   }
   public static void addKeywords(TpsElement element, String[] keywords) {
      if (keywords != null) {
         for(int i = 0; i < keywords.length; ++i) {
            // Null entries are skipped by addKeyword, as with categories.
            addKeyword(element, keywords[i]);
         }
      }
   }

   public static TpsElement createCategoryNode(String category) {
      TpsElement node = new TpsElement("coupon-product-category");
      // The category is stored in the category-text attribute, not as element text;
      // createKeywordNode follows the same pattern with keyword-text.
      AttrStrings.setValue(node, "category-text", category);
      return node;
   }

   public static TpsElement createKeywordNode(String keyword) {
      TpsElement node = new TpsElement("coupon-search-keyword");
      AttrStrings.setValue(node, "keyword-text", keyword);
      return node;
   }

   public static PagingState readIterResult(TpsNode node) {
      // Only the child named iter-result is handed to PagingState.parse; other children of node
      // are ignored.
      return PagingState.parse(AttrChild.getChild(node, "iter-result"));
   }

   public static String readString(DataInputStream in) throws IOException {
      return RecordSerializer.readString(in);
   }

   public static String readText(DataInputStream in) throws IOException {
      // Reads with the optional-string form, unlike readString; each reader must be paired with
      // the writer that produced the bytes.
      return RecordSerializer.readOptionalString(in);
   }

   public static Vector readVector(DataInputStream in) throws IOException {
      return RecordSerializer.readOptionalStringList(in);
   }

   public static ImageUrlSet readNull(DataInputStream in) throws IOException {
      return null;
   }

   public static Place2 readData(DataInputStream in) throws IOException {
      return RecordSerializer.readOptionalPlace(in);
   }

   public static void writeString(DataOutputStream out, String value) throws IOException {
      // Uses the nullable UTF writer, so a null value is passed on rather than rejected here.
      RecordSerializer.writeNullableUtf(out, value);
   }

   public static void writeText(DataOutputStream out, String value) throws IOException {
      RecordSerializer.writeOptionalString(out, value);
   }

   public static void writeVector(DataOutputStream out, Vector values) throws IOException {
      RecordSerializer.writeStringList(out, values);
   }

   public static void writeData(DataOutputStream out, Place2 place) throws IOException {
      RecordSerializer.writeOptionalPlace(out, place);
   }

   public static void writeNullable(DataOutputStream out, ImageUrlSet images) throws IOException {
   }
}
