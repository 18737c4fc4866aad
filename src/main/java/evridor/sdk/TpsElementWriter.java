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

/**
 * Static helpers that append child elements to a request element and read or write record fields
 * on a data stream. Each add method that checks its value adds nothing when that value is null.
 */
public class TpsElementWriter {
   /**
    * For every child of node named s1, appends that child's s2 attribute value to vector, in child
    * order. The vector must be non-null.
    */
   public static void addNodes(TpsNode node, Vector vector, String s1, String s2) {
      Enumeration enumeration = node.findChild(s1);

      while(enumeration.hasMoreElements()) {
         vector.addElement(AttrStrings.getValue((TpsNode)enumeration.nextElement(), s2));
      }

   }

   public static void addSearchFilter(TpsElement element, SearchFilter searchfilter) {
      element.addChild(DataXmlCodec.buildSearchFilter(searchfilter));
   }

   public static void addCategory(TpsElement element, String s) {
      if (s != null) {
         element.addChild(createCategoryNode(s));
      }
   }

   public static void addAttribute(TpsElement element, String s, String s1) {
      // A null value is stored as an empty string, so the attribute is always present on the
      // element.
      if (s1 == null) {
         s1 = "";
      }

      AttrStrings.setValue(element, s, s1);
   }

   /**
    * Adds one child element named s for each non-null entry, with attribute s1 set to that entry.
    * Null entries are skipped and a null vector adds nothing. Entries must be Strings or the cast
    * throws.
    */
   public static void addAttributeList(TpsElement element, String s, String s1, Vector vector) {
      if (vector != null) {
         int i = vector.size();

         for(int j = 0; j < i; j++) {
            String s2 = (String)vector.elementAt(j);
            if (s2 != null) {
               TpsElement child = new TpsElement(s);
               AttrStrings.setValue(child, s1, s2);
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

   public static void addBoundingBox(TpsElement element, SearchFilterHolder.PointPair pointpair) {
      if (pointpair != null) {
         // The box holds exactly two point children, first then second, and their order is kept.
         TpsElement child = new TpsElement("box");
         element.addChild(child);
         child.addChild(GeoPoint2.fromLocation(pointpair.getFirst()));
         child.addChild(GeoPoint2.fromLocation(pointpair.getSecond()));
      }
   }

   public static void addPoint(TpsElement element, SearchFilterHolder.OfferInfo offerinfo) {
      if (offerinfo != null) {
         element.addChild(DataCoupon.toElement(offerinfo));
      }
   }

   public static void addPolyline(TpsElement element, SearchFilterHolder.PlaceInfo placeinfo) {
      if (placeinfo != null) {
         element.addChild(RetailerData.toElement(placeinfo));
      }
   }

   public static void addRotation(TpsElement element, SearchFilterHolder.PhoneContact phoneinfo) {
      if (phoneinfo != null) {
         element.addChild(LoyaltyCard.toTpsFromInfo(phoneinfo));
      }
   }

   public static void addOptions(TpsElement element, IterationRequest request) {
      if (request != null) {
         element.addChild(IterCommandBuilder.buildCommand(request));
      }
   }

   /**
    * Null entries are skipped by addCategory, so a sparse array adds only its non-null categories.
    */
   public static void addCategories(TpsElement element, String[] as) {
      if (as != null) {
         for(int i = 0; i < as.length; ++i) {
            addCategory(element, as[i]);
         }
      }

   }

   public static void addKeyword(TpsElement element, String s) {
      if (s != null) {
         element.addChild(createKeywordNode(s));
      }
   }

   public static void addSliceSizeFlag(TpsElement element, IterationRequest request) {
      // This element has no attributes; its presence alone carries the flag. It is added only for
      // a non-null, enabled request.
      if (request != null && request.isEnabled()) {
         element.addChild(new TpsElement("enforce-slice-size"));
      }
   }
   public static void addKeywords(TpsElement element, String[] as) {
      if (as != null) {
         for(int i = 0; i < as.length; ++i) {
            addKeyword(element, as[i]);
         }
      }
   }

   public static TpsElement createCategoryNode(String s) {
      TpsElement node = new TpsElement("coupon-product-category");
      AttrStrings.setValue(node, "category-text", s);
      return node;
   }

   public static TpsElement createKeywordNode(String s) {
      TpsElement node = new TpsElement("coupon-search-keyword");
      AttrStrings.setValue(node, "keyword-text", s);
      return node;
   }

   /**
    * Reads the child named iter-result; parsing depends on PagingState when that child is absent.
    */
   public static PagingState readIterResult(TpsNode node) {
      return PagingState.parse(AttrChild.getChild(node, "iter-result"));
   }

   public static String readString(DataInputStream datainputstream) throws IOException {
      return RecordSerializer.readString(datainputstream);
   }

   public static String readText(DataInputStream datainputstream) throws IOException {
      return RecordSerializer.readOptionalString(datainputstream);
   }

   public static Vector readVector(DataInputStream datainputstream) throws IOException {
      return RecordSerializer.readOptionalStringList(datainputstream);
   }

   public static ImageUrlSet readNull(DataInputStream datainputstream) throws IOException {
      return null;
   }

   public static Place2 readData(DataInputStream datainputstream) throws IOException {
      return RecordSerializer.readOptionalPlace(datainputstream);
   }

   /**
    * Write helpers must be called in the same field order as the read helpers that later load the
    * record.
    */
   public static void writeString(DataOutputStream dataoutputstream, String s) throws IOException {
      RecordSerializer.writeNullableUtf(dataoutputstream, s);
   }

   public static void writeText(DataOutputStream dataoutputstream, String s) throws IOException {
      RecordSerializer.writeOptionalString(dataoutputstream, s);
   }

   public static void writeVector(DataOutputStream dataoutputstream, Vector vector) throws IOException {
      RecordSerializer.writeStringList(dataoutputstream, vector);
   }

   public static void writeData(DataOutputStream dataoutputstream, Place2 place2) throws IOException {
      RecordSerializer.writeOptionalPlace(dataoutputstream, place2);
   }

   public static void writeNullable(DataOutputStream dataoutputstream, ImageUrlSet imageurlset) throws IOException {
   }
}
