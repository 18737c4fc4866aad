/*
 * Writes and reads optional values on Data streams. Each value is preceded by a boolean flag: true
 * means the object's own serialize or deserialize data follows, and false means null with nothing
 * after it. A reader must call the read methods in the same order and with the same types the
 * writer used, or the flags and payloads get out of step. The pairs are nullable String, Place2,
 * GeoPoint, MapLocation, and two search filter types from different packages.
 */
package com.evridor.common.internal;

import com.evridor.common.data.MapLocation;
import com.evridor.common.data.SearchFilter;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Place2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NullableStreams {
    /**
     * Consumes the flag byte and, when the flag is true, a length-prefixed modified UTF-8 string
     * written by writeNullableString.
     */
    public static String readNullableString(DataInputStream din)
        throws IOException {
        if (din.readBoolean()) {
            return din.readUTF();
        } else {
            return null;
        }
    }

    public static void writeMapLocation(DataOutputStream dout,
        MapLocation location) throws IOException {
        dout.writeBoolean(location != null);
        if (location != null) {
            location.serialize(dout);
        }
    }

    /**
     * Overload for the app's own SearchFilter, read back by readSearchFilter.
     */
    public static void writeNbSearchFilter(DataOutputStream dout,
        com.evridor.common.data.SearchFilter filter)
        throws IOException {
        dout.writeBoolean(filter != null);
        if (filter != null) {
            filter.serialize(dout);
        }
    }

    public static void writeNbObject(DataOutputStream dout, Place2 place)
        throws IOException {
        dout.writeBoolean(place != null);
        if (place != null) {
            place.serialize(dout);
        }
    }

    public static void writeNbRecord(DataOutputStream dout, GeoPoint point)
        throws IOException {
        dout.writeBoolean(point != null);
        if (point != null) {
            point.serialize(dout);
        }
    }

    /**
     * Overload for the SDK SearchFilter, read back by readNbSearchFilter.
     */
    public static void writeNbSearchFilter(DataOutputStream dout,
        com.jalnetec.nb.search.SearchFilter filter) throws IOException {
        dout.writeBoolean(filter != null);
        if (filter != null) {
            filter.serialize(dout);
        }
    }

    /**
     * DataOutputStream.writeUTF throws UTFDataFormatException when the encoded string exceeds
     * 65535 bytes; the flag byte has already been written by then.
     */
    public static void writeNullableString(DataOutputStream dout, String s)
        throws IOException {
        dout.writeBoolean(s != null);
        if (s != null) {
            dout.writeUTF(s);
        }
    }

    public static Place2 readNbObject(DataInputStream din)
        throws IOException {
        if (din.readBoolean()) {
            Place2 place = new Place2();
            place.deserialize(din);
            return place;
        }
        return null;
    }

    public static GeoPoint readNbRecord(DataInputStream din)
        throws IOException {
        if (din.readBoolean()) {
            GeoPoint point = new GeoPoint();
            point.deserialize(din);
            return point;
        }
        return null;
    }

    public static MapLocation readMapLocation(DataInputStream din)
        throws IOException {
        if (din.readBoolean()) {
            MapLocation location = new MapLocation();
            location.deserialize(din);
            return location;
        }
        return null;
    }

    public static com.jalnetec.nb.search.SearchFilter readNbSearchFilter(
        DataInputStream din) throws IOException {
        if (din.readBoolean()) {
            // An anonymous subclass instance is created so that deserialize can fill it in.
            com.jalnetec.nb.search.SearchFilter filter = new com.jalnetec.nb.search.SearchFilter() {};
            filter.deserialize(din);
            return filter;
        }
        return null;
    }

    public static com.evridor.common.data.SearchFilter readSearchFilter(
        DataInputStream din) throws IOException {
        if (din.readBoolean()) {
            SearchFilter filter = new SearchFilter();
            filter.deserialize(din);
            return filter;
        }
        return null;
    }
}
