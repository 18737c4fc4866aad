package com.evridor.appsupport.sync;

import evridor.sdk.MessageEnvelope;

/**
 * Place message envelope.
 */
public class SyncPlaceMessageInfo {
    private MessageEnvelope placeMessageInfoData;

    /**
     * Constructor.
     * @param placeMessageData  Info of the message envelope.
     */
    public SyncPlaceMessageInfo(MessageEnvelope placeMessageData) {
        this.placeMessageInfoData = placeMessageData;
    }

    /**
     * Returns the place message.
     * @return PlaceMessage.
     */
    public PlaceMessage getPlaceMessage() {
        // The context is wrapped in a new PlaceMessage on each call, and a missing context gives
        // null.
        return ((placeMessageInfoData.getContext() == null) ? null : new PlaceMessage(
                                            placeMessageInfoData.getContext()));
    }

    /**
     * Returns the recipient.
     * @return recipient.
     */
    public String getRecipient() {
        // The recipient is read from the source and the sender number from the target. Either
        // comes back null when its part is missing, instead of throwing.
        return ((placeMessageInfoData.getSource() == null) ? null : placeMessageInfoData
                                                                        .getSource().getRecipient());
    }

    /**
     * Returns the Send time.
     * @return send time.
     */
    public long getSendTime() {
        // There is no guard here, so a null envelope fails on this call as it does on the others.
        return placeMessageInfoData.getSendTime();
    }

    /**
     * Returns the senderNumber.
     * @return senderNumber.
     */
    public String getSenderNumber() {
        return placeMessageInfoData.getTarget() == null ? null : placeMessageInfoData.getTarget()
                                                                                .getSenderNumber();
    }
}
