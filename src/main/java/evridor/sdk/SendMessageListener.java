/*
 * Builds a send-message request from a ResultBatch and turns the server's reply into per-recipient
 * results. populateQuery writes the sender attributes, one msg-recipient element per batch item,
 * and a msg-content element whose shape depends on the runtime type of the batch summary.
 * Lifecycle callbacks first run the AbstractRequest behaviour, then forward to the ShareListener
 * together with the owning ShareRequest. On completion, each send-msg-result child becomes a
 * ServiceError, and all of them are passed in one Vector to request.onResults.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.PlaceXmlMapper;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;
import java.util.Vector;

class SendMessageListener extends AbstractRequest {

    /**
     * Supplies the sender, the recipients, the summary and the completeness flag, and is searched
     * again to match reply recipients.
     */
    ResultBatch messageData;

    ShareListener callback;

    ShareRequest request;

    /**
     * Takes the messages to send, the <code>ShareListener</code> to notify and the request that receives the results.
     *
     * @param messageData the message and its recipients
     * @param callback the listener notified of the outcome
     * @param req the request that receives the results
     */
    SendMessageListener(ResultBatch messageData, ShareListener callback, ShareRequest req) {
        this.messageData = messageData;
        this.callback = callback;
        request = req;
    }

    @Override
    protected String getType() {
        return "send-message";
    }
    /**
     * Shared by all three content builders; it adds a message-text child only when the message
     * text is non-null.
     */
    private void addErrorMessage(TpsElement node, MessageBase msg) {
        if (msg.getMessage() != null) {
            TpsElement errMsgNode = new TpsElement("message-text", node);
            AttrStrings.setAttribute(errMsgNode, "text", msg.getMessage());
        }
    }

    private void addTextMessageContent(TpsElement node, ToolkitException msg) {
        TpsElement shareNode = new TpsElement("text-msg-content", node);
        addErrorMessage(shareNode, msg);
    }

    /**
     * Route info is serialised through PlaceXmlMapper only when present, and any message-text
     * child is added after it.
     */
    private void addShareContent(TpsElement node, RouteResult2 msg) {
        TpsElement shareNode = new TpsElement("share-content",
                node);
        if (msg.getRouteInfo() != null) {
            shareNode.addChild(PlaceXmlMapper.toElement(msg.getRouteInfo()));
        }
        addErrorMessage(shareNode, msg);
    }

    private void addPlaceContent(TpsElement node, Banner msg) {
        TpsElement shareNode = new TpsElement("place-msg-content", node);
        AttrStrings.setAttribute(shareNode, "signature", msg.getSignature());
        shareNode.addChild(PlaceXmlMapper.toElement(msg.getData()));
        if (msg.getBannerID() != null) {
            TpsElement bannerNode = new TpsElement("place-msg-banner", shareNode);
            AttrStrings.setAttribute(bannerNode, "id", msg.getBannerID());
        }

        // place-msg-want-id is an empty marker element, added only when the batch reports
        // isComplete().
        if (messageData.isComplete()) {
            new TpsElement("place-msg-want-id", shareNode);
        }
        addErrorMessage(shareNode, msg);
    }

    /**
     * Compares case-insensitively and returns the first batch item that matches, or null when none
     * does; a null recipient matches nothing because equalsIgnoreCase(null) is false.
     */
    private SocialRecipient findRecipient(String recipient) {
        for (int i = 0, l = messageData.getItemCount(); i < l; i++) {
            if (messageData.getItem(i).getRecipient().equalsIgnoreCase(recipient)) {
                return messageData.getItem(i);
            }
        }
        return null;
    }

    @Override
    public void populateQuery(TpsElement node) {

        SmsMessage source = messageData.getSource();
        AttrStrings.setAttribute(node, "from", source.getSenderNumber());
        AttrStrings.setAttribute(node, "from-name", source.getSenderAddress());
        // from-code is written only for a non-null body; from and from-name are always written.
        if (source.getBody() != null) {
            AttrStrings.setAttribute(node, "from-code", source.getBody());
        }

        for (int i = 0, l = messageData.getItemCount(); i < l; i++) {
            TpsElement recipientNode = new TpsElement("msg-recipient", node);
            SocialRecipient recipient = messageData.getItem(i);
            AttrStrings.setAttribute(recipientNode, "to", recipient.getRecipient());
            // A pair element carrying the name under the key access-token is added only for a
            // non-null, non-empty name; otherwise the recipient node has just its to attribute.
            if (recipient.getName() != null && !"".equals(recipient.getName())) {
                TpsElement pairNode = new TpsElement("pair", recipientNode);
                AttrStrings.setAttribute(pairNode, "key",
                        "access-token");
                AttrStrings.setAttribute(pairNode, "value", recipient.getName());
            }
        }

        // msg-content is always created; the type checks run in order, and a summary that is null
        // or none of the three types leaves the element empty.
        TpsElement msgBodyNode = new TpsElement("msg-content", node);
        MessageBase msg = messageData.getSummary();
        if (msg instanceof ToolkitException) {
            addTextMessageContent(msgBodyNode, (ToolkitException) msg);
        } else if (msg instanceof Banner) {
            addPlaceContent(msgBodyNode, (Banner) msg);
        } else if (msg instanceof RouteResult2) {
            addShareContent(msgBodyNode, (RouteResult2) msg);
        }
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback req) {
        super.onRequestCancelled(req);
        // The superclass handling runs before the listener is told; the ShareRequest, not the
        // low-level request, is what the listener receives.
        callback.onRequestCancelled(request);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback req, int percentage) {

        super.onRequestProgress(req, percentage);
        callback.onRequestProgress(percentage, request);
    }

    @Override
    public void onRequestError(LocationRequestCallback req, NBException exp) {
        // The error and timeout paths also call resetInProgress after notifying the listener; the
        // cancel and progress paths do not.
        super.onRequestError(req, exp);
        callback.onRequestError(exp, request);
        request.resetInProgress();
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback req, TpsNode node) {
        Vector result = new Vector();
        TpsNode deliveredEventNode;
        Enumeration eve = node
                .findChild("send-msg-result");
        // If findChild returns null, the loop is skipped and an empty Vector is still delivered to
        // onResults.
        if (eve != null) {
            while (eve.hasMoreElements()) {
                deliveredEventNode = (TpsNode) eve.nextElement();
                String msgId = null;
                String recipient = AttrStrings.getAttribute(
                        deliveredEventNode, "to");
                // errorType and errorDesc stay null unless an error-msg child exists; msgId
                // likewise stays null without a message-id child.
                String errorType = null;
                String errorDesc = null;
                if (AttrChild.hasChild(deliveredEventNode,
                        "error-msg")) {
                    TpsNode errorMsgNode = AttrChild.getChild(
                            deliveredEventNode,
                            "error-msg");
                    errorType = AttrStrings.getAttribute(errorMsgNode,
                            "code");
                    errorDesc = AttrStrings.getAttribute(errorMsgNode,
                            "description");
                }

                if (AttrChild.hasChild(deliveredEventNode, "message-id"))
                    msgId = AttrStrings.getAttribute(AttrChild.getChild(
                            deliveredEventNode,
                            "message-id"),
                            "id");

                // A reply recipient that is not in the batch still yields a result, wrapped in a
                // new SocialRecipient built from the reply's to value.
                SocialRecipient recipt = findRecipient(recipient);
                if (recipt == null) {
                    recipt = new SocialRecipient(recipient);
                }
                // Every result carries the same batch summary; two send-msg-result entries, for
                // example, produce two ServiceErrors that share one summary object.
                result.addElement(new ServiceError(msgId, recipt, messageData
                        .getSummary(), errorType, errorDesc));
            }
        }
        // Results go to the ShareRequest rather than the ShareListener, and this path does not
        // call resetInProgress.
        request.onResults(result);
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback req) {
        super.onRequestTimedOut(req);
        callback.onRequestTimedOut(request);
        request.resetInProgress();
    }
}
