package evridor.sdk;

/**
 * <p> LicenseRequest3 is used to bind or unbind an application to a license.
 * </p>
 */
public class LicenseRequest3 {
      
    
    /**
     * Request type codes; they are declared out of numeric order.
     */
    public static final byte BIND_LICENSE       = 1;
    public static final byte ADD_FEATURES       = 3;
    public static final byte REMOVE_FEATURES    = 4;
    public static final byte LIST_FEATURES      = 2;
    public static final byte OPTIN_RESPONSE    = 5;
    public static final byte WANT_LICENSE_MESSAGE = 6;
    
    /**
     * Set only by the constructors; no setter changes the type later.
     */
    private byte type;
    private String transactionId;
    private String subscriberKey;
    private String featureName;
    private boolean wantLicenseMessage;
    /**
     * -1 is the default timestamp for both the license and the purchase message.
     */
    private int wantLicenseMessageTs = -1;
    private boolean wantPurchaseMessage;
    private int wantPurchaseMessageTs = -1;
    private boolean wantMarketingMessage = false;  
    private boolean wantExtendedMarketingMessage = false;
    private boolean wantProductDescription = false;
    private boolean wantRegionInfo = false;
    private String launchRegionInfo = null;
    private String authType;
    private String confirmAction;
    private String confirmId;
    private byte optinSubType;
    private String licenseKey;
    /**
     * Default language until setLanguage replaces it; null is accepted there.
     */
    private String language = "en-US";

    
    /**
     * Constructor of LicenseRequest3 that is used to create BIND_LICENSE, LIST_FEATURES or WANT_LICENSE_MESSAGE request.
     * 
     * @param type type of the license request, must be either BIND_LICENSE, LIST_FEATURES or WANT_LICENSE_MESSAGE.
     * 
     */
    public LicenseRequest3(byte type) {
        // No check is made on type here. This is the only constructor that can build an
        // OPTIN_RESPONSE request, which setOptinParameter requires.
        this.type = type;
    }
    
    /**
     * Constructor of LicenseRequest3 that is used to create ADD_FEATURES or REMOVE_FEATURES request.
     * 
     * @param type type of the license request, must be either ADD_FEATURES or REMOVE_FEATURES.
     * @param featureName name of the feature which will be added to or removed from a license.
     */
    public LicenseRequest3(byte type, String featureName) {
        // Rejects any other type, and a null or empty feature name, before any field is set.
        if ((type != ADD_FEATURES) && (type != REMOVE_FEATURES)) {
            throw new IllegalArgumentException("Invalid type, must be either add/remove feature type");
        }
        
        if (featureName == null || featureName.equals("")) {
            throw new IllegalArgumentException("Invalid feature name");
        }
        
        this.type = type;
        this.featureName = featureName;
        
    }
    
    /**
     * Constructor of LicenseRequest3 that is used to create BIND_LICENSE request
     * 
     * @param licenseKey the key of a license
     */
    public LicenseRequest3(String licenseKey) {
        // Null and empty keys are rejected; the type is always BIND_LICENSE.
        if ( licenseKey == null || licenseKey.equals("") ) {
            throw new IllegalArgumentException("Invalid license key");
        }
        
        this.type = BIND_LICENSE;
        this.licenseKey = licenseKey;

    }


    /**
     * get the authorization type used for the license request
     * @return authorization type
     */
    public String getAuthType() {
        return authType;
    }

    /**
     * get the confirm action 
     * @return confirm action
     */
    public String getConfirmAction() {
        return confirmAction;
    }

    /**
     * get the confirm id
     * @return the confirm id
     */
    public String getConfirmId() {
        return confirmId;
    }
    
    /**
     * get the feature name used in the ADD_FEATURES or REMOVE_FEATURES request
     * @return the feature name, null is returned if no feature name specified in the request.
     */
    public String getFeatureName() {
        return featureName;
    }

    /** get the language used in the license request
     * @return the language of the request
     */
    public String getLanguage() {
        return language;
    }
    
    /**
     * Get the launch region information.
     * @return the launch region information.
     */
    public String getLaunchRegionInfo() {
        return launchRegionInfo;
    }
    
    /** 
     * get the license key used in the license request
     * @return the license key, null is returned if no license key specified in the request.
     */
    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * get the optin sub type used in the OPTIN_RESPONSE request
     * @return optin sub type
     */
    public byte getOptinSubType() {
        return optinSubType;
    }

    /**
     * get the subscriber key
     * 
     * @return the subscriber key
     */
    public String getSubscriberkey() {
        return subscriberKey;
    }

    /**
     * get the transaction ID
     * 
     * @return the transaction ID
     */
    public String getTransactionID() {
        return transactionId;
    }


    public byte getType() {
        return type;
    }

    /**
     * get the want license message timestamp
     * @return want license message timestamp
     */
    public int getWantLicenseMessageTs() {
        return wantLicenseMessageTs;
    }

    /**
     * Determine if wants marketing message
     * 
     * @return true if wants marketing message
     */
    public boolean getWantMarketingMessage() {
        return wantMarketingMessage;
    }
    
    /**
     * get the want purchase message timestamp
     * @return want purchase message timestamp
     */
    public int getWantPurchaseMessageTs() {
        return wantPurchaseMessageTs;
    }
    
    /**
     * Determine if the launch region information is available?
     * @return true if the launch region information is available
     */
    public boolean hasLaunchRegionInfo() {
        // Null and the empty string both count as no region info.
        if (launchRegionInfo == null || launchRegionInfo.length() == 0) {
            return false;
        }
                
        return true;
    }
    
    /**
     * Determine if wants extended marketing message
     * 
     * @return true if wants extended marketing message
     */
    public boolean isWantExtendedMarketingMessage() {
        return wantExtendedMarketingMessage;
    }
    
    /**
     * Determine if the <i>want license message</i> option is set.
     * @return true if the <i>want license message</i> option is set
     */
    public boolean isWantLicenseMessage() {
        return wantLicenseMessage;
    }
    
    /**
     * Determine if wants product description message
     * @return true if the product description message is wanted
     */
    public boolean isWantProductDescription() {
        return wantProductDescription;
    }
    
    /**
     * Determine if the <i>want purchase message</i> option is set.
     * @return true if the <i>want purchase message</i> option is set.
     */
    public boolean isWantPurchaseMessage() {
        return wantPurchaseMessage;
    }
    
    /**
     * Determine if the region information is wanted
     * @return true if the region information is wanted
     */
    public boolean isWantRegionInfo() {
        return wantRegionInfo;
    }
    
    /**
     * set the confirm action 
     * @param confirmAction the confirm action which will be used in the license request
     */
    public void setConfirmAction(String confirmAction) {
        this.confirmAction = confirmAction;
    }
    
    /**
     * set the confirm id
     * @param confirmId the confirm id which will be used in the license request
     */
    public void setConfirmId(String confirmId) {
        this.confirmId = confirmId;
    }

    /**
     * set the feature name
     * @param featureName the feature name used in the license request.
     */
    public void setFeatureName(String featureName) {
        // Unlike the constructor, this accepts null or empty.
        this.featureName = featureName;
    }
    
    /**
     * set the language
     * @param lang the language used in the license request.
     */
    public void setLanguage(String lang) {
        this.language = lang;
    }
    
    
    /**
     * Set the launch region information.
     * @param launchRegionInfo the launch region information.
     */
    public void setLaunchRegionInfo(String launchRegionInfo) {
        this.launchRegionInfo = launchRegionInfo;
    }

    /** 
     * set the license key to the request
     * @param licenseKey the license key which will be used in the request.
     */
    public void setLicenseKey(String licenseKey) {
        // Unlike the String constructor, this accepts null or empty and does not change the type.
        this.licenseKey = licenseKey;
    }

    /**
     * Set the optin parameter to the request
     * @param authType the authorization type which will be used in the request.
     * @param confirmAction the confirm action which will be used in the request.
     * @param confirmId the confirm id which will be used in the request.
     * @param subType the optin sub type, from 1 to 4.
     * @param licenseKey the license key.
     * @param featureName name of the feature 
     */
    public void setOptinParameter(String authType, String confirmAction,
            String confirmId, byte subType, String licenseKey, String featureName) {
        // All checks run before any field is assigned, so a rejected call leaves the request
        // unchanged. Only the first three strings and subType are checked.
        if (type != OPTIN_RESPONSE) {
            throw new IllegalArgumentException("Type must be OPTIN_RESPONSE");
        }
        
        if (authType == null ||
                confirmAction == null ||
                confirmId == null ||
                authType.equals("") ||
                confirmAction.equals("") ||
                confirmId.equals("") ||
                subType < 1  || 
                subType >= 5) {
            throw new IllegalArgumentException("Invalid parameter(s)");
        }
        
        this.authType = authType;
        this.confirmAction = confirmAction;
        this.confirmId = confirmId;
        this.optinSubType = subType;
        // licenseKey and featureName overwrite earlier values even when null.
        this.licenseKey = licenseKey;
        this.featureName = featureName;
    }

    /**
     * set the optin sub type to be used in the license request.
     * @param subType the optin sub type.
     */
    public void setOptinSubType(byte subType) {
        // No range check here, unlike setOptinParameter.
        optinSubType = subType;
    }
    
    /**
     * set the subscriber key
     * 
     * @param subscriberKey
     *            the subscriber key to set
     */
    public void setSubscriberkey(String subscriberKey) {
        this.subscriberKey = subscriberKey;
    }

    /**
     * set the transaction ID. The default value is null
     * 
     * @param transactionId
     *            the transaction ID to set
     */
    public void setTransactionID(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Set the option to want extended marketing message
     * 
     * @param wantExtendedMarketingMessage
     */
    public void setWantExtendedMarketingMessage(boolean wantExtendedMarketingMessage) {
        this.wantExtendedMarketingMessage = wantExtendedMarketingMessage;
    }

    /**
     * Set the want license message option.
     * @param wantLicenseMessage set to true if want to get the license message, false otherwise.
     * @param ts the time stamp of a license message. The default value is -1.
     */
    public void setWantLicenseMessage(boolean wantLicenseMessage, int ts) {
        // ts is stored as given, even when the flag is false.
        this.wantLicenseMessage = wantLicenseMessage;
        this.wantLicenseMessageTs = ts;
    }
    
    /**
     * Set the "want marketing message" option.
     * @param wantMarketingMessage the wantMarketingMessage to set
     */
    public void setWantMarketingMessage(boolean wantMarketingMessage) {
        this.wantMarketingMessage = wantMarketingMessage;
    }


    /**
     * Set the option to want product description message
     * @param wantProductDescription set to true if want to get the product description, false otherwise.
     */
    public void setWantProductDescription(boolean wantProductDescription) {
        this.wantProductDescription = wantProductDescription;
    }

    /**
     * Set the want purchase message option which will be used in the get license request.
     * @param wantPurchaseMessage set to true if want to get the purchase message of a license, false otherwise
     */
    public void setWantPurchaseMessage(boolean wantPurchaseMessage) {
        // Stores a timestamp of 0, not the field's initial -1.
        setWantPurchaseMessage(wantPurchaseMessage, 0);
    }

    /**
     * Set the want purchase message option which will be used in the get license request.
     * @param wantPurchaseMessage set to true if want to get the purchase message of a license, false otherwise
     * @param ts the time stamp of a purchase message. The default value is -1.
     */
    public void setWantPurchaseMessage(boolean wantPurchaseMessage, int ts) {
        this.wantPurchaseMessage = wantPurchaseMessage;
        this.wantPurchaseMessageTs = ts;
    }
    
    /**
     * Set the option to want region information.
     * @param wantRegionInfo set to true if want to get the region information.
     */
    public void setWantRegionInfo(boolean wantRegionInfo) {
        this.wantRegionInfo = wantRegionInfo;
    }
    
}
