package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** 
 * Cdma base station identifier.
 *
 */
public class CdmaCellId extends LocationItem {
    /** 
     * Prefix of the key
     */
    public static final String PREFIX = "CDMA:";
    
    /**
     * Ids default to zero, so an id that was never set is serialized and keyed as 0.
     */
    private int systemId = 0;
    private int networkId = 0;
    private int baseStationId = 0;

    /**
     * Returns SID of the base station
     * 
     *@return the base station's SID.
     */
    public int getSystemId() {
        return systemId;
    }

    /**
     * Returns NID of the base station
     * @return the base station's NID.
     */
    public int getNetworkId() {
        return networkId;
    }

    /**
     * Returns the unique station id
     * 
     * @return the base station id.
     */
    public int getBaseStationId() {
        return baseStationId;
    }

    /**
     * Convert data object to a byte array.
     *
     * @return The byte array.
     */
    @Override
    public byte[] getData() {
        // The layout is three 4-byte big-endian ints, two 8-byte doubles, then one int, giving 32
        // bytes in all. setData reads the fields back in this same order.
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(systemId);
            dataOutputStream.writeInt(networkId);
            dataOutputStream.writeInt(baseStationId);
            dataOutputStream.writeDouble(getLatitude());
            dataOutputStream.writeDouble(getLongitude());
            dataOutputStream.writeInt(getType());
            dataOutputStream.flush();

            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            // Any failure yields null rather than an exception.
            return null;
        }
    }

    /**
     * Return a string key for this cell id.
     * The key is the prefix followed by system id, network id and base station id
     *
     * @return A string key for this cell id.
     */
    @Override
    public String getKey() {
        String key = new String();
        // The parts are joined with ':'. For example, SID 12, NID 3 and BSID 456 give
        // "CDMA:12:3:456".
        return key.concat("CDMA:").concat(Integer.toString(systemId)).concat(":").concat(
                    Integer.toString(networkId)).concat(":").concat(Integer.toString(baseStationId));
    }
    
    /**
     * Set the system id for this base station id
     * @param systemId the system id to set
     */
    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    /**
     * Set Network id
     * @param networkId the networkId to set
     */
    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /**
     * Set unique base station id
     * @param baseStationId the baseStationId to set
     */
    public void setBaseStationId(int baseStationId) {
        this.baseStationId = baseStationId;
    }

    /**
     * Store the location data into this class
     * from a byte array which should be created
     * by getData method call.
     *
     * @param byteArray The byte array.
     */
    @Override
    public void setData(byte[] byteArray) {
        // A null array leaves this object unchanged.
        if (byteArray == null) {
            return;
        }
        // Any read failure, such as an array shorter than 32 bytes, is swallowed. The fields are
        // set only after every read succeeds, so a failure leaves them all unchanged.
        try {
         ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
         DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
         // The read order must match the write order in getData.
         int newSystemId = dataInputStream.readInt();
         int newNetworkId = dataInputStream.readInt();
         int newBaseStationId = dataInputStream.readInt();
         double newLatitude = dataInputStream.readDouble();
         double newLongitude = dataInputStream.readDouble();
         int newType = dataInputStream.readInt();
         dataInputStream.close();
         systemId = newSystemId;
         networkId = newNetworkId;
         baseStationId = newBaseStationId;
         latitude = newLatitude;
         longitude = newLongitude;
         type = newType;

        } catch (Exception e) {

        }
    }
}
