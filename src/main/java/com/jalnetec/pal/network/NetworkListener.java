package com.jalnetec.pal.network;

/** 
 * The NetworkListener interface should be implemented to allow notifications
 * of network activity.  The interface consists of two separate events:
 * <UL>
 * <li> onActive() is called when the network becomes active.
 * <li> onInactive() is called when the network becomes inactive.
 * </ul>
*/

public interface NetworkListener {
    
    /** Called when the network becomes active.
     * @see #onInactive()
     */
    public void onActive();

    /** Called when the network becomes inactive.
     * @see #onActive()
     */
    public void onInactive();
}
