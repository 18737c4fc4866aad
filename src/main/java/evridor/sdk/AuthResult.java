/*
 * Holds the outcome of an authentication request. It keeps a status code set at construction, an
 * optional transaction id, a list of ContentDescriptor features, a list of AbstractNotice
 * messages, and two more notices stored apart as primary and secondary. Features and messages can
 * be added one at a time, or handed in whole through the three-argument constructor.
 */
package evridor.sdk;

import java.util.Vector;

public class AuthResult {
    public static final int AUTHSTATUS_SUCCESS_WITHOUT_LICENSE = 0;
    public static final int AUTHSTATUS_OPTIN_REQUIRED = 5;
    public static final int AUTHSTATUS_DATABASE_UNAVAILABLE = 20;
    public static final int AUTHSTATUS_SUCCESS_WITH_LICENSE = 10;
    public static final int AUTHSTATUS_FAILED = 1;
    private String transactionId;
    private int statusCode;
    /**
     * Starts empty with the one-argument constructor. The three-argument constructor replaces both
     * vectors with the caller's own objects, so a null argument leaves them null and a later
     * addFeature or addMessage would then fail.
     */
    private Vector features = new Vector();
    private Vector messages = new Vector();
    private AbstractNotice primaryMessage;
    private AbstractNotice secondaryMessage;
 
    public AuthResult(int StatusCode){
        statusCode = StatusCode;
    }
    
    public void addFeature(ContentDescriptor feature){
        features.addElement(feature);
    }
    
    public void addMessage(AbstractNotice message){
        messages.addElement(message);
    }
    
    public void setTransactionid(String aTransactionId){
        transactionId = aTransactionId;
    }
    
    public void setPrimaryMessage(AbstractNotice aPrimaryMessage){
        primaryMessage = aPrimaryMessage;
    }
    
    /**
     * An out-of-range index, negative ones included, gives null instead of throwing, so
     * getFeature(0) on an empty list returns null.
     */
    public ContentDescriptor getFeature(int index){
        if(index > -1 && index < features.size()){
            return (ContentDescriptor)(features.elementAt(index));
        }else{
            return null;
        }
    }
    
    public void setSecondaryMessage(AbstractNotice aSecondaryMessage){
        secondaryMessage = aSecondaryMessage;
    }
    
    public AuthResult(int StatusCode, Vector Features, Vector Messages){
        statusCode = StatusCode;
        features = Features;
        messages = Messages;
    }

    /**
     * Returns the stored Vector itself, so elements added through it show up in later getFeature
     * calls.
     */
    public Vector getFeatures(){
        return features;
    }

    public Vector getMessages(){
        return messages;
    }    
    
    public int getStatusCode(){
        return statusCode;
    }
    
    public String getTransactionid() {
        return transactionId;
    }

    public AbstractNotice getPrimaryMessage() {
        return primaryMessage;
    }

    public AbstractNotice getSecondaryMessage() {
        return secondaryMessage;
    }
    
}
