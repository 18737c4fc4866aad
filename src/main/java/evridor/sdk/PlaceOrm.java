/*
 * Maps Place objects of one class to serialized records in a PlaceStore and keeps at most capacity
 * active places. Places are written with serialize into DataOutputStream bytes and read back with
 * deserialize. loadPlaces also assigns ids and deletes records beyond capacity. Writes run inside
 * store transactions: setTransactionSuccessful marks the commit and endTransaction closes it.
 * Records already synced (sync flag 1) are only flagged deleted so a later sync can see them,
 * while unsynced ones are removed outright.
 */
package evridor.sdk;

import android.util.Log;

import com.evridor.common.data.FavoritePlace;
import com.evridor.common.data.Place;
import com.evridor.common.internal.SdkConfig;
import com.evridor.search.place.PlaceError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class PlaceOrm<T extends Place> {
    private static final String TAG = "PlaceOrm";
    private PlaceStore store;
    /**
     * Upper bound on active places: addPlaces rejects batches that would exceed it, and loadPlaces
     * deletes records at or past this index.
     */
    private int capacity;
    /**
     * Must have an accessible no-arg constructor, because loadPlaces builds each place with
     * newInstance.
     */
    private Class<T> placeClass;

    public PlaceOrm(Class<T> placeClass, PlaceStore store, int capacity) {
        this.store = store;
        this.capacity = capacity;
        this.placeClass = placeClass;
    }

    /**
     * Prints only when SdkConfig.useLocalCache is set, so all record tracing in this class depends
     * on that flag.
     */
    private void logRecord(PlaceStore.PlaceRecord record, String msg) {
        if (SdkConfig.useLocalCache) {
            Log.i(TAG, msg + " " + record.toString());
        }
    }

    /**
     * Returns null on success, or PlaceError code 2 wrapping any exception; an exception ends the
     * loop, so later records are neither loaded nor trimmed.
     */
    private PlaceError loadPlaces(List<T> loadedPlaces) {
        PlaceError error = null;

        try {
            List<PlaceStore.PlaceRecord> records = store.getActive();

            for (int i = 0; i < records.size(); ++i) {
                PlaceStore.PlaceRecord record = records.get(i);
                logRecord(record, "getPlaces");

                // Skip deleted records
                if (record.getDelFlag() == 1) {
                    continue;
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(record.getData());
                DataInputStream dis = new DataInputStream(bais);
                // newInstance yields a plain Place, hence the unchecked casts to T further down.
                Place place = this.placeClass.newInstance();
                place.deserialize(dis);
                place.setRowId(record.getRowId());

                // Copy server id if set, else use the row id
                if (record.getServerId() != 0) {
                    place.setId(record.getServerId());
                } else {
                    place.setId((int) record.getRowId());
                }

                // Unsynced records keep the row id as id
                if (record.getSyncFlag() == 0) {
                    // This overrides any server id set just above: a record with server id 500 and
                    // sync flag 0 ends up with its row id, narrowed to int.
                    place.setId((int) record.getRowId());
                }

                // Records beyond capacity are deleted
                if (i < capacity) {
                    // i counts every active record, including skipped deleted ones, so with
                    // capacity 3 the fourth record is trimmed even if an earlier one was skipped.
                    if (loadedPlaces != null) {
                        loadedPlaces.add((T)place);
                    }
                } else {
                    // deletePlace runs its own transaction for each trimmed record, and its result
                    // is ignored here.
                    deletePlace((T)place);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = new PlaceError(2, e);
        }
        return error;
    }


    /**
     * Clears every record and resets both the value and the generation of notifyKey to 0 in one
     * transaction; an exception skips setTransactionSuccessful, so the commit is never marked.
     */
    public void notifyPlaceUpdate(String notifyKey, GenerationalStore gs) {
        store.beginTransaction();
        try {
            store.clearAll();

            gs.setIntValue(notifyKey, 0);
            gs.setGenerationInt(notifyKey, 0);
            store.setTransactionSuccessful();
        } finally {
            store.endTransaction();
        }
    }

    /**
     * Returns PlaceError code 4 when no record has the place's row id. Otherwise it replaces the
     * bytes, sets the modified flag and stamps the current time. Callers open and close the
     * transaction.
     */
    private PlaceError savePlace(T place) throws IOException {
        PlaceError err = null;

        PlaceStore.PlaceRecord rec = store.findByRowId(place.getRowId());
        if (rec == null) {
            err = new PlaceError(4);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            place.serialize(dos);
            rec.setData(baos.toByteArray());
            rec.setModFlag(1);
            rec.setTimestamp(System.currentTimeMillis());

            // Only FavoritePlace carries an order number, which is copied into its own record
            // field next to the serialized bytes.
            if (place instanceof FavoritePlace) {
                int num = ((FavoritePlace) place).getOrderNumber();
                rec.setOrderNumber(num);
            }
            store.update2(rec);
        }
        return err;
    }

    /**
     * Commits only when savePlace found the record; an IOException from serialization becomes
     * PlaceError code 2 and nothing is committed.
     */
    public PlaceError storePlace(T place) {
        PlaceError err = null;
        store.beginTransaction();
        try {
            err = savePlace(place);

            // Set commit flag if no error
            if (err == null) {
                store.setTransactionSuccessful();
            }
        } catch (IOException e) {
            e.printStackTrace();
            err = new PlaceError(2, e);
        } finally {
            store.endTransaction();
        }
        return err;
    }

    /**
     * When the row id is unknown it returns PlaceError code 4 and never marks the transaction
     * successful.
     */
    public PlaceError deletePlace(T place) {
        PlaceError err = null;
        store.beginTransaction();
        try {
            PlaceStore.PlaceRecord rec = store.findByRowId(place.getRowId());
            if (rec == null) {
                err = new PlaceError(4);
            } else {
                logRecord(rec, "deletePlace record");
                if (rec.getSyncFlag() == 1) {
                    // Mark deleted for sync later
                    rec.setDelFlag(1);
                    rec.setTimestamp(System.currentTimeMillis());
                    store.update2(rec);
                } else {
                    // Remove from store right now
                    store.deleteRow(place.getRowId());
                }
                store.setTransactionSuccessful();
            }
        } finally {
            store.endTransaction();
        }

        return err;
    }

    /**
     * Inserts one new record per place in a single transaction, then writes each assigned row id
     * back into its place as both row id and id.
     */
    public PlaceError addPlaces(List<T> places) {
        PlaceError err = null;
        int ids[] = new int[places.size()];
        store.beginTransaction();
        // -1 means the active count has not been read yet, so countActive runs once, on the first
        // iteration.
        int currentCount = -1;

        try {
            for (int i = 0; i < places.size(); ++i) {
                Place place = places.get(i);
                if (currentCount < 0) {
                    currentCount = store.countActive();
                    // The whole batch is checked up front: 8 active plus 3 new with capacity 10
                    // returns code 1 before any insert, and the early return still passes through
                    // finally to endTransaction.
                    if ((currentCount + places.size()) > capacity) {
                        err = new PlaceError(1);
                        return err;
                    }
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                place.serialize(dos);
                // Row id -1 is given for the new record, and the real row id is read back from rec
                // after insert2.
                PlaceStore.PlaceRecord rec = new PlaceStore.PlaceRecord(-1, baos.toByteArray());
                if (place instanceof FavoritePlace) {
                    int num = ((FavoritePlace) place).getOrderNumber();
                    rec.setOrderNumber(num);
                }
                store.insert2(rec);

                long rowId = rec.getRowId();
                ids[i] = (int) rowId;
            }
            store.setTransactionSuccessful();
            // Ids are copied into the places only after every insert has run, so a batch rejected
            // for capacity leaves the places unchanged.
            for (int i = 0; i < places.size(); ++i) {
                Place p = places.get(i);
                p.setRowId(ids[i]);
                p.setId(ids[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            store.endTransaction();
        }

        return null;
    }

    /**
     * Besides filling the list, this deletes records beyond capacity as a side effect of
     * loadPlaces.
     */
    public PlaceError getPlaces(List<T> places) {
        return loadPlaces(places);
    }

    /**
     * Stops at the first place whose record is missing and returns that error;
     * setTransactionSuccessful is still called after such a break.
     */
    public PlaceError savePlaces(List<T> places) {
        PlaceError err = null;

        store.beginTransaction();
        try {
            for (T place : places) {
                err = savePlace(place);

                if (err != null) {
                    break;
                }
            }
            store.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
            err = new PlaceError(2, e);
        } finally {
            store.endTransaction();
        }
        return err;
    }


    public boolean hasChanged() {
        // True when the store reports at least one pending change.
        return (store.countPendingChanges() == 0) ? false : true;
    }

    public PlaceError deleteAllPlaces() {

        // Unsynced rows are deleted, synced rows are marked deleted
        List<PlaceStore.PlaceRecord> records = store.getAll();
        // Both arrays are sized for all records, and the counters tell the store calls how many
        // leading entries to use.
        long rowIdsAdd[] = new long[records.size()];
        long rowIdsDel[] = new long[records.size()];

        int rowCountAdd = 0;
        int rowCountDel = 0;
        for (PlaceStore.PlaceRecord pr : records) {
            logRecord(pr, "deleteAllPlaces");
            if (pr.getSyncFlag() == 1) {
                rowIdsDel[rowCountDel] = pr.getRowId();
                rowCountDel++;
            } else {
                rowIdsAdd[rowCountAdd] = pr.getRowId();
                rowCountAdd++;
            }
        }
        // Records are read and split before the transaction opens, and the delete and the mark
        // then share one commit.
        store.beginTransaction();
        try {
            // Delete rows which have not yet been synced
            store.deleteRowIds(rowIdsAdd, rowCountAdd);

            // Mark rows for deletion which have already been synced
            store.markDeleted(rowIdsDel, rowCountDel);

            store.setTransactionSuccessful();
        } finally {
            store.endTransaction();
        }
        return null;
    }

    // Logs every record of the store
    public void dumpStore() {
        // Nothing is printed unless SdkConfig.useLocalCache is true, because logRecord checks that
        // flag.
        List<PlaceStore.PlaceRecord> records = store.getAll();
        for (PlaceStore.PlaceRecord rec : records) {
            logRecord(rec, "dumpStore");
        }
    }

    // Trim to max capacity
    public void trimToCapacity() {
        // Loading runs only when the active count exceeds capacity, for example 12 active with
        // capacity 10.
        if (store.countActive() > capacity) {
            // Loading deletes the records beyond capacity
            loadPlaces(null);
        }
    }
}
