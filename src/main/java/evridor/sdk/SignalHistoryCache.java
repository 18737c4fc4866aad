/*
 * Keeps a scored history of recent cell and Wi-Fi tile readings in a process-wide singleton.
 * update sends each reading to the list for its type: a matching entry has its signal strength
 * blended, its score raised and its timestamp refreshed, while every other entry of that type
 * loses score and is removed once the score reaches zero or it was last seen more than five
 * minutes ago. A reading with no match is added as a new entry.
 */
package evridor.sdk;

import java.util.Vector;

public class SignalHistoryCache implements com.jalnetec.nb.LifecycleListener {
    /**
     * 300000 ms is five minutes.
     */
    private static final int ENTRY_TIMEOUT_MS = 300000;
    private static final float NEW_SAMPLE_WEIGHT = 0.2F;
    private static SignalHistoryCache instance = null;
    /**
     * Holds TileResultHolder objects; tile holds the reading, fileSize the last-seen time in ms,
     * and resultCode the score.
     */
    private Vector entries;

    public SignalHistoryCache() {
        entries = new Vector();
    }

    public static SignalHistoryCache getInstance() {
        if (instance == null) {
            instance = new SignalHistoryCache();
            InternalManager.getInstance().addListener(instance);
        }
        return instance;
    }

    /**
     * Only CellId entries are aged here, so Wi-Fi entries keep their scores during cell updates.
     * Example: a new entry starts at 10; five non-matching updates take it to 0, which removes it,
     * while each match adds 10.
     */
    private void updateCellEntry(CellId newCell) {
        boolean found = false;
        for (int i = 0; i < entries.size(); i++) {
            // Entries that do not hold a CellId are skipped.
            if (!CellId.class.isInstance(((TileResultHolder) entries.elementAt(i)).tile)) {
                continue;
            }
            CellId cell = (CellId) ((TileResultHolder) entries.elementAt(i)).tile;
            if (cell.getLac() != newCell.getLac() || cell.getMcc() != newCell.getMcc()
                || cell.getCid() != newCell.getCid() || cell.getMnc() != newCell.getMnc()) {
                // Non-matching entries age out by score or by time
                ((TileResultHolder) entries.elementAt(i)).resultCode -= 2;
                if (((TileResultHolder) entries.elementAt(i)).resultCode > 0
                    && System.currentTimeMillis() - ((TileResultHolder) entries.elementAt(i)).fileSize <= ENTRY_TIMEOUT_MS) {
                    continue;
                }
                entries.removeElementAt(i);
                // Stepping back one index re-checks the element that slid into the removed slot.
                i--;
            } else {
                // Blend the new reading into the stored signal strength
                cell
                    .setSignalStrength((int) (cell.getSignalStrength() * 0.8F + newCell.getSignalStrength() * 0.2F));
                ((TileResultHolder) entries.elementAt(i)).fileSize = System.currentTimeMillis();
                (((TileResultHolder) entries.elementAt(i)).resultCode) += 10;
                // Example blend: a stored -80 and a new -60 give -80*0.8 + -60*0.2 = -76. The int
                // cast truncates toward zero.
                found = true;
            }
        }
        if (!found) {
            TileResultHolder newEntry = new TileResultHolder();
            // A new CellId is built from the reading's fields, so later blending changes the
            // stored entry and not the caller's object.
            newEntry.tile = new CellId(newCell.getMcc(), newCell.getMnc(), newCell.getLac(), newCell.getCid(), newCell.getSignalStrength());
            newEntry.fileSize = System.currentTimeMillis();
            newEntry.resultCode = 10;
            entries.addElement(newEntry);
        }
    }

    /**
     * Works like updateCellEntry, matching on tile x, y and z and aging only TileCoordinate
     * entries.
     */
    private void updateWifiEntry(TileCoordinate newTile) {
        boolean found = false;
        for (int i = 0; i < entries.size(); i++) {
            TileResultHolder holder = (TileResultHolder) entries.elementAt(i);
            // A null holder or a non-TileCoordinate entry is skipped.
            if (holder == null || !TileCoordinate.class.isInstance(holder.tile)) {
                continue;
            }
            TileCoordinate tile = (TileCoordinate) ((TileResultHolder) entries.elementAt(i)).tile;
            if (tile.getTileY() != newTile.getTileY() || tile.getTileX() != newTile.getTileX()
                || tile.getTileZ() != newTile.getTileZ()) {
                ((TileResultHolder) entries.elementAt(i)).resultCode -= 2;
                if (((TileResultHolder) entries.elementAt(i)).resultCode > 0
                    && System.currentTimeMillis() - ((TileResultHolder) entries.elementAt(i)).fileSize <= ENTRY_TIMEOUT_MS) {
                    continue;
                }
                entries.removeElementAt(i);
                i--;
            } else {
                tile.setSignalStrength((int) (tile.getSignalStrength() * 0.8F + newTile.getSignalStrength() * 0.2F));
                ((TileResultHolder) entries.elementAt(i)).fileSize = System.currentTimeMillis();
                (((TileResultHolder) entries.elementAt(i)).resultCode) += 10;
                found = true;
            }
        }
        if (!found) {
            TileResultHolder newEntry = new TileResultHolder();
            newEntry.tile = new TileCoordinate(newTile.getTileX(), newTile.getTileY(), newTile.getTileZ(), newTile.getSignalStrength());
            newEntry.fileSize = System.currentTimeMillis();
            newEntry.resultCode = 10;
            entries.addElement(newEntry);
        }
    }

    /**
     * Returns the live Vector, so callers see later updates and removals.
     */
    public Vector getEntries() {
        return entries;
    }

    /**
     * Readings that are neither TileCoordinate nor CellId are ignored.
     */
    public void update(SignalReading newTile) {
        if (newTile == null || entries == null) {
            return;
        }

        if (TileCoordinate.class.isInstance(newTile)) {
            updateWifiEntry((TileCoordinate) newTile);
        } else if (CellId.class.isInstance(newTile)) {
            updateCellEntry((CellId) newTile);
        }
    }

    @Override
    public void onLifecycleEvent(short event) {
        // Drops the singleton so the next getInstance starts with an empty history.
        if (event == 1) {
            instance = null;
        }

    }

    /**
     * Empties the list and drops the singleton; the next getInstance creates a fresh cache.
     */
    public synchronized void destroy() {
        if (entries != null) {
            entries.removeAllElements();
        }
        instance = null;
    }
}
