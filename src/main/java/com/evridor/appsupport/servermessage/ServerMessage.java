package com.evridor.appsupport.servermessage;

import com.evridor.appsupport.auth.PurchaseOption;
import com.evridor.common.data.FormattedTextBlock;

import evridor.sdk.AbstractNotice;

/**
 * This class represents a server side message. It holds data of various types
 * of server side message.
 */
public class ServerMessage {

    /**
     * Unknown message type.
     */
    public static final byte TYPE_UNKNOWN = 0;

    /**
     * EULA message type.
     */
    public static final byte TYPE_EULA = 1;

    /**
     * MOTD message type.
     */
    public static final byte TYPE_MOTD = 2;

    /**
     * OTA message type.
     */
    public static final byte TYPE_OTA = 3;

    /**
     * Billing message type.
     */
    public static final byte TYPE_BILLING = 4;

    /**
     * License message type.
     */
    public static final byte TYPE_LICENSE = 5;

    /**
     * Probe EULA type.
     */
    public static final byte TYPE_PROBES_EULA = 6;

    /**
     * Purchase type.
     */
    public static final byte TYPE_PURCHASE = 7;

    /**
     * Push notification type.
     */
    public static final byte TYPE_PUSH_NOTIFICATION = 8;

    /**
     * Warning type.
     */
    public static final byte TYPE_WARNING = 9;

    /**
     * Aota type.
     */
    public static final byte TYPE_AOTA = 10;

    /**
     * The user choose "Accept" to confirm.
     */
    public static final String CONFIRM_ACCEPT = "accept";

    /**
     * The user choose "Decline".
     */
    public static final String CONFIRM_DENY = "decline";

    /**
     * All getters read through this notice at call time. Nothing is copied at construction.
     */
    private AbstractNotice message;

    private PurchaseOption purchaseOption;

    public ServerMessage(Object unit) {
        // The cast is unchecked. A wrong type throws here, while null is accepted and fails on the
        // first getter.
        message = (AbstractNotice) unit;
    }

    public String getAcceptText() {
        return message.getAcceptText();
    }

    /**
     * @return the center text, or null if not available.
     */
    public String getCenterText() {
        return message.getCenterText();
    }

    public String getDeclineText() {
        return message.getDeclineText();
    }

    /**
     * @return a FormattedTextBlock, or null if the message doesn't have one.
     */
    public FormattedTextBlock getFormattedTextBlock() {
        // Returns null, not an empty block, when the notice has no icon. A new FormattedTextBlock
        // is built on every call.
        FormattedTextBlock result = null;
        if (message.getIcon() != null) {
            result = new FormattedTextBlock(message.getIcon());
        }
        return result;
    }

    public String getID() {
        return message.getID();
    }

    public String getLanguage() {
        return message.getLanguage();
    }

    public String getMapAccessToken() {
        return message.getMapAccessToken();
    }

    /**
     * Get the message information.
     *
     * @return the message info. Null if not available.
     */
    public ServerMessageInfo getMessageInfo() {
        // Null when the notice carries no action. Otherwise a new ServerMessageInfo is built on
        // every call.
        if (message.getAction() == null) {
            return null;
        }
        return new ServerMessageInfo(message.getAction());
    }

    public String getMessageType() {
        return message.getMessageType();
    }

    /**
     * Get the product description as formatted text.
     *
     * @return the product description, or null if not available.
     */
    public FormattedTextBlock getProductDescFormattedText() {
        // Built from the secondary icon, with the same null rule as getFormattedTextBlock.
        FormattedTextBlock result = null;
        if (message.getSecondaryIcon() != null) {
            result = new FormattedTextBlock(message.getSecondaryIcon());
        }
        return result;
    }

    public PurchaseOption getPurchaseOption() {
        // Created on first use and then cached, so later calls return the same PurchaseOption. It
        // is built from the notice's listener.
        if (purchaseOption == null) {
            this.purchaseOption = new PurchaseOption(message.getListener());
        }
        return this.purchaseOption;
    }

    public String getTitle() {
        return message.getTitle();
    }

    public long getTs() {
        return message.getTs();
    }

    /**
     * Get the server message type.
     *
     * @return the message type
     */
    public byte getType() {
        // The byte is passed through with no range check. Values outside TYPE_UNKNOWN to TYPE_AOTA
        // reach the caller unchanged.
        return message.getType();
    }

    public String getUrl() {
        return message.getUrl();
    }

    /**
     * Get the message confirmation state.
     *
     * @return true if confirmation is required, false otherwise
     */
    public boolean isConfirmationRequired() {
        return message.isConfirmationRequired();
    }

    public boolean isExitOnDecine() {
        return message.isExitOnDecine();
    }

}
