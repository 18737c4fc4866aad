/*
 * Reads and writes nullable values and Vector lists on Data streams with one framing: a boolean
 * presence flag, then for lists an int count and the elements, each record serialized by its own
 * class. Each write method pairs with one read method, for example writeRouteList with
 * readRouteList, writeStringList with readOptionalStringList and writeOptionalRecord with
 * readOptionalObject. A reader must call them in the order the writer did, since nothing in the
 * stream names the value that follows.
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.PairSet;
import com.jalnetec.nb.data.RequestInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RecordSerializer {

	/**
	 * A false flag gives null and a count of zero gives an empty Vector, so null and empty lists
	 * stay distinct across a round trip; a negative count also yields an empty list because the
	 * loop never runs.
	 */
	public static Vector readPairList(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			int len = in.readInt();
			Vector list = new Vector(1);
			for (int i = 0; i < len; i++) {
				list.addElement(Pair.read(in));
			}
			return list;
		}
		return null;
	}

	public static Vector readItemList(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			int len = in.readInt();
			Vector list = new Vector(1);
			for (int i = 0; i < len; i++) {
				list.addElement(PairSet.read(in));
			}
			return list;
		}
		return null;
	}

	/**
	 * Reads the form written by writeOptionalRecord: a flag, then the GeoPoint's own serialized
	 * fields.
	 */
	public static GeoPoint readOptionalObject(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			GeoPoint geo = new GeoPoint();
			geo.deserialize(in);
			return geo;
		}
		return null;
	}

	public static Vector readRouteList(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			int len = in.readInt();
			Vector list = new Vector(1);
			for (int i = 0; i < len; i++) {
				list.addElement(PhoneNumber.read(in));
			}
			return list;
		}
		return null;
	}

	public static Vector readSegmentList(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			int len = in.readInt();
			Vector list = new Vector(1);
			for (int i = 0; i < len; i++) {
				list.addElement(RequestInfo.read(in));
			}
			return list;
		}
		return null;
	}

	public static RouteOptions2 readOptionalNavRecord(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			return RouteOptions2.deserialize(in);
		}
		return null;
	}

	public static void writeOptionalNavRecord(DataOutputStream out, RouteOptions2 src) throws IOException {
		out.writeBoolean(src != null);
		if (src != null) src.serialize(out);
	}

	public static void writeOptionalPlace(DataOutputStream out, Place2 place) throws IOException {
		out.writeBoolean(place != null);
		if (place != null) place.serialize(out);
	}

	/**
	 * Writes no presence flag, so null is stored as an empty string and readString returns "" for
	 * it; writeUTF throws UTFDataFormatException for text over 65535 encoded bytes.
	 */
	public static void writeNullableUtf(DataOutputStream out, String v) throws IOException {
		out.writeUTF((v == null) ? "" : v);
	}

	public static void writeOptionalRecord(DataOutputStream out, GeoPoint point) throws IOException {
		out.writeBoolean(point != null);
		if (point != null) point.serialize(out);
	}

	public static void writeOptionalString(DataOutputStream out, String text) throws IOException {
		out.writeBoolean(text != null);
		if (text != null) {
			out.writeUTF(text);
		}
	}

	/**
	 * Each element gets its own presence flag, so null entries are kept and come back as null from
	 * readOptionalStringList.
	 */
	public static void writeStringList(DataOutputStream out, Vector list) throws IOException {
		out.writeBoolean(list != null);
		if (list != null) {
			int len = list.size();
			out.writeInt(len);
			for (int i = 0; i < len; i++) {
				writeOptionalString(out, (String) list.elementAt(i));
			}
		}
	}

	/**
	 * The flag and count are written before the elements, so an element of another type throws
	 * ClassCastException after part of the list is already on the stream.
	 */
	public static void writePairList(DataOutputStream out, Vector list) throws IOException {
		out.writeBoolean(list != null);
		if (list != null) {
			int len = list.size();
			out.writeInt(len);
			for (int i = 0; i < len; i++) {
				((Pair) list.elementAt(i)).serialize(out);
			}
		}
	}

	public static void writeItemList(DataOutputStream out, Vector list) throws IOException {
		out.writeBoolean(list != null);
		if (list != null) {
			int len = list.size();
			out.writeInt(len);
			for (int i = 0; i < len; i++) {
				((PairSet) list.elementAt(i)).serialize(out);
			}
		}
	}

	public static void writeRouteList(DataOutputStream out, Vector list) throws IOException {
		out.writeBoolean(list != null);
		if (list != null) {
			int len = list.size();
			out.writeInt(len);
			for (int i = 0; i < len; i++) {
				((PhoneNumber) list.elementAt(i)).serialize(out);
			}
		}
	}

	public static void writeSegmentList(DataOutputStream out, Vector list) throws IOException {
		out.writeBoolean(list != null);
		if (list != null) {
			int len = list.size();
			out.writeInt(len);
			for (int i = 0; i < len; i++) {
				((RequestInfo) list.elementAt(i)).serialize(out);
			}
		}
	}

	/**
	 * Expects a bare UTF string with no presence flag, as written by writeNullableUtf.
	 */
	public static String readString(DataInputStream in) throws IOException {
		return in.readUTF();
	}

	public static String readOptionalString(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			return in.readUTF();
		}
		return null;
	}

	public static Vector readOptionalStringList(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			Vector list = new Vector(1);
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				list.addElement(readOptionalString(in));
			}
			return list;
		}
		return null;
	}

	public static Place2 readOptionalPlace(DataInputStream in) throws IOException {
		if (in.readBoolean()) {
			Place2 place = new Place2();
			place.deserialize(in);
			return place;
		}
		return null;
	}
}
