package com.jalnetec.pal.network;

/**
 * The NetworkProvider represents a network "plug-in" that gives access to
 * a network transport.
 * <P>
 * A provider may offer more than one transport, selected by a transport type.
 */
public interface NetworkProvider {

    /**
     * Default network transport of the provider.
     */
    public static final  byte TYPE_DEFAULT  = 0;
    /**
     * Alternate network transport of the provider.
     */
    public static final  byte TYPE_ALTERNATE  = 1;

    // Provider management
    /**
     * Attaches a network listener to the network. This can be used by the UI to
     * track network activity.
     * @param networkListener Network listener
     * @see NetworkListener NetworkListener
     * */

    public void setListener (NetworkListener networkListener) ;

    /**
     * Releases all associated resources.
     */
    public void destroy() ;

    /**
     * Returns the type of the active network, such as "wifi", "gprs" or "nonetwork".
     */
    public String getNetworkType();

    /**
     * Gets network information for a specific transport.
     * @param type type of transport to get the info
     * @return Network information
     * @see NetworkInfo2 NetworkInfo2
     * @see #TYPE_DEFAULT TYPE_DEFAULT
     * @see #TYPE_ALTERNATE TYPE_ALTERNATE
     */
     public NetworkInfo2 getNetworkInfo(byte type);
}
