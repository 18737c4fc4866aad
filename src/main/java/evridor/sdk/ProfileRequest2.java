package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ProfileRequest2 represents a request of the profile component. It writes the
 * get and set values of the user settings into the query and parses the
 * values, target user and error message of the reply.
 */
public class ProfileRequest2 extends AbstractRequest {

    /**
     * Source of every value written by populateQuery. It must be non-null before the query is
     * built.
     */
    private UserSettings                           request;

    private ServiceError2                          response;

    private RequestStatusListener listener;

    /**
     * Creates a new profile request by user settings.
     *
     * @param settings
     *            user settings
     * @param listener
     *            request status listener
     */
    public ProfileRequest2(UserSettings settings, RequestStatusListener listener) {
        this.request = settings;
        this.listener = listener;
    }

    /**
     * A null node leaves the list unchanged. Pairs are appended in document order.
     */
    private void parsePairs(TpsNode node, Vector pairs) {
        if (node != null) {
            Enumeration elements = node.findChild("pair");
            while (elements.hasMoreElements()) {
                TpsNode pairNode = (TpsNode) elements.nextElement();
                Pair pair = DataXmlCodec.parsePair(pairNode);
                pairs.addElement(pair);
            }
        }
    }

    /**
     * Every element must be a Pair, or the cast throws. They are written in vector order.
     */
    private void writePairs(Vector pairs, TpsElement parent) {
        int count = pairs.size();
        for (int i = 0; i < count; i++) {
            parent.addChild(DataXmlCodec
                            .buildFilterElement((Pair) pairs.elementAt(i)));
        }
    }

    /**
     * Populates query XML.
     */
    @Override
    public void populateQuery(TpsElement parent) {
        // Empty or null get and set lists produce no element. Likewise "default" appears only when
        // flagged, and "target-user" only for a non-empty user.
        TypedAttrReader.writeAttr(parent, "version", request.getVersion());
        if (request.getGetValues() != null && request.getGetValues().size() > 0) {
            TpsElement getCountryNode = new TpsElement("get-value", parent);
            writePairs(request.getGetValues(), getCountryNode);
        }

        if (request.getSetValues() != null && request.getSetValues().size() > 0) {
            TpsElement getCountryNode = new TpsElement("set-value", parent);
            writePairs(request.getSetValues(), getCountryNode);
        }

        if (request.isDefaultValue()) {
            parent.addChild(new TpsElement("default"));
        }
        if (request.getUser() != null && !request.getUser().equals("")) {
            TpsElement targetUser = new TpsElement("target-user", parent);
            targetUser.setAttrString("user-str", request.getUser());
        }
    }

    /**
     * Overwrites this method to handle request cancellation call back.
     */
    @Override
    public void onRequestCancelled(LocationRequestCallback sourceRequest) {
        super.onRequestCancelled(sourceRequest);
        listener.onRequestCancelled(sourceRequest);
    }

    /**
     * Overwrites this method to handle request in-progress call back.
     */
    @Override
    public void onRequestProgress(LocationRequestCallback sourceRequest,
                                  int percentage) {
        super.onRequestProgress(sourceRequest, percentage);
        listener.onRequestProgress(sourceRequest, percentage);
    }

    /**
     * Overwrites this method to handle request error call back.
     */
    @Override
    public void onRequestError(LocationRequestCallback sourceRequest,
                               NBException nbe) {
        super.onRequestError(sourceRequest, nbe);
        listener.onRequestError(sourceRequest, nbe);
    }

    /**
     * Overwrites this method to handle request success call back.
     */
    @Override
    public void onRequestCompleted(LocationRequestCallback sourceRequest,
                                   TpsNode rootNode) {
        // A new response replaces any earlier one. Unlike the other callbacks, this one does not
        // call super.
        response = new ServiceError2();
        parsePairs(AttrChild.getChild(rootNode, "set-value"), this.response
                        .getSetValues());
        parsePairs(AttrChild.getChild(rootNode, "get-value"), this.response
                        .getGetValues());
        if (AttrChild.getChild(rootNode, "default") != null) {
            this.response.setDefaultValue(true);
        }

        TpsNode targetUserNode = AttrChild.getChild(rootNode, "target-user");

        if (targetUserNode != null) {
            this.response.setUser(AttrStrings.getString(targetUserNode, "user-str"));
        }

        // Code and description are filled only when the reply has an error-msg element.
        TpsNode errorMsg = AttrChild.getChild(rootNode, "error-msg");
        if (errorMsg != null) {
            this.response.setErrorCode(AttrStrings.getString(errorMsg, "code"));
            this.response.setErrorMsg(AttrStrings.getString(errorMsg, "description"));
        }

        // The listener runs after the response is complete, so getResponse2 already holds it
        // there.
        listener.onRequestCompleted(sourceRequest, rootNode);
    }

    /**
     * Overwrites this method to handle request time-out call back.
     */
    @Override
    public void onRequestTimedOut(LocationRequestCallback sourceRequest) {
        super.onRequestTimedOut(sourceRequest);
        listener.onRequestTimedOut(sourceRequest);
    }

    @Override
    protected String getType() {
        return "profile";
    }

    /**
     * Gets the response of profile request.
     *
     * @return The response of profile request.
     */
    protected ServiceError2 getResponse2() {
        // Null until a request has completed.
        return response;
    }
}
