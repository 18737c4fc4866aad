package com.jalnetec.pal.network;

/**
The NetworkInfo2 interface provides access to extra information about a
network provider plugin. The NetworkInfo2 instance is retrieved using
the {@link com.jalnetec.pal.network.NetworkProvider#getNetworkInfo getNetworkInfo}
method.
*/
public interface NetworkInfo2 {

    /**
     Returns transport type.
     @return transport type
     */
    public byte getType() ;

    /**
     Returns if the network is connected or not.
      @return boolean true if the network is connected.
      @see #isConnecting
     */
    public boolean isConnected() ;


    /**
     Returns if the network is connecting or not.
      @return boolean true if the network is in the process of
      connecting.
      @see #isConnected
     */
    public boolean isConnecting() ;

    /**
    Returns if the network is sending or receiving data or not.
    @return boolean true if the network is actually sending/receiving
     data.
     @see #isConnected
    */
    public boolean isActive();

    /**
     * Returns if the network is in roaming state or not.
     * 
     * @return boolean True, if the network is in roaming status.
     */
    public boolean isRoaming();

    /**
    Returns if the network is available or not
     @return boolean true if the network is available.
    */
    public boolean isAvailable() ;

}
