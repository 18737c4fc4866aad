/*
 * Routes every SQLiteOpenHelper lifecycle callback for the database file named "place" to each
 * registered DatabaseCallback, in the order the callbacks were added. The helper owns no schema
 * itself; components create, migrate and configure their own tables when the framework calls in.
 */
package evridor.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "place";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and that call is
     * passed on to every component.
     */
    private static final int DB_VERSION = 10;

    Vector<DatabaseCallback> components = new Vector<DatabaseCallback>();
    public DatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Register before the database is first opened: a component added after onCreate has run never
     * receives it.
     */
    public void addComponent(DatabaseCallback component) {
        components.add(component);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        for (int i = 0; i < components.size(); i++) {
            components.elementAt(i).onConfigure(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < components.size(); i++) {
            components.elementAt(i).onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = 0; i < components.size(); i++) {
            components.elementAt(i).onDowngrade(db,
                    oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        for (int i = 0; i < components.size(); i++) {
            components.elementAt(i).onOpen(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = 0; i < components.size(); i++) {
            components.elementAt(i).onUpgrade(db,
                    oldVersion, newVersion);
        }
    }
    
}
