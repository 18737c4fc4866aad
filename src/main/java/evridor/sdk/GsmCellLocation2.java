/*
 * Holds a GSM cell location (country and network codes, area code and cell id, plus the inherited
 * latitude, longitude and type) and converts it to and from a fixed binary record. getData and
 * setData use the same field order of four ints, two doubles and one int, 36 bytes in all, so a
 * record written by one reads back through the other. getKey builds a text key from the four cell
 * codes alone.
 */
package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GsmCellLocation2 extends LocationItem{
    public static final String PREFIX = "GSM:";
    private int cellId = 0;
    private int mcc = 0;
    private int mnc = 0;
    private int locAreaCode = 0;
    
    public int getCellId(){
        return cellId;
    }
    
    public int getMcc(){
        return mcc;
    }
    
    public int getMnc(){
        return mnc;
    }
    
    public int getLac(){
        return locAreaCode;
    }
    
    @Override
    public byte[] getData(){
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(mcc);
            dos.writeInt(mnc);
            dos.writeInt(locAreaCode);
            dos.writeInt(cellId);
            dos.writeDouble(getLatitude());
            dos.writeDouble(getLongitude());
            dos.writeInt(getType());
            dos.flush();
            return bos.toByteArray();
        }
        catch(Exception e){
            // Returns null rather than throwing if writing the record fails.
            return null;
        }
    }

    @Override
    public String getKey(){
        new String();
        // The key puts mnc before mcc, the reverse of the binary record: mnc 1, mcc 310, cell 42,
        // lac 7 gives GSM:1:310:42:7.
        return PREFIX + Integer.toString(mnc) + ":" +
               Integer.toString(mcc) + ":" +
               Integer.toString(cellId) + ":" +
               Integer.toString(locAreaCode);
    }

    public void setCellId(int cellId){
        this.cellId = cellId;
    }
    
    public void setMcc(int mcc){
        this.mcc = mcc;
    }
    
    public void setMnc(int mnc){
        this.mnc = mnc;
    } 

    public void setLac(int lac){
        locAreaCode = lac;
    } 

    @Override
    public void setData(byte[] data){
        if(data == null){
            return;
        }
        try{
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            // Every value is read into a local first, so a short or malformed array throws before
            // any field changes and the swallowed exception leaves the object as it was.
            int newMcc = dis.readInt();
            int newMnc = dis.readInt();
            int newLac = dis.readInt();
            int newCellId = dis.readInt();
            double newLatitude = dis.readDouble();
            double newLongitude = dis.readDouble();
            int newType = dis.readInt();
            dis.close();
            mcc = newMcc;
            mnc = newMnc;
            locAreaCode = newLac;
            cellId = newCellId;
            latitude = newLatitude;
            longitude = newLongitude;
            type = newType;
        }
        catch(Exception e){            
        }

    }
}
