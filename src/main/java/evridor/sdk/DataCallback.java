package evridor.sdk;

import com.jalnetec.nb.NBException;

import java.io.InputStream;

/**
 * Every method gets the type code and the com.jalnetec.nb.data.DataItem, so one implementation can serve several item
 * types and tell the calls apart.
 */
public interface DataCallback {
    /**
     * 
     * @param type int
     * @param item com.jalnetec.nb.data.DataItem
     * @param stream InputStream
     * @return boolean
     */
    boolean handleStream(int type, com.jalnetec.nb.data.DataItem item, InputStream stream);
    /**
     * 
     * @param type int
     * @param item com.jalnetec.nb.data.DataItem
     * @param ok boolean
     */
    void notifyDone(int type, com.jalnetec.nb.data.DataItem item, boolean ok);
    /**
     * 
     * @param type int
     * @param item com.jalnetec.nb.data.DataItem
     * @param e NBException
     */
    void notifyError(int type, com.jalnetec.nb.data.DataItem item, NBException e);
    /**
     * 
     * @param type int
     * @param item com.jalnetec.nb.data.DataItem
     * @return String
     */
    String getTargetName(int type, com.jalnetec.nb.data.DataItem item);
}
