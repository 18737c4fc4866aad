/*
 * Callback contract that receives a Vector of results through onItems.
 */
package evridor.sdk;

import java.util.Vector;

public interface LocationOptions {
    public void onItems(Vector results);
}
