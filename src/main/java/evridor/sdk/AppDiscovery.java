/*
 * Converts an app-present flag to and from an "app-discovery" element. fromElement sets the flag
 * from eubukhzmbo.i(node, "app-present"). toElement and toXmlString both write an "app-present"
 * child only when the flag is true.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.wqumyihhna;
import com.jalnetec.tps.attrio.eubukhzmbo;

public class AppDiscovery {
	private static final int DEFAULT_FLAGS = 8;
	private static final int NO_FLAGS = 0;
	private boolean present;

	public AppDiscovery() {
	}
	
    public static AppDiscovery fromElement(TpsNode node) {
        // A null node gives null rather than an object with present false, so callers must check
        // for null.
        if (node == null) {
            return null;
        }

        AppDiscovery app = new AppDiscovery();
        app.setPresent(eubukhzmbo.i(node, "app-present"));
        
        return app;
    }
    
    public wqumyihhna toElement() {
        wqumyihhna elem = new wqumyihhna("app-discovery");
        if (this.present) {
            // The new child is not stored here; only elem is returned.
            new wqumyihhna("app-present", elem);
        }

        return elem;
    }
    
    /**
     * @return the present
     */
    public boolean isPresent() {
        return present;
    }
    
    /**
     * @param present the present to set
     */
    public void setPresent(boolean present) {
        this.present = present;
    }

    public String toXmlString(){
		StringBuffer xmlString= new StringBuffer();
    	xmlString.append("<app-discovery attribute=\"false\">");

    	// A missing child stands for false, matching toElement.
    	if(present){
    		xmlString.append("<app-present attribute=\"false\">");  
    		xmlString.append("</app-present>");  
    	}
    	xmlString.append("</app-discovery>");
		
    	return xmlString.toString();
    }
}
