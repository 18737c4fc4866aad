/*
 * Builds and reads the TpsElement trees exchanged in location requests. writeRequest walks the
 * readings in a RouteResult and writes each as a child element: readings written as CDMA or GSM
 * share one network-type element and Wi-Fi readings get a second, each created only when its first
 * reading appears. Results marked as from the cache also get tile, setting, api key and
 * moved-point elements. The read methods pull the response code and a position fix out of a
 * response node.
 */
package evridor.sdk;

import com.jalnetec.nb.data.NetworkPosition;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Vector;

/**
 * This class helps with XML manipulation - parsing and creating
 */
final class RequestXmlHelper
{
    /**
     * Adds all the provided data as child elements and attributes to the provided element
     *
     * @param root element to write to
     * @param routeResult to fill the element with
     */
    static void writeRequest(TpsElement root, RouteResult routeResult) {
        int numElements = routeResult.getSize();
        // CDMA and GSM readings share one network-type element
        TpsElement cellular = null;
        TpsElement wifi = null;

        // Readings of any other type are skipped, and a kind with no readings gets no network-type
        // element, so a result with only Wi-Fi readings yields a single one.
        for (int i = 0; i < numElements; i++) {
            SignalReading data = routeResult.getRoute(i);

            if (data instanceof TileCoordinate) {
                if (cellular == null) {
                    cellular = new TpsElement("network-type", root);
                }

                writeCdma(cellular, (TileCoordinate) data);
            }

            else if (data instanceof CellId) {
                if (cellular == null) {
                    cellular = new TpsElement("network-type", root);
                }

                writeGsm(cellular, (CellId) data);
            }

            else if (data instanceof WifiAccessPoint2) {
                if (wifi == null) {
                    wifi = new TpsElement("network-type", root);
                }

                writeWifi(wifi,(WifiAccessPoint2) data);
            }
        }

        // The elements below are written only for cached results; any other request carries only
        // the readings.
        if (routeResult.isFromCache()){
            if (routeResult.isPartial()) {
                TpsElement tile = new TpsElement("want-location-tiles-version-1");

                root.addChild(tile);
            }

            if (routeResult.isExpired()) {
                TpsElement setting = new TpsElement("want-location-setting");

                root.addChild(setting);
            }

            if (routeResult.getStatusText() != null) {
                TpsElement apiKey = new TpsElement("proxy-api-key");
                apiKey.setAttribute("api-key", routeResult.getStatusText());
                root.addChild(apiKey);
            }

            // Each notice becomes one location-moved-point element with its name as mac-address,
            // its code as cause and its kind as timestamp; an empty Vector adds none.
            Vector vec = routeResult.getNotices();
            int size = vec.size();

            for (int i = 0; i < size; i++) {
                TpsElement movedPoint = new TpsElement("location-moved-point", root);
                AttrStrings.write(movedPoint, "mac-address", ((LabeledCode)vec.elementAt(i)).getName());
                TypedAttrReader.write(movedPoint, "cause", ((LabeledCode)vec.elementAt(i)).getCode());
                TypedAttrReader.write(movedPoint, "timestamp", ((LabeledCode)vec.elementAt(i)).getKind());
            }
        }
    }

    private static void writeGsm(TpsElement parent, CellId data) {
        TpsElement gsm = new TpsElement("gsm", parent);
        TypedAttrReader.write(gsm, "mcc", data.getMcc());
        TypedAttrReader.write(gsm, "mnc", data.getMnc());
        TypedAttrReader.write(gsm, "lac",data.getLac());
        // Cell id and signal strength are sent as absolute values, so a strength of -85 is written
        // as 85.
        TypedAttrReader.write(gsm, "cellid", Math.abs(data.getCid()));
        TypedAttrReader.write(gsm, "signal-strength", Math.abs(data.getSignalStrength()));
    }

    private static void writeCdma(TpsElement parent, TileCoordinate data) {
        TpsElement cdma = new TpsElement("cdma", parent);
        // Tile Y is written as nid, tile X as sid and tile Z, made positive, as cellid.
        TypedAttrReader.write(cdma, "nid", data.getTileY());
        TypedAttrReader.write(cdma, "sid", data.getTileX());
        TypedAttrReader.write(cdma, "cellid", Math.abs(data.getTileZ()));
        TypedAttrReader.write(cdma, "signal-strength", Math.abs(data.getSignalStrength()));
    }

    private static void writeWifi(TpsElement parent, WifiAccessPoint2 data) {
        TpsElement wifi = new TpsElement("wifi", parent);
        AttrStrings.write(wifi, "mac-address", data.getMACAddress());
        TypedAttrReader.write(wifi, "signal-strength", Math.abs(data.getSignalStrength()));
    }

    static int readResponseCode(TpsNode location) {
        return (int) TypedAttrReader.read(location, "code");
    }


    /**
     * Accuracy is narrowed to int. Latitude and longitude are passed to NetworkPosition as read.
     */
    static PositionFix2 readLocation(TpsNode location) {
        // The accuracy attribute is read twice and passed both to the NetworkPosition and to the
        // PositionFix2, with the sourcetype string attached to the fix.
        return new PositionFix2(new NetworkPosition(
                                LongAttrReader.read(location, "lat"),
                                LongAttrReader.read(location, "lon"), (int) TypedAttrReader.read(location, "accuracy")),
                                (int) TypedAttrReader.read(location, "accuracy"),
                                AttrStrings.read(location, "sourcetype")
                            );
    }
}
