/*
 * Parses a store listing reply. parse turns each store-data child into a RetailerData kept in
 * stores, then records the iteration result read by TpsElementWriter. getItemAt and getItemCount
 * expose the stores by index.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

public class StoreList extends BinaryResponse implements SyncItemSource {
    Vector stores = new Vector();

    public static StoreList parse(TpsNode top) {
        StoreList result = new StoreList();
        Enumeration e = top.findChild("store-data");
        while (e.hasMoreElements()) {
            TpsNode tel = (TpsNode) e.nextElement();
            RetailerData qr = RetailerData.fromXml(tel);
            result.stores.addElement(qr);
        }
        result.setResponse(TpsElementWriter.readIterResult(top));
        return result;
    }

    @Override
    public PlaceItem getItemAt(int i) {
        // Each stored RetailerData is cast to PlaceItem, and an index outside 0 to size minus one
        // throws.
        return (PlaceItem) stores.elementAt(i);
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }
}
