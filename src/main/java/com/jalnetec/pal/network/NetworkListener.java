package com.jalnetec.pal.network;

/** 
 * The NetworkListener interface should be implemented to allow notifications
 * of network activity.  The interface consists of two separate events:
 * <UL>
 * <li> onNetworkAvailable() is called when a network becomes usable.
 * <li> onNetworkChanged() is called on every change of the network state.
 * </ul>
*/

public interface NetworkListener {
    
    /** Called when a network becomes usable.
     * @see #onNetworkChanged()
     */
    public void onNetworkAvailable();

    /** Called on every change of the network state.
     * @see #onNetworkAvailable()
     */
    public void onNetworkChanged();
}
