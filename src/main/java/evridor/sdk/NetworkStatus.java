/*
 * Holds a snapshot of one network's type and state flags; the constructor sets them once and the
 * NetworkInfo2 getters only read them back.
 */
package evridor.sdk;

import com.jalnetec.pal.network.NetworkInfo2;

public class NetworkStatus implements NetworkInfo2
{
	private byte type;
	private boolean available;
	private boolean connected;
	private boolean connecting;
	private boolean active;
	private boolean roaming;

	/**
	 * The parameters take connecting before connected, which is the reverse of the field order, so
	 * callers must pass the flags in this order.
	 */
	public NetworkStatus(byte type, boolean available, boolean connecting, boolean connected, boolean active, boolean roaming)
	{
		this.type = type;
		this.available = available;
		this.connected = connected;
		this.connecting = connecting;
		this.active = active;
		this.roaming = roaming;
	}
	
	@Override
	public byte getType()
	{
		return type;
	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	@Override
	public boolean isAvailable()
	{
		return available;
	}

	@Override
	public boolean isConnected()
	{
		return connected;
	}

	@Override
	public boolean isConnecting()
	{
		return connecting;
	}

	@Override
	public boolean isRoaming()
	{
		return roaming;
	}
}
