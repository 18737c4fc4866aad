/*
 * Receives the lifecycle events of an Android SQLiteDatabase: creation, configuration, opening,
 * and schema version changes in either direction, each with the open database.
 */
package evridor.sdk;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCallback
{

    public abstract void onCreate(SQLiteDatabase sqlitedatabase);

    public abstract void onConfigure(SQLiteDatabase db);
    
    public abstract void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void onOpen(SQLiteDatabase sqlitedatabase);

    public abstract void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion);
}
