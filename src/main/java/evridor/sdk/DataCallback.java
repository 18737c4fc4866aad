package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.InputStream;

/**
 * Every method gets the type code and the StoreItem, so one implementation can serve several item
 * types and tell the calls apart.
 */
public interface DataCallback {
    /**
     * 
     * @param type int
     * @param item StoreItem
     * @param stream InputStream
     * @return boolean
     */
    boolean handleStream(int type, StoreItem item, InputStream stream);
    /**
     * 
     * @param type int
     * @param item StoreItem
     * @param ok boolean
     */
    void notifyDone(int type, StoreItem item, boolean ok);
    /**
     * 
     * @param type int
     * @param item StoreItem
     * @param e NBException
     */
    void notifyError(int type, StoreItem item, NBException e);
    /**
     * 
     * @param type int
     * @param item StoreItem
     * @return String
     */
    String getTargetName(int type, StoreItem item);
}
