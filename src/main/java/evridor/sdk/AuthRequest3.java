/*
 * Builds the "auth" query for a license request and turns the server reply into an AuthResult.
 * populateQuery reads every value from the wrapped LicenseRequest3 and adds child elements to the
 * given node. The request type picks a bind, add-feature, remove-feature or opt-in element.
 * onRequestCompleted fills the response field and then forwards the reply to the delegate. The
 * other callbacks run the base handling first and then pass the same event to the delegate. When
 * DebugConfig.networkEnabled is set, both directions are also reported to AsrEventLogger.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.AttrWriter;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

public class AuthRequest3 extends AbstractRequest {
   private static final int ACTION_BIND = 0;
   private static final int ACTION_FEATURE = 1;
   /**
    * Source of every value written into the query; it is read again when logging.
    */
   private LicenseRequest3 request;
   /**
    * Receives each lifecycle callback after the base class has handled it.
    */
   private RequestStatusListener delegate;
   /**
    * Null until onRequestCompleted runs; it is replaced on every completed reply.
    */
   private AuthResult response;


   public AuthRequest3(LicenseRequest3 request, RequestStatusListener delegate) {
      this.request = request;
      this.delegate = delegate;
   }

   /**
    * Attaches at most one element to parent, through the TpsElement constructor: type 1 writes
    * bind-license with the license key, 3 writes add-feature and 4 writes remove-feature, both
    * with the feature name. Any other type adds nothing.
    */
   private void appendTypeElement(byte requestType, TpsElement parent) {
      if(requestType == 1) {
         TpsElement bindNode = new TpsElement("bind-license", parent);
         bindNode.putString("key", this.request.getLicenseKey());
      } else if(requestType == 3 || requestType == 4) {
         TpsElement featureNode;
         if(requestType == 3) {
            featureNode = new TpsElement("add-feature", parent);
         } else {
            featureNode = new TpsElement("remove-feature", parent);
         }

         featureNode.putString("name", this.request.getFeatureName());
      }

   }

   // Maps the request type to the code used in telemetry logs.
   private int toRequestType(int requestType) {
      int res;
      // Renumbers types for the log: 1 becomes 0, 3 becomes 1, 2 stays 2, 4 becomes 3, 5 becomes 4
      // and anything else becomes -1, so type 3 logs as 1.
      switch(requestType) {
      case 1:
         res = 0;
         break;
      case 2:
         res = 2;
         break;
      case 3:
         res = 1;
         break;
      case 4:
         res = 3;
         break;
      case 5:
         res = 4;
         break;
      default:
         res = -1;
      }

      return res;
   }

   /**
    * Joins the type of each PriceOption, each followed by one space, so types x and y give "x y ".
    * A null or empty vector gives "".
    */
   private String joinPriceTypes(Vector priceOptions) {
      StringBuffer sb = new StringBuffer("");
      if(priceOptions != null && priceOptions.size() > 0) {
         int count = priceOptions.size();

         for(int i = 0; i < count; ++i) {
            BundleCatalog.PriceOption po = (BundleCatalog.PriceOption)priceOptions.elementAt(i);
            sb.append(po.getType());
            sb.append(" ");
         }
      }

      return sb.toString();
   }

   /**
    * Writes language, plus transactionid and subscriberkey only when present, then the type
    * element, list-features, the message requests and the launch region. An
    * IllegalArgumentException thrown part way leaves the elements added before it on node.
    */
   @Override
   public void populateQuery(TpsElement node) {
      TpsElement licenseNode = null;
      byte requestType = this.request.getType();
      node.putString("language", this.request.getLanguage());
      if(!StringUtils2.stringEmpty(this.request.getTransactionID())) {
         node.putString("transactionid", this.request.getTransactionID());
      }

      if(this.request.getSubscriberkey() != null) {
         node.putString("subscriberkey", this.request.getSubscriberkey());
      }

      // Types 1, 3 and 4 go straight to appendTypeElement. Type 5 builds the opt-in element, and
      // type 2 adds no type element at all.
      if(requestType != 1 && requestType != 3 && requestType != 4) {
         if(requestType == 5) {
            licenseNode = new TpsElement("save-optin-response", node);
            licenseNode.putString("optin-type", this.request.getAuthType());
            TpsElement validationNode = new TpsElement("message-confirm", licenseNode);
            validationNode.putString("id", this.request.getConfirmId());
            validationNode.putString("confirm-action", this.request.getConfirmAction());
            byte optinSubType = this.request.getOptinSubType();
            // The opt-in subtype is appended to node itself, beside save-optin-response rather
            // than inside it, and only subtypes 1, 3 or 4 add anything.
            this.appendTypeElement(optinSubType, node);
         }
      } else {
         this.appendTypeElement(requestType, node);
      }

      // licenseNode is reused here for list-features, which is attached with addChild because it
      // is built without a parent.
      licenseNode = new TpsElement("list-features");
      if(this.request.isWantRegionInfo()) {
         licenseNode.addChild(new TpsElement("want-region-info"));
      }

      node.addChild(licenseNode);
      TpsElement messageNode;
      if(this.request.isWantLicenseMessage()) {
         // A negative timestamp is rejected; zero is accepted.
         if(this.request.getWantLicenseMessageTs() < 0) {
            throw new IllegalArgumentException("Invalid timestamp");
         }

         messageNode = new TpsElement("want-license-message", node);
         AttrWriter.writeInt(messageNode, "ts", this.request.getWantLicenseMessageTs());
      }

      if(this.request.isWantPurchaseMessage()) {
         if(this.request.getWantPurchaseMessageTs() < 0) {
            throw new IllegalArgumentException("Invalid timestamp");
         }

         messageNode = new TpsElement("want-purchase-message", node);
         AttrWriter.writeInt(messageNode, "ts", this.request.getWantPurchaseMessageTs());
         // Constructing with a parent attaches the element to it.
         if(this.request.getWantMarketingMessage()) {
            new TpsElement("want-marketing-message", messageNode);
         }

         if(this.request.isWantExtendedMarketingMessage()) {
            new TpsElement("want-extended-marketing-message", messageNode);
         }

         if(this.request.isWantProductDescription()) {
            new TpsElement("want-product-description", messageNode);
         }
      }

      // This flag also adds want-region-info under list-features above, so the marker appears in
      // both places.
      if(this.request.isWantRegionInfo()) {
         TpsElement regionInfoNode = new TpsElement("want-region-info");
         node.addChild(regionInfoNode);
      }

      if(this.request.hasLaunchRegionInfo()) {
         // The code must be exactly three characters; for example, a two-letter code throws here.
         if(this.request.getLaunchRegionInfo().length() != 3) {
            throw new IllegalArgumentException("Invalid Launch Region Code.");
         }

         TpsElement launchRegionNode = new TpsElement("launch-region-info", node);
         launchRegionNode.putString("country-info", this.request.getLaunchRegionInfo());
      }

      if(DebugConfig.networkEnabled) {
         // The purchase timestamp is logged when a purchase message is wanted, otherwise the
         // license timestamp, even if neither is wanted.
         int ts = this.request.isWantPurchaseMessage()?this.request.getWantPurchaseMessageTs():this.request.getWantLicenseMessageTs();
         String key = "";
         if(this.request.getType() == 1) {
            key = this.request.getLicenseKey();
         } else if(this.request.getType() == 2) {
            key = this.request.isWantPurchaseMessage()?"WantPurchase":"WantLicense";
         }

         // The key is the license key for type 1, "WantPurchase" or "WantLicense" for type 2, and
         // empty for every other type.
         AsrEventLogger.logAuthRequest(this.toRequestType(this.request.getType()), key, ts, this.request.getLanguage());
      }

   }

   @Override
   public void onRequestCancelled(LocationRequestCallback request) {
      // The base class handles each event before the delegate, and the same order holds in the
      // other forwarding callbacks.
      super.onRequestCancelled(request);
      this.delegate.onRequestCancelled(request);
   }

   @Override
   public void onRequestProgress(LocationRequestCallback request, int progress) {
      super.onRequestProgress(request, progress);
      this.delegate.onRequestProgress(request, progress);
   }

   @Override
   public void onRequestError(LocationRequestCallback request, NBException nbe) {
      super.onRequestError(request, nbe);
      this.delegate.onRequestError(request, nbe);
   }

   /**
    * Reads status-code and transactionid, then every message child as a notice and every feature
    * child as a ContentDescriptor, in the order they occur. It then takes the first
    * client-stored-message as the primary notice and subscribed-message as the secondary notice.
    */
   @Override
   public void onRequestCompleted(LocationRequestCallback request, TpsNode node) {
      int code = (int)TypedAttrReader.readLong(node, "status-code");
      this.response = new AuthResult(code);
      String transactionId = AttrStrings.readString(node, "transactionid");
      this.response.setTransactionid(transactionId);
      Enumeration iter = node.findChild("message");

      while(iter.hasMoreElements()) {
         TpsNode messageNode = (TpsNode)iter.nextElement();
         NoticeDialog notice = NoticeParser.parseNotice(messageNode);
         this.response.addMessage(notice);
      }

      Enumeration iter2 = node.findChild("feature");
      while(iter2.hasMoreElements()) {
         TpsNode featureNode = (TpsNode)iter2.nextElement();
         ContentDescriptor feature = new ContentDescriptor(AttrStrings.readString(featureNode, "name"), (int)TypedAttrReader.readLong(featureNode, "enddate"), AttrStrings.readString(featureNode, "type"), AttrChild.hasChild(featureNode, "external-app"));
         String region = AttrStrings.readString(featureNode, "region");
         // An empty region attribute leaves the feature without regions; otherwise it is split on
         // ':' with trimming, so "a : b" gives two regions.
         if(!region.equals("")) {
            feature.setRegions(StringUtils2.splitTrimmed(region, ':', true));
         }
         this.response.addFeature(feature);
      }

      iter2 = node.findChild("client-stored-message");
      // Only the first client-stored-message is used; any later ones are ignored.
      if(iter2.hasMoreElements()) {
         TpsNode storedNode = (TpsNode)iter2.nextElement();
         if(storedNode != null) {
            this.response.setPrimaryMessage(NoticeParser.parseNoticeWithProduct(storedNode));
         }
      }

      TpsNode subscribedNode = AttrChild.getChild(node, "subscribed-message");
      if(subscribedNode != null) {
         this.response.setSecondaryMessage(NoticeParser.parseNoticeWithProduct(subscribedNode));
      }

      if(DebugConfig.networkEnabled) {
         AbstractNotice secondaryNotice = this.response.getSecondaryMessage();
         if(secondaryNotice != null) {
            BundleCatalog catalog = secondaryNotice.getListener();
            if(catalog != null) {
               Vector secondaryBundles = catalog.getBundles();
               // For the secondary notice only the first bundle is logged, with kind 0 and the
               // type of its first price option.
               BundleCatalog.Bundle2 firstBundle = (BundleCatalog.Bundle2)secondaryBundles.elementAt(0);
               if(firstBundle != null) {
                  AsrEventLogger.logAuthReply2(0, (int)secondaryNotice.getTs(), catalog.getTokenIndex(), firstBundle.getName(), firstBundle.getRegionString(), firstBundle.getFeatureCodesString(), ((BundleCatalog.PriceOption)firstBundle.getPriceOptions().elementAt(0)).getType(), this.response.getStatusCode());
               }
            }
         }

         AbstractNotice primaryNotice = this.response.getPrimaryMessage();
         if(primaryNotice != null) {
            BundleCatalog primaryCatalog = primaryNotice.getListener();
            if(primaryCatalog != null) {
               Vector bundles = primaryCatalog.getBundles();
               int count = bundles.size();

               for(int i = 0; i < count; ++i) {
                  BundleCatalog.Bundle2 bundle = (BundleCatalog.Bundle2)bundles.elementAt(i);
                  // For the primary notice every bundle is logged, with kind 1 and all of its
                  // price types joined by joinPriceTypes.
                  AsrEventLogger.logAuthReply2(1, (int)primaryNotice.getTs(), primaryCatalog.getTokenIndex(), bundle.getName(), bundle.getRegionString(), bundle.getFeatureCodesString(), this.joinPriceTypes(bundle.getPriceOptions()), this.response.getStatusCode());
               }
            }
         }
      }

      // The delegate is notified last, so getAuthResponse already returns the parsed result when
      // the delegate runs.
      this.delegate.onRequestCompleted(request, node);
   }

   @Override
   public void onRequestTimedOut(LocationRequestCallback request) {
      super.onRequestTimedOut(request);
      this.delegate.onRequestTimedOut(request);
   }

   @Override
   protected String getType() {
      return "auth";
   }

   /**
    * Returns null if no reply has completed yet.
    */
   protected AuthResult getAuthResponse() {
      return this.response;
   }
}
