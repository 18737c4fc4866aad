/*
 * A Wi-Fi location item identified by MAC address, with a binary form for storage. getData writes
 * the MAC with writeUTF, then latitude and longitude as doubles, then the type as an int. setData
 * reads the same fields in the same order, so the two round-trip. The key is the WIFI: prefix
 * followed by the MAC.
 */
package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class WifiPoint extends LocationItem {
	private String macAddress;
	public final static String PREFIX = "WIFI:";
	
	@Override
	public int getType() {
		return type;
	}

	public void setMacAddress(String mac) {
		this.macAddress = mac;
	}

	@Override
	public byte[] getData() {
		try {
			// write String	
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			// writeUTF throws on a null MAC or one longer than 65535 encoded bytes; the catch then
			// makes getData return null.
			dos.writeUTF(macAddress);
			dos.writeDouble(getLatitude());
			dos.writeDouble(getLongitude());
			dos.writeInt(getType());
			dos.flush();
			return bas.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public String getKey() {
		String key = new String();
		// For example, MAC "00:11:22:33:44:55" gives "WIFI:00:11:22:33:44:55", and a null MAC
		// gives "WIFI:null".
		key = PREFIX  + macAddress;
		return key;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	public String getMacAddress() {
		return macAddress;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setData(byte[] data) {
		// Null input is ignored. Fields are set only after every read succeeds, so truncated data
		// leaves them all unchanged.
		if (data == null) {
			return;
		}
		try {
		    ByteArrayInputStream bais = new ByteArrayInputStream(data);
		    DataInputStream dis = new DataInputStream(bais);
		    // Field order must match getData exactly, or later values are read from the wrong
		    // bytes.
		    String newMacAddress = dis.readUTF();
		    double newLatitude = dis.readDouble();
		    double newLongitude = dis.readDouble();
		    int newType = dis.readInt();
			dis.close();
		    macAddress = newMacAddress;
		    latitude = newLatitude;
		    longitude = newLongitude;
		    type = newType;
		} catch (Exception e) {
		}
	}

	@Override
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	@Override
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
