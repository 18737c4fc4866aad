/*
 * Turns a message node and a place into a MessageEnvelope by reading named attributes from the
 * node. The message text and the place form a banner that the envelope wraps, and the optional
 * place-msg-banner child supplies the banner id. The from and from-name attributes build the
 * target, and the to attribute builds the source. The signature, stime and flags attributes fill
 * in the remaining fields.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Place2;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class MessageParser
{

    public static MessageEnvelope parse(TpsNode node, Place2 place)
    {
        String message = AttrStrings.getString(node, "message");
        Banner banner = new Banner(place, message);
        MessageEnvelope envelope = new MessageEnvelope(banner);
        // The id is read only when this child exists; otherwise setBannerId is never called and
        // the banner keeps the id its constructor gave it.
        if (AttrChild.has(node, "place-msg-banner"))
        {
            TpsNode bannerNode = AttrChild.getChild(node, "place-msg-banner");
            String id = AttrStrings.getString(bannerNode, "id");
            banner.setBannerId(id);
        }
        String from = AttrStrings.getString(node, "from");
        String fromName = AttrStrings.getString(node, "from-name");
        SmsMessage smsMessage = new SmsMessage(from, fromName);
        envelope.setTarget(smsMessage);
        String to = AttrStrings.getString(node, "to");
        SocialRecipient toRecipient = new SocialRecipient(to);
        envelope.setSource(toRecipient);
        String signature = AttrStrings.getString(node, "signature");
        banner.setSignature(signature);
        long stime = TypedAttrReader.getLong(node, "stime");
        envelope.setSendTime(stime);
        int flags = (int)TypedAttrReader.getLong(node, "flags");
        envelope.setReceiveTime(flags);
        return envelope;
    }
}
