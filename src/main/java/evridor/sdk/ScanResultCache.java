/*
 * Remembers the last Wi-Fi scan, the last cell or tile reading and the last location fix in a
 * process-wide singleton, and decides whether a fresh reading differs enough to need a new
 * location lookup. needsUpdate only compares; apart from storing a null scan, callers must record
 * the new state through setAccessPoints and setCurrentInfo. setLocation stores a fix and stamps
 * the current time for getLastUpdateTime.
 */
package evridor.sdk;

import java.util.Vector;

public class ScanResultCache implements com.jalnetec.nb.LifecycleListener {
    /**
     * Created lazily by getInstance and cleared on lifecycle event 1, so the next getInstance
     * builds an empty cache.
     */
    private static ScanResultCache instance = null;

    private Vector accessPoints = null;
    private SignalReading currentInfo = null;
    private PositionFix location = null;
    private long lastUpdateTime = 0;

    /**
     * Registers the new instance as a lifecycle listener, so its own reset event can drop it
     * later.
     */
    public static ScanResultCache getInstance() {
        if (instance == null) {
            instance = new ScanResultCache();
            InternalManager.getInstance().addListener(instance);
        }
        return instance;
    }

    private boolean sameMacs(Vector accessPoints, Vector cached) {
        // A null list matches only another null list, as when neither scan found Wi-Fi.
        if (accessPoints != null && this.accessPoints != null) {
            // Lists of different size are not compared element by element
            if (accessPoints.size() == this.accessPoints.size()) {
                WifiAccessPoint3 element2;
                // Element order is ignored: cached [A, B] against a new scan [B, A] still counts
                // as the same, because each cached MAC only has to appear somewhere in the new
                // list.
                for (int i = 0, n = this.accessPoints.size(); i < n; ++i) {
                    element2 = (WifiAccessPoint3) cached.elementAt(i);
                    boolean found = false;
                    for (int j = 0; j < accessPoints.size(); ++j) {
                        WifiAccessPoint3 element1 = (WifiAccessPoint3) accessPoints.elementAt(j);

                        if (element1.getMACAddress().compareTo(element2.getMACAddress()) == 0) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        return accessPoints == cached;
    }

    /**
     * A null reading on either side counts as a change, as does any difference in cid, lac, mnc or
     * mcc.
     */
    private boolean cellChanged(CellId cell1, CellId cell2) {
        if (cell1 == null || cell2 == null || cell1.getCid() != cell2.getCid() || cell1.getLac() != cell2.getLac()
            || cell1.getMnc() != cell2.getMnc() || cell1.getMcc() != cell2.getMcc()) {
            return true;
        }
        return false;
    }

    /**
     * A null tile on either side counts as a change, as does any difference in x, y or z.
     */
    private boolean wifiChanged(TileCoordinate tile1, TileCoordinate tile2) {
        if (tile1 == null || tile2 == null || tile1.getTileZ() != tile2.getTileZ()
            || tile1.getTileY() != tile2.getTileY() || tile1.getTileX() != tile2.getTileX()) {
            return true;
        }
        return false;
    }

    public PositionFix getLocation() {
        return location;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setAccessPoints(Vector accessPoints) {
        this.accessPoints = accessPoints;
    }

    public void setCurrentInfo(SignalReading currentInfo) {
        this.currentInfo = currentInfo;
    }

    /**
     * A null scan with a non-null cache stores the null and reports an update. When both readings
     * are null, the checks fall through to cellChanged(null, null), which returns true.
     */
    public boolean needsUpdate(SignalReading sourceInfo, Vector wifiScan) {
        if (wifiScan == null && accessPoints != wifiScan) {
            accessPoints = wifiScan;
            return true;
        }

        if (sourceInfo == null && currentInfo != sourceInfo) { return true; }

        if ((sourceInfo == null && currentInfo != null) || (sourceInfo != null && currentInfo == null)) { return true; }

        boolean returnValue = false;
        // The type of the incoming reading decides the comparison; currentInfo is cast to the same
        // type.
        if (TileCoordinate.class.isInstance(sourceInfo)) {
            returnValue = wifiChanged((TileCoordinate) sourceInfo, (TileCoordinate) currentInfo);
        } else {
            returnValue = cellChanged((CellId) sourceInfo, (CellId) currentInfo);
        }

        // The Wi-Fi MAC comparison only decides the result when the cell or tile is unchanged.
        if (!returnValue) {
            return !sameMacs(wifiScan, accessPoints);
        } else {
            return returnValue;
        }
    }

    @Override
    public void onLifecycleEvent(short event) {
        if (event == 1) {
            instance = null;
        }
    }

    /**
     * Clear the cached content.
     */
    public void clear() {
        accessPoints = null;
        currentInfo = null;
        location = null;
        lastUpdateTime = 0;
    }

    /**
     * The timestamp comes from the wall clock at the moment of the call, not from the fix.
     */
    public void setLocation(PositionFix location) {
        this.location = location;
        lastUpdateTime = System.currentTimeMillis();
    }
}
