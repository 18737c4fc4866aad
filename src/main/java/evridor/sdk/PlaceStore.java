/*
 * Stores serialized place entries as blobs in one SQLite table whose name is given at
 * construction, so one class can serve several lists, such as the recents and favorites names it
 * defines. Each row carries data, a timestamp, local and server ids, and sync, modification and
 * deletion flags. PlaceRecord mirrors a row, and readRecord and toValues convert between the two.
 * Deletion can be soft, by setting del_flag and later calling purgeDeleted, or immediate.
 * countPendingChanges counts rows with the mod or del flag set, and markSynced records a server id
 * and clears the mod flag. List queries return rows newest first by timestamp.
 */
package evridor.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.List;
import java.util.Vector;

/**
 * {@link PlaceStore} keeps place records in an SQLite table.
 * <p>
 * The class will create a new SQLite table or drop and re-create an
 * existing table on demand. Methods are provided for inserting,
 * deleting and updating the stored items by row id or server id. Data
 * may be extracted either singly or as a whole.
 */
public class PlaceStore extends DatabaseAccess
{
    private static final String TAG = "PlaceStore";

    /**
     * One row of the place table.
     */
    static class PlaceRecord
    {
        /**
         * Row id assigned by SQLite on insert; zero until insert2 sets it.
         */
        private long rowId;
        private byte[] data;
        private long timestamp;	// UTC milliseconds since 1970
        private int localId;
        private int serverId;
        private int syncFlag;
        private int modFlag;
        private int delFlag;
        private int orderNumber;

        /**
         * New records start modified and stamped with the current time, matching the table's
         * mod_flag default of 1, so a fresh entry counts as a pending change.
         */
        PlaceRecord()
        {
            modFlag = 1;
            timestamp = System.currentTimeMillis();
        }

        /**
         * Chains to the default constructor first, so the mod flag and timestamp are set before
         * the row id and data.
         */
        PlaceRecord(long rowId, byte[] data)
        {
            this();
            this.rowId = rowId;
            this.data = data;
        }

        void setLocalId(int localId)
        {
            this.localId = localId;
        }

        void setServerId(int serverId)
        {
            this.serverId = serverId;
        }

        void setSyncFlag(int syncFlag)
        {
            this.syncFlag = syncFlag;
        }

        void setModFlag(int modFlag)
        {
            this.modFlag = modFlag;
        }

        void setDelFlag(int delFlag)
        {
            this.delFlag = delFlag;
        }

        byte[] getData()
        {
            return data;
        }

        int getOrderNumber()
        {
            return orderNumber;
        }

        long getRowId()
        {
            return rowId;
        }

        long getTimestamp()
        {
            return timestamp;
        }

        int getLocalId()
        {
            return localId;
        }

        int getServerId()
        {
            return serverId;
        }

        int getSyncFlag()
        {
            return syncFlag;
        }

        int getModFlag()
        {
            return modFlag;
        }

        int getDelFlag()
        {
            return delFlag;
        }

        void setData(byte[] data)
        {
            this.data = data;
        }

        void setOrderNumber(int orderNumber)
        {
            this.orderNumber = orderNumber;
        }

        void setRowId(long rowId)
        {
            this.rowId = rowId;
        }

        void setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
        }

        /**
         * Data bytes are shown only as present or null, which keeps blobs out of log text.
         */
        @Override
        public String toString()
        {
            return new StringBuffer()
                .append("(rid, data, ts, lid, sid, sf, mf, df, on) = (")
                .append(rowId)
                .append(", ")
                .append((data != null) ? "..." : "null")
                .append(", ")
                .append(timestamp)
                .append(", ")
                .append(localId)
                .append(", ")
                .append(serverId)
                .append(", ")
                .append(syncFlag)
                .append(", ")
                .append(modFlag)
                .append(", ")
                .append(delFlag)
                .append(", ")
                .append(orderNumber)
                .append(')')
                .toString();
        }
    }

    private static final String RID_COLUMN = "rid";
    private static final String DATA_COLUMN = "data";
    private static final String TIMESTAMP_COLUMN = "timestamp";
    private static final String LOCAL_ID_COLUMN = "local_id";
    private static final String SERVER_ID_COLUMN = "server_id";
    private static final String SYNC_FLAG_COLUMN = "sync_flag";
    private static final String MOD_FLAG_COLUMN = "mod_flag";
    private static final String DEL_FLAG_COLUMN = "del_flag";
    private static final String ORDER_NO_COLUMN = "order_no";

    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE_A = 1;
    public static final int ONE_VALUE_B = 1;
    public static final int ONE_VALUE_C = 1;

    public static final String RECENTS = "recents";
    public static final String FAVORITES = "favorites";

    /**
     * Table this store works on; every query, the create statement and the upgrade drop use it.
     */
    private String tableName;


    public PlaceStore(DatabaseOpenHelper helper, String tableName)
    {
        super(helper);
        this.tableName = tableName;
    }

    /**
     * Joins the first count ids into a parenthesized list for an SQL in clause; for ids {4, 9, 12}
     * and count 2 it yields (4, 9). Count must not exceed the array length.
     */
    private String formatIdList(long[] rowIds, int count)
    {
        StringBuffer sb = new StringBuffer();

        sb.append('(');
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(rowIds[i]);
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Reads columns by index, relying on a query with null columns returning every column in the
     * order onCreate defines: rid, data, timestamp, local_id, server_id, sync_flag, mod_flag,
     * del_flag, order_no. Reordering the schema shifts every field.
     */
    private PlaceRecord readRecord(Cursor c)
    {
        PlaceRecord entry = new PlaceRecord();

        entry.setRowId(c.getLong(0));
        entry.setData(c.getBlob(1));
        entry.setTimestamp(c.getLong(2));
        entry.setLocalId(c.getInt(3));
        entry.setServerId(c.getInt(4));
        entry.setSyncFlag(c.getInt(5));
        entry.setModFlag(c.getInt(6));
        entry.setDelFlag(c.getInt(7));
        entry.setOrderNumber(c.getInt(8));
        return entry;
    }

    /**
     * Ordering comes from getOrderClause, so subclasses can change it; a null where clause selects
     * every row. The cursor is closed even if reading fails.
     */
    private List<PlaceRecord> queryList(String whereClause)
    {
        List<PlaceRecord> list = new Vector<PlaceRecord>();
        String orderBy = getOrderClause();
        Cursor c = getDatabase().query(tableName, null, whereClause, null,
                null, null, orderBy);

        try {
            while (c.moveToNext()) {
                PlaceRecord entry = readRecord(c);
                list.add(entry);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * No ordering is applied, so when several rows match, SQLite decides which one is returned;
     * returns null when none match.
     */
    private PlaceRecord queryFirst(String whereClause)
    {
        Cursor c = getDatabase().query(tableName, null, whereClause,
                null, null, null, null);

        try {
            if (c.moveToFirst()) {
                return readRecord(c);
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * The row id is left out, so insert lets SQLite assign it and update does not change it.
     */
    private ContentValues toValues(PlaceRecord entry)
    {
        ContentValues values = new ContentValues();

        values.put(DATA_COLUMN, entry.getData());
        values.put(TIMESTAMP_COLUMN, entry.getTimestamp());
        values.put(LOCAL_ID_COLUMN, entry.getLocalId());
        values.put(SERVER_ID_COLUMN, entry.getServerId());
        values.put(SYNC_FLAG_COLUMN, entry.getSyncFlag());
        values.put(MOD_FLAG_COLUMN, entry.getModFlag());
        values.put(DEL_FLAG_COLUMN, entry.getDelFlag());
        values.put(ORDER_NO_COLUMN, entry.getOrderNumber());
        return values;
    }

    /**
     * Insert the entry and store its new row id in it.
     */
    public void insert2(PlaceRecord entry)
    {
        ContentValues values = toValues(entry);

        // SQLite insert returns -1 on failure, and that value is then stored as the entry's row
        // id.
        long rowId = getDatabase().insert(tableName, null, values);
        entry.setRowId(rowId);
    }

    /**
     * Delete an item from the current table by server id.
     */
    public void deleteByServerId(int serverId)
    {
        String whereClause = SERVER_ID_COLUMN + " = " + serverId;

        getDatabase().delete(tableName, whereClause, null);
    }

    /**
     * Keeps the maxItems rows with the highest row ids, which are the most recently inserted, and
     * deletes the rest; with maxItems 3 and rows 1 to 5, rows 1 and 2 go. This uses rid order, not
     * the timestamp order used for listing.
     */
    public void trimToCount(int maxItems) {
        getDatabase().delete(tableName,
                "rid not in (select rid from " + tableName + " order by rid desc limit ?)",
                new String[] { Long.toString(maxItems) });
    }

    /**
     * Affects every row with that local id, not a single row.
     */
    public void clearModFlag(int localId)
    {
        ContentValues values = new ContentValues();

        values.put(MOD_FLAG_COLUMN, ZERO_VALUE);
        getDatabase().update(tableName, values, LOCAL_ID_COLUMN + "=?",
            new String[] { Integer.toString(localId) });
    }

    /**
     * Replace the data associated with passed object. The entry is not
     * mutated in any way.
     */
    public void update2(PlaceRecord entry) {
        // Matches by row id, so an entry never inserted, with row id 0, updates nothing because
        // autoincrement ids start at 1.
        ContentValues values = toValues(entry);

        getDatabase().update(tableName, values, RID_COLUMN + " = ?",
                new String[] {Long.toString(entry.getRowId())});
    }

    public void deleteRowIds(long[] rowIds, int count)
    {
        // A zero or negative count returns early, which also avoids building an empty in ()
        // clause.
        if (count <= 0) {
            return;
        }
        String whereClause = RID_COLUMN + " in " + formatIdList(rowIds, count);
        getDatabase().delete(tableName, whereClause, null);
    }

    /**
     * Fetch the entry associated with the passed rowid. If no such
     * element exists, null is returned.
     */
    public PlaceRecord findByRowId(long rowId)
    {
        String whereClause = RID_COLUMN + " = " + rowId;
        return queryFirst(whereClause);
    }

    /**
     * Soft delete: rows stay in the table with del_flag 1 until purgeDeleted removes them, and
     * getActive and countActive skip them in the meantime.
     */
    public void markDeleted(long[] rowIds, int count)
    {
        if (count <= 0) {
            return;
        }
        String whereClause = RID_COLUMN + " in " + formatIdList(rowIds, count);
        ContentValues values = new ContentValues();

        values.put(DEL_FLAG_COLUMN, 0x01);
        getDatabase().update(tableName, values, whereClause, null);
    }

    /**
     * Return the first entry with the passed ServerId. If no such
     * element exists, null is returned.
     */
    public PlaceRecord findByServerId(long serverId)
    {
        String whereClause = SERVER_ID_COLUMN + " = " + serverId;
        return queryFirst(whereClause);
    }

    public void deleteRow(long rowId)
    {
        getDatabase().delete(tableName, RID_COLUMN + "=?",
                new String[] { Long.toString(rowId) });
    }

    public List<PlaceRecord> getActive()
    {
        return queryList(DEL_FLAG_COLUMN + " == 0");
    }

    public List<PlaceRecord> getAll()
    {
        return queryList(null);
    }

    public void purgeDeleted()
    {
        getDatabase().delete(tableName, DEL_FLAG_COLUMN + " = 1", null);
    }

    /**
     * Report whether the store contains at least one deleted item.
     */
    public boolean hasDeleted()
    {
        // Checks for del_flag = 1 exactly, the value markDeleted writes.
        String countQuery = "select count(*) from " + tableName
                + " where del_flag = 1";
        int count = (int) DatabaseUtils.longForQuery(getDatabase(),
                countQuery, null);

        return count > 0;
    }

    /**
     * Reset the modification flag of all entries.
     */
    public void clearAllModFlags()
    {
        ContentValues values = new ContentValues();

        values.put(MOD_FLAG_COLUMN, ZERO_VALUE);
        getDatabase().update(tableName, values, null, null);
    }

    /**
     * A row counts once even if both flags are set, and a new unsynced row counts because mod_flag
     * starts at 1.
     */
    public int countPendingChanges()
    {
        String countQuery = "select count(*) from " +
                tableName + " where " +
                MOD_FLAG_COLUMN + " != 0" + " or " +
                DEL_FLAG_COLUMN + " != 0";
        return (int) DatabaseUtils.longForQuery(getDatabase(),
                countQuery, null);
    }

    public int countActive()
    {
        String countQuery = "select count(*) from " +
                tableName + " where " +
                DEL_FLAG_COLUMN + " = 0";

        return (int) DatabaseUtils.longForQuery(getDatabase(), countQuery,
                null);
    }

    public void clearAll()
    {
        getDatabase().delete(tableName, null, null);
    }

    /**
     * Return the number of items contained in this store.
     */
    public int count2()
    {
        String countQuery = "select count(*) from " + tableName;

        return (int) DatabaseUtils.longForQuery(getDatabase(), countQuery,
                null);
    }

    /**
     * Return the clause used to determine the output order of queried
     * entries.
     */
    protected String getOrderClause()
    {
        // Newest first by timestamp; override this to change the order used by getActive and
        // getAll.
        return TIMESTAMP_COLUMN + " DESC";
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Column defaults mirror PlaceRecord's constructor: mod_flag 1, the other integer columns
        // 0.
        StringBuffer buf = new StringBuffer()
            .append("create table ")
            .append(tableName)
            .append(" (")
            .append(RID_COLUMN).append(" integer primary key autoincrement").append(", ")
            .append(DATA_COLUMN).append(" blob").append(", ")
            .append(TIMESTAMP_COLUMN).append(" datetime").append(", ")
            .append(LOCAL_ID_COLUMN).append(" integer default 0").append(", ")
            .append(SERVER_ID_COLUMN).append(" integer default 0").append(", ")
            .append(SYNC_FLAG_COLUMN).append(" integer default 0").append(", ")
            .append(MOD_FLAG_COLUMN).append(" integer default 1").append(", ")
            .append(DEL_FLAG_COLUMN).append(" integer default 0").append(", ")
            .append(ORDER_NO_COLUMN).append(" integer default 0").append(");");
        String query = buf.toString();

        Log.d(TAG, query);
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops the table with its data and recreates it empty.
        String query = "DROP TABLE IF EXISTS " + tableName;

        db.execSQL(query);
        onCreate(db);
    }

    /**
     * Store the passed serverId into the table entry.
     */
    public void markSynced(int serverId, int localId)
    {
        // Updates every row with the local id: it stores the server id, sets the sync flag and
        // clears the mod flag, so the row is no longer pending unless it is marked deleted.
        ContentValues values = new ContentValues();

        values.put(SERVER_ID_COLUMN, serverId);
        values.put(SYNC_FLAG_COLUMN, ONE_VALUE_B);
        values.put(MOD_FLAG_COLUMN, ZERO_VALUE);
        getDatabase().update(tableName, values, LOCAL_ID_COLUMN + "=?",
                new String[] { Integer.toString(localId) });
    }

}
