package evridor.sdk;

import com.jalnetec.nb.data.Place2;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

public class MessageParser
{

    /**
     * Builds an envelope from one message node; the banner wraps the given place and the message
     * text.
     */
    public static MessageEnvelope parse(TpsNode tpsnode, Place2 place2)
    {
        String message = AttrStrings.getString(tpsnode, "message");
        Banner banner = new Banner(place2, message);
        MessageEnvelope messageenvelope = new MessageEnvelope(banner);
        // The banner id is set only when a place-msg-banner child is present.
        if (AttrChild.has(tpsnode, "place-msg-banner"))
        {
            TpsNode tpsnode1 = AttrChild.getChild(tpsnode, "place-msg-banner");
            String id = AttrStrings.getString(tpsnode1, "id");
            banner.setBannerId(id);
        }
        String from = AttrStrings.getString(tpsnode, "from");
        String fromname = AttrStrings.getString(tpsnode, "from-name");
        SmsMessage smsmessage = new SmsMessage(from, fromname);
        messageenvelope.setTarget(smsmessage);
        String to = AttrStrings.getString(tpsnode, "to");
        SocialRecipient toRecipient = new SocialRecipient(to);
        messageenvelope.setSource(toRecipient);
        String signature = AttrStrings.getString(tpsnode, "signature");
        banner.setSignature(signature);
        long stime = TypedAttrReader.getLong(tpsnode, "stime");
        messageenvelope.setSendTime(stime);
        // The value is read as a long and narrowed to int, which keeps only the low 32 bits.
        int flags = (int)TypedAttrReader.getLong(tpsnode, "flags");
        messageenvelope.setReceiveTime(flags);
        return messageenvelope;
    }
}
