/*
 * Stores string key/value pairs in one SQLite table whose name is fixed at construction, so
 * several instances can share a database helper while using different tables. Every operation goes
 * through the inherited getDatabase. onCreate makes the key column the primary key, and onUpgrade
 * drops and recreates the table, discarding every stored pair.
 */
package evridor.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Vector;

public class KeyValueTable extends DatabaseAccess
{

    public KeyValueTable(final DatabaseOpenHelper dbHelper, final String tableName)
    {
        super(dbHelper);
        _tableName = tableName;
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when the primary key already exists, so
     * a duplicate key leaves the old value in place. updateValue is the way to change it.
     */
    public void insertEntry(final Entry entry)
    {
        final ContentValues nvps = new ContentValues();
        nvps.put(KEY, entry.getKey());
        nvps.put(VALUE, entry.getValue());
        getDatabase().insert(_tableName, null, nvps);
    }

    public void deleteByKey(final String key)
    {
        getDatabase().delete(_tableName, KEY + "=?", new String[] { key });
    }

    public void updateValue(final Entry entry)
    {
        final ContentValues nvps = new ContentValues();
        nvps.put(VALUE, entry.getValue());
        // Rows are matched by key only. If no row has that key, nothing is written and no row is
        // created.
        getDatabase().update(_tableName, nvps, KEY + "=?", new String[] { entry.getKey() });
    }

    public List<Entry> getAll()
    {
        final List<Entry> entries = new Vector<Entry>();
        // Null columns selects every column in table order, which is why index 0 is the key and
        // index 1 the value, as laid out in onCreate. The cursor is closed in finally even if
        // reading a row fails.
        final Cursor cursor = getDatabase().query(_tableName, null, null, null, null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                final String key = cursor.getString(0);
                final String value = cursor.getString(1);
                entries.add(new Entry(key, value));
            }
        }
        finally
        {
            cursor.close();
        }
        return entries;
    }

    public void deleteAll()
    {
        getDatabase().delete(_tableName, null, null);
    }

    public int getCount()
    {
        // On an empty table count(*) returns 0.
        return (int) DatabaseUtils.longForQuery(getDatabase(), "select count(*) from " + _tableName, null);
    }

    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        db.execSQL("create table " + _tableName + " (" + KEY + " STRING PRIMARY KEY, " + VALUE + " STRING);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + _tableName);
        onCreate(db);
    }

    private String _tableName;

    private static final String KEY = "key";
    private static final String VALUE = "value";

    static class Entry
    {

        Entry(final String key, final String value)
        {
            _key = key;
            _value = value;
        }

        String getKey()
        {
            return _key;
        }

        String getValue()
        {
            return _value;
        }

        void setKey(final String key)
        {
            _key = key;
        }

        void setValue(final String value)
        {
            _value = value;
        }

        private String _key;
        private String _value;
    }
}
