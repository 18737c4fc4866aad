/*
 * Turns a map node into a road record and can outline its polylines as integer polygons. The
 * constructor maps the node name to a ROAD_TYPE constant, reads the label, priority and lanes
 * attributes, and collects polyline children into polylines. buildPolygons asks computeOutline for
 * two outlines per polyline, one at full width and one narrower, and stores the resulting int
 * arrays in polygons. compare orders segments by priority for the StoreListener interface.
 */
package com.jalnetec.nb.data;

import java.util.Enumeration;
import java.util.Vector;

import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import evridor.sdk.StoreListener;

public class RoadSegment implements StoreListener {
    
    public static final int ROAD_TYPE_UNKNOWN = 0;
    public static final int ROAD_TYPE_LIMITED_ACCESS = 1;
    public static final int ROAD_TYPE_ARTERIAL = 2;
    public static final int ROAD_TYPE_LOCAL = 3;
    public static final int ROAD_TYPE_TERMINAL = 4;
    public static final int ROAD_TYPE_ROTARY = 5;
    public static final int ROAD_TYPE_RAMP = 6;
    public static final int ROAD_TYPE_BRIDGE = 7;
    public static final int ROAD_TYPE_TUNNEL = 8;
    public static final int ROAD_TYPE_SKYWAY = 9;
    public static final int ROAD_TYPE_FERRY = 10;
    public static final int ROAD_TYPE_UNPAVED = 11;
    
    public int type;
    
    public String label;
    
    public Vector polylines;
    
    public int priority;
    
    public int lanes;
    
    private static final int FLAG_4 = 4;
    
    public Vector polygons;
    
    public RoadSegment() {
    }
    
    public RoadSegment(TpsNode node) {
        String roadType = node.getName();
        // Names must match exactly, case included; any other name, such as "Road-Local", leaves
        // type at ROAD_TYPE_UNKNOWN.
        if (roadType.equals("road-limited-access"))
            this.type = ROAD_TYPE_LIMITED_ACCESS;
        else if (roadType.equals("road-arterial"))
            this.type = ROAD_TYPE_ARTERIAL;
        else if (roadType.equals("road-local"))
            this.type = ROAD_TYPE_LOCAL;
        else if (roadType.equals("road-terminal"))
            this.type = ROAD_TYPE_TERMINAL;
        else if (roadType.equals("road-rotary"))
            this.type = ROAD_TYPE_ROTARY;
        else if (roadType.equals("road-ramp"))
            this.type = ROAD_TYPE_RAMP;
        else if (roadType.equals("road-bridge"))
            this.type = ROAD_TYPE_BRIDGE;
        else if (roadType.equals("road-tunnel"))
            this.type = ROAD_TYPE_TUNNEL;
        else if (roadType.equals("road-skyway"))
            this.type = ROAD_TYPE_SKYWAY;
        else if (roadType.equals("road-ferry"))
            this.type = ROAD_TYPE_FERRY;
        else if (roadType.equals("road-unpaved"))
            this.type = ROAD_TYPE_UNPAVED;
        else
            this.type = ROAD_TYPE_UNKNOWN;
        
        this.label = AttrStrings.getString(node, "label");
        
        Enumeration enu = node.getChildren();
        polylines = new Vector();
        while (enu.hasMoreElements()) {
            TpsNode n = (TpsNode) enu.nextElement();
            // Child names are compared ignoring case and other children are skipped, so polylines
            // may mix PolylinePack and Polyline2 entries or stay empty.
            if (n.getName().equalsIgnoreCase("polyline-pack"))
                polylines.addElement(new PolylinePack(n.getAttr("value")));
            else if (n.getName().equalsIgnoreCase("poly-line"))
                polylines.addElement(new Polyline2(n.getAttr("value")));
        }
        
        this.priority = (int) TypedAttrReader.readNumber(node, "priority");
        this.lanes = (int) TypedAttrReader.readNumber(node, "lanes");
    }
    
    /**
     * Writes the outline of the polyline into pts. It returns false only when every point equals
     * the first, because then no direction exists. pp needs at least two points, and pts needs 4 *
     * xs.length + 8 entries because the end writes reach index 4 * xs.length + 7.
     */
    private final boolean computeOutline(PolylinePack pp, int[] pts, int width) {
        Point c = new Point(pp.xs[0], pp.ys[0]);
        Point p = new Point(pp.xs[1], pp.ys[1]);
        // Halving places each side half a road width from the centre line.
        width = width >> 1;
        
        // special handle, ensure p!=c, since dx and dy during loop depend on it
        int dy = c.y - p.y;
        int dx = p.x - c.x;
        int i = 2;
        while ((dy == 0) && (dx == 0) && (i < pp.xs.length)) {
            p.x = pp.xs[i];
            p.y = pp.ys[i];
            ++i;
            dy = c.y - p.y;
            dx = p.x - c.x;
        }
        if ((dy == 0) && (dx == 0))
            return false;
        
        // The direction is scaled to half width with integer division. For c = (0, 0), p = (100,
        // 0) and width 512, dx = 256 and dy = 0, so the start writes cap points (-256, -128) and
        // (-256, 128) and side points (0, -256) and (0, 256).
        int length = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        dy = dy * width / length;
        dx = dx * width / length;

        // calc start point
        pts[0] = c.x - dx - (dy >> 1);
        pts[1] = c.y + dy - (dx >> 1);
        int dx_prev = dx;
        int dy_prev = dy;

        pts[2] = c.x - dx + (dy >> 1);
        pts[3] = c.y + dy + (dx >> 1);
        pts[4] = c.x - dy;
        pts[5] = c.y - dx;
        pts[6] = c.x + dy;
        pts[7] = c.y + dx;

        // calc middle points, continuing after the points consumed above
        for (; i < pp.xs.length; ++i) {
            // A repeated point gets Integer.MIN_VALUE in both x entries of its slot, and its y
            // entries are left as they were.
            if ((pp.xs[i] == pp.xs[i - 1]) && (pp.ys[i] == pp.ys[i - 1])) {
                pts[(i << 2)] = Integer.MIN_VALUE;
                pts[(i << 2) + 2] = Integer.MIN_VALUE;
                continue;
            }
            
            // move line
            c.x = p.x;
            c.y = p.y;
            p.x = pp.xs[i];
            p.y = pp.ys[i];
            
            dy = c.y - p.y;
            dx = p.x - c.x;
            length = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
            // Guards the divisions below against a zero length.
            if (length == 0) {
                pts[(i << 2)] = Integer.MIN_VALUE;
                pts[(i << 2) + 2] = Integer.MIN_VALUE;
                continue;
            }
            dy = dy * width / length;
            dx = dx * width / length;
            // Averages this segment's offset with the previous one so the corner lies between both
            // segment normals; the averaged pair then serves as the previous offset for the next
            // point.
            dy_prev = (dy + dy_prev) >> 1;
            dx = (dx + dx_prev) >> 1;
            
            pts[(i << 2)] = c.x - dy_prev;
            pts[(i << 2) + 1] = c.y - dx;
            pts[(i << 2) + 2] = c.x + dy_prev;
            pts[(i << 2) + 3] = c.y + dx;
            dx_prev = dx;
            dy = dy_prev;
        }
        
        // calc end point
        pts[(i << 2)] = p.x - dy;
        pts[(i << 2) + 1] = p.y - dx;
        pts[(i << 2) + 2] = p.x + dy;
        pts[(i << 2) + 3] = p.y + dx;
        pts[(i << 2) + 4] = p.x + dx - (dy >> 1);
        pts[(i << 2) + 5] = p.y - dy - (dx >> 1);
        pts[(i << 2) + 6] = p.x + dx + (dy >> 1);
        pts[(i << 2) + 7] = p.y - dy + (dx >> 1);
        return true;
    }
    
    private final void buildPolygons(int zoom) {
        polygons = new Vector();
        // Full width is zoom * 256, so zoom 2 gives 512 and the second outline is 232. Each
        // element is cast to PolylinePack without a check, and each array holds (pointCount * 2 +
        // 4) * 2 ints, which is 20 for three points.
        int width = zoom << 8;
        int n = polylines.size();
        for (int i = 0; i != n; ++i) {
            PolylinePack pp = (PolylinePack) polylines.elementAt(i);
            int[] pts = new int[((pp.pointCount << 1) + 4) << 1];
            if (computeOutline(pp, pts, width))
                polygons.addElement(pts);
            
            pts = new int[((pp.pointCount << 1) + 4) << 1];
            if (computeOutline(pp, pts, width - 280))
                polygons.addElement(pts);
        }
        
    }
    
    public void clear() {
        // polylines must be non-null here, and the default constructor leaves it unset; after this
        // call it is null.
        polylines.removeAllElements();
        polylines = null;
    }

    @Override
    public int compare(Object left, Object right) {
        RoadSegment lhs = (RoadSegment) left;
        RoadSegment rhs = (RoadSegment) right;
        // Orders by priority only, ascending: priorities 1 and 3 give -1, and equal priorities
        // give 0 whatever the other fields hold.
        if (lhs.priority < rhs.priority)
            return -1;
        else if (lhs.priority == rhs.priority)
            return 0;
        else
            return 1;
    }
    
}
