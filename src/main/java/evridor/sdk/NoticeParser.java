/*
 * Builds `NoticeDialog` objects from tps nodes in two shapes. `parseNotice` reads a full notice:
 * text labels, flags set by the presence of child elements, a URL and optional nag timing.
 * `parseNoticeWithProduct` reads a product notice: a timestamp, optional labels, product
 * description text, purchase options and an optional map access token.
 */
package evridor.sdk;

import com.jalnetec.nb.internal.data.EventCodec;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class NoticeParser {
    public static NoticeDialog parseNotice(TpsNode tpsNode) {
        NoticeDialog noticeDialog = new NoticeDialog();
        noticeDialog.setId(AttrStrings.getString(tpsNode, "id"));
        noticeDialog.setTitle(AttrStrings.getString(tpsNode, "title"));
        noticeDialog.setType(AttrStrings.getString(tpsNode, "type"));
        noticeDialog.setLanguage(AttrStrings.getString(tpsNode, "language"));
        // The attribute names do not line up with the setters: the message comes from
        // "accept-text" and the accept label from "center-text".
        noticeDialog.setMessage(AttrStrings.getString(tpsNode, "accept-text"));
        noticeDialog.setAcceptLabel(AttrStrings.getString(tpsNode, "center-text"));
        noticeDialog.setDeclineLabel(AttrStrings.getString(tpsNode, "decline-text"));
        // These two flags are true only when the child element exists; its contents are not read.
        noticeDialog.setShowAgain(AttrChild.hasChild(tpsNode, "confirm"));
        noticeDialog.setMandatory(AttrChild.hasChild(tpsNode, "exit-on-decline"));
        noticeDialog.setAcceptContent(EventCodec.parseFormattedText(AttrChild.getChild(tpsNode, "formatted-text")));
        // A missing url child yields an empty string rather than null.
        noticeDialog.setUrl(parseValue(AttrChild.getChild(tpsNode, "url")));
        noticeDialog.setCallback(parseNagSettings(AttrChild.getChild(tpsNode, "message-nag")));
        return noticeDialog;
    }

    public static NoticeDialog parseNoticeWithProduct(TpsNode tpsNode) {
        NoticeDialog noticeDialog = new NoticeDialog();
        noticeDialog.setType(AttrStrings.getString(tpsNode, "type"));
        noticeDialog.setLanguage(AttrStrings.getString(tpsNode, "language"));
        noticeDialog.setTs(TypedAttrReader.getLong(tpsNode, "ts"));
        String acceptText = AttrStrings.getString(tpsNode, "accept-text");
        // An empty accept or decline text leaves that dialog field as it was instead of
        // overwriting it with an empty string.
        if (!acceptText.equals("")) {
            noticeDialog.setMessage(acceptText);
        }
        String declineText = AttrStrings.getString(tpsNode, "decline-text");
        if (!declineText.equals("")) {
            noticeDialog.setDeclineLabel(declineText);
        }
        noticeDialog.setAcceptContent(EventCodec.parseFormattedText(AttrChild.getChild(tpsNode, "formatted-text")));
        TpsNode productDescription = AttrChild.getChild(tpsNode, "product-description");
        // The decline content comes from the formatted text inside product-description and stays
        // unset when that child is absent.
        if (productDescription != null) {
            noticeDialog.setDeclineContent(EventCodec.parseFormattedText(AttrChild.getChild(productDescription, "formatted-text")));
        }
        noticeDialog.setListener(BundleCatalog.parse(AttrChild.getChild(tpsNode, "purchase-option")));
        TpsNode accessToken = AttrChild.getChild(tpsNode, "maptile-access-token");
        // The token is null when there is no access-token child.
        noticeDialog.setMapAccessToken(accessToken != null ? AttrStrings.getString(accessToken, "token") : null);
        return noticeDialog;
    }

    /**
     * Returns null without a message-nag child. Otherwise both dates go through
     * `GpsTime.toGpsMillisUtc`, and the long counts are narrowed to int by casting.
     */
    private static NoticeAction parseNagSettings(TpsNode tpsNode) {
        if (tpsNode == null) {
            return null;
        }
        ExpiryPolicy expiryPolicy = new ExpiryPolicy();
        expiryPolicy.setExpiryTime(GpsTime.toGpsMillisUtc(TypedAttrReader.getLong(tpsNode, "active-date")));
        expiryPolicy.setExpiryUnit(AttrStrings.getString(tpsNode, "freq-units"));
        expiryPolicy.setUseLimit((int) TypedAttrReader.getLong(tpsNode, "freq-count"));
        expiryPolicy.setSecondaryUnit(AttrStrings.getString(tpsNode, "expire-units"));
        expiryPolicy.setTimeLimit((int) TypedAttrReader.getLong(tpsNode, "expire-count"));
        expiryPolicy.setExpiryWindow(GpsTime.toGpsMillisUtc(TypedAttrReader.getLong(tpsNode, "expire-date")));
        return expiryPolicy;
    }

    private static String parseValue(TpsNode tpsNode) {
        return tpsNode != null ? AttrStrings.getString(tpsNode, "value") : "";
    }
}
