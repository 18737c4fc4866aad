package com.evridor.appsupport.auth;

import evridor.sdk.LicenseRequest3;

/**
 * AuthParameters is used to set fields for Authorization request. LTKAppSupport implement four Request Type:
 * <ul>
 * <li>BIND_LICENSE(0x01): Send license key and it's corresponding feature name to server for authorize the feature.
 * Client: No license key, features extracted in NBS would NOT be sent to server to be authorized. Server: Authorize
 * features associate to the given license key. Send good news back to the client
 * <li>LIST_FEATURES(0x02): Get the currently supported feature on server <li>ADD_FEATURES(0x03): Operate the currently
 * supported feature on server <li>REMOVE_FEATURES(0x04): Operate the currently supported feature on server
 * </ul>
 *
 */
public class AuthParameters {

    /**
     * Constant indicates to bind license. Use for setting purpose.
     */
    public static final byte BIND_LICENSE = 0x01;

    /**
     * Constant indicates to list all available features. Use for setting purpose.
     */
    public static final byte LIST_FEATURES = 0x02;

    /**
     * Constant indicate add features. Use for setting purpose.
     */
    public static final byte ADD_FEATURES = 0x03;

    /**
     * Constant indicates Remove features. Use for setting purpose.
     */
    public static final byte REMOVE_FEATURES = 0x04;

    /**
     * Constant indicate to retrieve opt-in parameter. Use for setting purpose.
     */
    public static final byte OPTIN_RESPONSE = 0x05;

    /**
     * Constant indicate to want license message. Use for setting purpose.
     */
    public static final byte WANT_LICENSE_MESSAGE = 6;

    /**
     * All state lives in this native request, and every getter and setter delegates to it. This
     * class keeps no values of its own.
     */
    private LicenseRequest3 params;

    /**
     * initializes the authorization parameter based given type.
     *
     * @param type
     *        - type of authorization request
     */

    public AuthParameters(byte type) {
        // type is passed through unchecked, so any byte is accepted, not only BIND_LICENSE (0x01)
        // through WANT_LICENSE_MESSAGE (6).
        params = new LicenseRequest3(type);
    }

    /**
     * Gets authorization type.
     *
     * @return the authorization type
     */
    public String getAuthType() {
        // This returns a String read from the native request. getType instead returns the byte
        // request type.
        return params.getAuthType();
    }

    /**
     * Gets expected Confirm Message Action.
     *
     * @return the Confirm Message Key
     */
    public String getConfirmAction() {
        return params.getConfirmAction();
    }

    /**
     * Gets expected Confirm Message Id.
     *
     * @return the Confirm Message Key
     */
    public String getConfirmId() {
        return params.getConfirmId();
    }

    /**
     * Gets feature name.
     *
     * @return the feature name
     */
    public String getFeatureName() {
        return params.getFeatureName();
    }

    /**
     * Gets language code.
     *
     * @return the language
     */
    public String getLanguage() {
        return params.getLanguage();
    }

    /**
     * Gets application launch region information.
     *
     * @return Gets application launch region information.
     */
    public String getLaunchRegionInfo() {
        return params.getLaunchRegionInfo();
    }

    /**
     * Gets the license key.
     *
     * @return the licese key
     */
    public String getLicenseKey() {
        return params.getLicenseKey();
    }

    /**
     * Gets opt-in sub type.
     *
     * @return opt-in sub type
     */
    public byte getOptinSubType() {
        return params.getOptinSubType();
    }

    /**
     * Gets subscriber key.
     *
     * @return the licese subscriber key
     */
    public String getSubscriberkey() {
        return params.getSubscriberkey();
    }

    /**
     * Gets transaction ID.
     *
     * @return the transaction ID
     */
    public String getTransactionID() {
        return params.getTransactionID();
    }

    /**
     * Gets authorize request type.
     *
     * @return the Authorization request type
     */
    public byte getType() {
        // This is the byte given to the constructor's native request, for comparing with the
        // constants above.
        return params.getType();
    }

    /**
     * Gets current want license message timestamp.
     *
     * @return the mask specifies which bit is on for requesting current want license message timestamp
     */
    public int getWantLicenseMessageTs() {
        return params.getWantLicenseMessageTs();
    }

    /**
     * Gets if marketing message is requested.
     *
     * @return the status if it is requested
     */
    public boolean getWantMarketingMessage() {
        return params.getWantMarketingMessage();
    }

    /**
     * Gets current want purchase message timestamp.
     *
     * @return the mask specifies which bit is on for requesting current want purchase message timestamp
     */
    public int getWantPurchaseMessageTs() {
        return params.getWantPurchaseMessageTs();
    }

    /**
     * Check if application launch region information exist.
     *
     * @return status of correcting launch region exist
     */
    public boolean hasLaunchRegionInfo() {
        return params.hasLaunchRegionInfo();
    }

    /**
     * String the internal LicenseRequest3 parameters.
     *
     * @return LicenseRequest3 parameters.
     */
    LicenseRequest3 getParams() {
        // Package-private, so only code in this package, such as AuthRequest, can reach the native
        // request. It returns the live object, so setter calls made before startRequest are still
        // sent.
        return params;
    }

    /**
     * Checks if authorization request want extended marketing message.
     *
     * @return boolean true if want extended marketing message.
     */
    public boolean isWantExtendedMarketingMessage() {
        return params.isWantExtendedMarketingMessage();
    }

    /**
     * Checks if authorization request want license message.
     *
     * @return boolean true if want license message.
     */
    public boolean isWantLicenseMessage() {
        return params.isWantLicenseMessage();
    }

    /**
     * Checks if authorization request want product description.
     *
     * @return the Authorization request type
     */
    public boolean isWantProductDescription() {
        return params.isWantProductDescription();
    }

    /**
     * Checks if authorization request want purchase message.
     *
     * @return boolean value, true if want purchase message
     */
    public boolean isWantPurchaseMessage() {
        return params.isWantPurchaseMessage();
    }

    /**
     * Checks if authorization request want region information.
     *
     * @return boolean value, true if want region informatio.
     */
    public boolean isWantRegionInfo() {
        return params.isWantRegionInfo();
    }

    /**
     * Sets expected Confirm Message Action.
     *
     * @param action
     *        - confirm message action
     */
    public void setConfirmAction(String action) {
        // Used together with setConfirmId to name the confirm message action and key expected in
        // the response.
        params.setConfirmAction(action);
    }

    /**
     * Sets expected Confirm Message Key.
     *
     * @param id
     *        - confirm message id
     */
    public void setConfirmId(String id) {
        params.setConfirmId(id);
    }

    /**
     * Sets the feature name.
     *
     * @param featureName
     *        - the feature name to set
     */
    public void setFeatureName(String featureName) {
        params.setFeatureName(featureName);
    }

    /**
     * Sets language code.
     *
     * @param lang
     *        - the language to set
     */
    public void setLanguage(String lang) {
        // If this is left null or empty, AuthRequest writes a "language-country" value from the
        // context into this object.
        params.setLanguage(lang);
    }

    /**
     * Sets application launch region information.
     *
     * @param laununchRegionInfo
     *        - the launch region information
     */
    public void setLaunchRegionInfo(String laununchRegionInfo) {
        // Pair with hasLaunchRegionInfo, which lets a reader test for region info before calling
        // getLaunchRegionInfo.
        params.setLaunchRegionInfo(laununchRegionInfo);
    }

    /**
     * Sets the license key.
     *
     * @param licenseKey
     *        - the license key to set
     */
    public void setLicenseKey(String licenseKey) {
        // The key is only stored here; it is sent when AuthRequest.startRequest hands these
        // parameters to the session.
        params.setLicenseKey(licenseKey);
    }

    /**
     * set opt-in parameters.
     *
     * @param customerID
     *        customerID
     * @param licenseID
     *        license ID
     * @param billingID
     *        billing ID
     * @param optinSubType
     *        optinSubType the subtype of opt-in request
     * @param productID
     *        product ID
     * @param secID
     *        SEC ID
     */
    public void setOptinParameter(String customerID, String licenseID, String billingID, byte optinSubType,
            String productID, String secID) {

        // All six opt-in values are set in one native call. setOptinSubType changes only the
        // subtype.
        params.setOptinParameter(customerID, licenseID, billingID, optinSubType, productID, secID);
    }

    /**
     * Sets opt-in sub type
     *
     * @param optinSubType
     *        subtype of opt-in request
     */
    public void setOptinSubType(byte optinSubType) {
        // This changes the subtype alone and leaves the other opt-in values set by
        // setOptinParameter as they are.
        params.setOptinSubType(optinSubType);
    }

    /**
     * Sets the subscriber key.
     *
     * @param subscriberKey
     *        - the subscriber key to set
     */
    public void setSubscriberkey(String subscriberKey) {
        params.setSubscriberkey(subscriberKey);
    }

    /**
     * Sets Transaction ID.
     *
     * @param transactionID
     *        - the transactionID to set
     */
    public void setTransactionID(String transactionID) {
        params.setTransactionID(transactionID);
    }

    /**
     * Sets want extended marketing message parameter.
     *
     * @param wantExtendedMarketingMessage
     *        - the wantExtendedMarketingMessage to set
     */
    public void setWantExtendedMarketingMessage(boolean wantExtendedMarketingMessage) {
        // This is separate from setWantMarketingMessage; each sets its own native flag.
        params.setWantExtendedMarketingMessage(wantExtendedMarketingMessage);
    }

    /**
     * Sets want license message parameter.
     *
     * @param wantLicenseMessage
     *        - the mask that specify the message types that this application wants
     * @param wantLicenseMessageTs
     *        - the mask specifies which bit is on for requesting want license message timestamp
     */
    public void setWantLicenseMessage(boolean wantLicenseMessage, int wantLicenseMessageTs) {
        // The flag and the timestamp mask are set together; there is no setter for the mask alone.
        params.setWantLicenseMessage(wantLicenseMessage, wantLicenseMessageTs);
    }

    /**
     * Sets want marketing message parameter.
     *
     * @param wantMarketingMessage
     *        - the mask that specify the message types that this application wants
     */
    public void setWantMarketingMessage(boolean wantMarketingMessage) {
        // Only a flag is set here; there is no timestamp mask for marketing messages.
        params.setWantMarketingMessage(wantMarketingMessage);
    }

    /**
     * Sets want product description parameter.
     *
     * @param wantProductDescription
     *        - the mask that specify the product description type that this application wants
     */
    public void setWantProductDescription(boolean wantProductDescription) {
        params.setWantProductDescription(wantProductDescription);
    }

    /**
     * Sets want purchase message parameter.
     *
     * @param wantPurchaseMessage
     *        - the mask that specify the message types that this application wants
     */
    public void setWantPurchaseMessage(boolean wantPurchaseMessage) {
        // This one-argument overload sets only the flag. Use the two-argument overload to pass a
        // timestamp mask as well.
        params.setWantPurchaseMessage(wantPurchaseMessage);
    }

    /**
     * Sets want want purchase message timestamp parameter.
     *
     * @param wantPurchaseMessage
     *        - the mask that specify the message types that this application wants
     * @param wantPurchaseMessageTs
     *        - the mask specifies which bit is on for requesting want purchase message timestamp
     */
    public void setWantPurchaseMessage(boolean wantPurchaseMessage, int wantPurchaseMessageTs) {
        // The flag and the mask go to the native request in one call.
        params.setWantPurchaseMessage(wantPurchaseMessage, wantPurchaseMessageTs);
    }

    /**
     * Sets want region information parameter.
     *
     * @param wantRegionInfo
     *        - mask that specifies the region information need.
     */
    public void setWantRegionInfo(boolean wantRegionInfo) {
        // Region info is requested here; any launch region sent with the request is set separately
        // through setLaunchRegionInfo.
        params.setWantRegionInfo(wantRegionInfo);
    }

}
