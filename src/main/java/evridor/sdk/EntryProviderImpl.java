package evridor.sdk;

import com.jalnetec.tps.TpsNode;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The reply of a category-list request: its broad categories, categories and sub-categories, in
 * document order (the three lists EntryProvider names cell, Wi-Fi and sensor entries).
 */
public class EntryProviderImpl implements EntryProvider {
    private final Vector broad = new Vector(), categories = new Vector(), subs = new Vector();

    public EntryProviderImpl(TpsNode node) {
        for (Enumeration e = node.findChild("coupon-broad-category"); e.hasMoreElements();)
            broad.addElement(CouponBroadCategory.fromXml((TpsNode) e.nextElement()));
        for (Enumeration e = node.findChild("coupon-category"); e.hasMoreElements();)
            categories.addElement(CouponCategory.parse((TpsNode) e.nextElement()));
        for (Enumeration e = node.findChild("coupon-sub-category"); e.hasMoreElements();)
            subs.addElement(CouponSubCategory.fromXml((TpsNode) e.nextElement()));
    }

    public Vector getCellEntries() { return broad; }

    public Vector getWifiEntries() { return categories; }

    public Vector getSensorEntries() { return subs; }
}
