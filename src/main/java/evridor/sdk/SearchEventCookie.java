/*
 * Holds a provider id and an opaque state byte array for a search event, and converts them to and
 * from a TPS element and to an XML string. fromTpsElement and toTpsElement use the same
 * provider-id and state attribute names, so a cookie written by one is read back by the other.
 */
package evridor.sdk;

public class SearchEventCookie {
    private String providerId;
    private byte[] state;
    private static final int COOKIE_VERSION = 3;
    private static final int MAX_COOKIE_SIZE = 88;
	/**
	 * Creates an empty SearchEventCookie.
	 */
	public SearchEventCookie() {
	}
    public static SearchEventCookie fromTpsElement(com.jalnetec.tps.TpsNode hwnd) {
        // Returns null for a null node; state stays null when the node has no state attribute.
        if(hwnd == null) return null;
        SearchEventCookie dynaRange= new SearchEventCookie();
        dynaRange.setProviderId(com.jalnetec.tps.attrio.AttrStrings.getString(hwnd,"provider-id"));
        if(hwnd.hasAttr("state"))
            dynaRange.setState(hwnd.getAttr("state"));

        return dynaRange;
    }

    public void setState(byte[] state) {
        // The array is kept by reference, so later changes to it show in getState and in both
        // output forms.
        this.state = state;
    }

    public com.jalnetec.tps.TpsElement toTpsElement()  {
        	com.jalnetec.tps.TpsElement dynaRange= new com.jalnetec.tps.TpsElement("search-event-cookie");
            if(this.providerId != null)
                com.jalnetec.tps.attrio.AttrStrings.setString(dynaRange,"provider-id",this.providerId);
            // Null fields are left out rather than written as empty attributes.
            if(this.state != null)
                dynaRange.setAttr("state",this.state);

            return dynaRange;        
   }
    
    public String getProviderId(){
    	return providerId;
    }

	public String toXml() {
		StringBuffer xmlBuffer = new StringBuffer();
		//start of search-event-cookie
		xmlBuffer.append("<search-event-cookie attribute=\"false\">");
		//provider-id
		String providerId = getProviderId();
		xmlBuffer.append("<provider-id attribute=\"true\" type=\"string\">");
		// Unlike state, provider-id is always written, as an empty element when it is null.
		xmlBuffer.append(providerId == null ? "" : getProviderId());
		xmlBuffer.append("</provider-id>");
		if(state != null){
			// State is written as text produced by the session's encoder, looked up on the
			// NavContext singleton at call time.
			String base64Value = NavContext.getInstance().getSession().getEncoder().encode(state);
			//state
			xmlBuffer.append("<state attribute=\"true\" type=\"binary\">");
			xmlBuffer.append(base64Value);
			xmlBuffer.append("</state>");
		}
		//end of search-event-cookie
		xmlBuffer.append("</search-event-cookie>");
		return xmlBuffer.toString();
	}
	public void setProviderId(String providerId){
		this.providerId = providerId;
	}
    
	public byte[] getState(){
		return this.state;
	}	
	

}
