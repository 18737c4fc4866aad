/*
 * Decodes one tile's binary payload into a Vector of location entries keyed by the tile
 * coordinates, and also offers a helper that widens a radius around a shifted origin. The payload
 * starts with an 11-byte header that gives the cell-id record type plus an offset and a count for
 * the cell-id block and for the wifi block. parseEntries jumps to each block in turn and reads
 * fixed-size records, cell ids first and then wifi points. The constructor runs the parse once,
 * and getTiles returns its result.
 */
package evridor.sdk;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Parses a tile bundle holding cell id and wifi locations.
 */

public class TileBundle
{
    private Vector tiles = new Vector();
    private String key;
    
    public TileBundle(int tx, int ty, byte[] data)
    {
        // Tile 3,7 gives the key "3,7", which labels every cell-id entry but none of the wifi
        // entries.
        key = tx + "," + ty;
        tiles = parseEntries(data); 
    }

    private Vector parseEntries(byte data[])
    {

        Vector entries = new Vector();
        try
        {
        	ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteStream);
            int cidType = in.readUnsignedByte();
            int cidOffset = in.readUnsignedShort();
            int cidCount = in.readUnsignedShort();
            int wifiOffset = in.readUnsignedShort();
            int wifiCount = in.readUnsignedShort();
            in.readUnsignedShort();
            // offsets are counted from the end of the 11-byte header
            in.reset();
            // reset returns to byte 0 because a ByteArrayInputStream's mark starts there. The skip
            // is then 10 + cidOffset bytes, so a cidOffset of 1 lands on byte 11, right after the
            // header.
            in.skipBytes((11 + cidOffset) - 1);            
            for(int i = 0; i < cidCount; i++)
                
            {
                LocationItem cellId;
                int sid = 0;
                int netId = 0;
                int baseId = 0;
                int mcc = 0;
                int mnc = 0;
                int lac = 0;
                int cid = 0;
                
                // Type 0 selects a CDMA record and any other value a GSM record. Both variants
                // hold 8 bytes of ids, so every cell-id record is 56 bytes in all.
                if(cidType == 0)
                {
                    cellId = new CdmaCellId();
                	sid = in.readUnsignedShort();
                	netId = in.readUnsignedShort();
                	baseId = in.readInt();                   
                }
                else
                {
                    cellId = new GsmCellLocation2();
                	mcc = in.readUnsignedShort();
                	mnc = in.readUnsignedShort();
                	lac = in.readUnsignedShort();
                	cid = in.readUnsignedShort();                	
                }
                // fields not used here
                in.readDouble();
                in.readDouble();
                in.readUnsignedShort();
                in.readInt();
                in.readInt();
                in.readInt();
                double lat = in.readDouble();
                double lon = in.readDouble();
                int cidAccuracy = in.readUnsignedShort();
                if(cidType == 0)
                {
                    ((CdmaCellId)cellId).setSystemId(sid);
                    ((CdmaCellId)cellId).setNetworkId(netId);
                    ((CdmaCellId)cellId).setBaseStationId(baseId);
                }
                else
                {
                    ((GsmCellLocation2)cellId).setMcc(mcc);
                    ((GsmCellLocation2)cellId).setMnc(mnc);
                    ((GsmCellLocation2)cellId).setLac(lac);
                    ((GsmCellLocation2)cellId).setCellId(cid);
                }
                cellId.setLabel(key);
                cellId.setType(cidAccuracy);
                cellId.setLatitude(lat);
                cellId.setLongitude(lon);
                entries.addElement(cellId);
            }

            in.reset();
            // Same jump for the wifi block, where each record is 24 bytes: a 6-byte MAC, two
            // doubles and one short. With one cell-id record at offset 1, filling bytes 11 to 66,
            // a wifiOffset of 57 skips to byte 67.
            in.skipBytes((11 + wifiOffset) - 1);            
            for(int i = 0; i < wifiCount; i++)
            {
                byte mac[] = new byte[6];
                in.read(mac);
                double wifiLat = in.readDouble();
                double wifiLon = in.readDouble();
                int wifiAccuracy = in.readUnsignedShort();
                WifiPoint wifi = new WifiPoint();
                // The MAC is kept as the hex text produced by CryptoUtil.toHex.
                wifi.setMacAddress(new String(CryptoUtil.toHex(mac)));
                wifi.setLatitude(wifiLat);
                wifi.setLongitude(wifiLon);
                wifi.setType(wifiAccuracy);            
                entries.addElement(wifi);                
            }
        }
        catch(IOException e)
        {
        	// Running out of bytes ends the parse but keeps the entries read so far. The stack
        	// trace is printed only when DebugConfig.DEBUG is set.
        	if(DebugConfig.DEBUG)
        	{
            	e.printStackTrace();
            	
        	}
        }
        return entries;


    }

    public Vector getTiles()
    {
        return tiles;
    }
    
    public String getKey()
    {
        return key;
    }

    /**
     * Moves the origin by offset metres along heading and returns the widened radius. Angle 60
     * with distance 100 gives offset (100/cos30°)*0.5 = 57 and radius base+57. Angle 120 gives
     * offset 100*cos60° = 50 and radius base+86. Angle 0 or 180 or more keeps the origin and gives
     * radius base+distance.
     */
    protected int projectOffset(double latitude, double longitude, int angle, int baseRadius, double distance, int heading, double result[])
    {
        // The moved origin is written into result when it is non-null, and the method returns only
        // the radius.
        double point[];
        if(result == null)
            point = new double[2];
        else
            point = result;
        int radius;
        if(angle == 0 || angle >= 180)
        {
            radius = (int)(distance + (double)baseRadius);
            point[0] = latitude;
            point[1] = longitude;
        } else
        {
            double halfAngle = Math.toRadians((double)angle * 0.5D);
            long offset;
            // Angle 90 still takes this branch: distance 100 gives offset (100/cos45°)*0.5 = 70
            // and radius base+70, truncated by the int casts.
            if(angle <= 90)
            {
                offset = (int)((distance / Math.cos(halfAngle)) * 0.5D);
                radius = (int)(offset + (long)baseRadius);
            }
            else
            {
                offset = (int)(distance * Math.cos(halfAngle));
                radius = (int)((double)baseRadius + distance * Math.sin(halfAngle));
            }
            GeoMath.destinationPoint(latitude, longitude, offset, heading, point);
        }
        return radius;
    }

}
