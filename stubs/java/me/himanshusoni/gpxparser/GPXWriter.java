// Stand-in for me.himanshusoni.gpxparser.GPXWriter (gpxparser, not served): writes a GPX 1.1 document as XML.
package me.himanshusoni.gpxparser;

import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import me.himanshusoni.gpxparser.modal.GPX;
import me.himanshusoni.gpxparser.modal.Metadata;
import me.himanshusoni.gpxparser.modal.Route;
import me.himanshusoni.gpxparser.modal.Track;
import me.himanshusoni.gpxparser.modal.TrackSegment;
import me.himanshusoni.gpxparser.modal.Waypoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GPXWriter {
    private static final String NS = "http://www.topografix.com/GPX/1/1";

    public void writeGPX(GPX gpx, OutputStream out) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElementNS(NS, "gpx");
        root.setAttribute("version", "1.1");
        root.setAttribute("creator", "gpxparser");
        doc.appendChild(root);
        Metadata m = gpx.getMetadata();
        if (m != null) {
            Element e = child(root, "metadata");
            text(e, "name", m.getName());
            text(e, "desc", m.getDesc());
        }
        for (Waypoint w : gpx.getWaypoints()) point(root, "wpt", w);
        for (Route r : gpx.getRoutes()) {
            Element e = child(root, "rte");
            text(e, "name", r.getName());
            points(e, "rtept", r.getRoutePoints());
        }
        for (Track t : gpx.getTracks()) {
            Element e = child(root, "trk");
            text(e, "name", t.getName());
            for (TrackSegment s : t.getTrackSegments()) points(child(e, "trkseg"), "trkpt", s.getWaypoints());
        }
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    }

    private static Element child(Element parent, String name) {
        Element e = parent.getOwnerDocument().createElementNS(NS, name);
        parent.appendChild(e);
        return e;
    }

    private static void text(Element parent, String name, String value) {
        if (value != null) child(parent, name).setTextContent(value);
    }

    private static void points(Element parent, String name, List<Waypoint> points) {
        for (Waypoint w : points) point(parent, name, w);
    }

    /**
     * Each point gets only its lat, lon and cmt here, and routes and tracks only their name; the
     * gpxparser writer also writes the other fields a GPX point, route or track carries, such as
     * elevation and time.
     */
    private static void point(Element parent, String name, Waypoint w) {
        Element e = child(parent, name);
        e.setAttribute("lat", String.valueOf(w.getLatitude()));
        e.setAttribute("lon", String.valueOf(w.getLongitude()));
        text(e, "cmt", w.getComment());
    }
}
