/*
 * An SQLite store with two tables of the same schema, one for shortcuts and one for a suggestion
 * list. Each row holds an id, a blob and a millisecond timestamp. saveShortcut replaces a table's
 * whole contents with one row, getShortcuts reads every row of a table back as DataRecords, and
 * each clear method empties one table. onCreate creates only SHORTCUTS_TABLE and
 * SUGGESTION_LIST_TABLE, so those are the table names callers can pass.
 */
package evridor.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsDbHelper extends SQLiteOpenHelper {
	      
	   private static final int DATABASE_VERSION = 1;
	   private static final String DATABASE_NAME = "shortcutsDB";
	   private static final String KEY_NAME = "shortcut";
	   private static  final String COLUMN_ID = "id";
	   private static final String COLUMN_TIME_STAMP = "timeStamp";
	   
	   public static final String SHORTCUTS_TABLE = "shortcutsTable";
	   public static final String SUGGESTION_LIST_TABLE = "suggestionListTable";	  
	   	   
	   public ShortcutsDbHelper(Context context) {		   
	      super(context, DATABASE_NAME, null, DATABASE_VERSION);		      
	   }

	   public void saveShortcut(byte[] array, String tableName) {		  
		   
	      SQLiteDatabase l_dB = this.getWritableDatabase();
	      
	      // Deleting first means the table holds just the new row after each save, overwriting the
	      // previous blob.
	      l_dB.execSQL("delete from " + tableName);
	      
	      ContentValues l_values = new ContentValues();
	      
	      l_values.put(KEY_NAME, array);
	      // The timestamp column stores System.currentTimeMillis() and is read back as the
	      // record's version.
	      l_values.put(COLUMN_TIME_STAMP, System.currentTimeMillis());
	      
	      l_dB.insert(tableName, null, l_values);
	      	      
	      l_dB.close();
	   }
	   
	   public List<DataRecord> getShortcuts(String tableName) {
	      
		   List<DataRecord> contactList = new ArrayList<DataRecord>();
	      
		   String selectQuery = "SELECT  * FROM " + tableName;
	      
		   SQLiteDatabase db = this.getWritableDatabase();  
		   
		   // execSQL() is not used since it ignores any returned data
		   
		   Cursor cursor = db.rawQuery(selectQuery, null);	      
		      	
		   try {		   
			   if (cursor.moveToFirst()) {
				   do {
					   DataRecord record = new DataRecord();	 
					   // Columns are read by position in onCreate's order: 0 is the id, 1 the blob
					   // and 2 the timestamp. The id is fetched as text and parsed to an int.
					   record.assignId(Integer.parseInt(cursor.getString(0)));
					   record.setData(cursor.getBlob(1));		            		
					   record.setVersion(cursor.getLong(2));
					   contactList.add(record);
				   } while (cursor.moveToNext());
			   }
		   } finally {
			   // The cursor is closed in finally, so a parse or read failure still releases it.
			   cursor.close();
		   }
	      	      
	      return contactList;
	   }
	 
		public void clearShortcuts() {		  
			
			SQLiteDatabase l_db = this.getWritableDatabase();		   
			l_db.execSQL("delete from " + SHORTCUTS_TABLE);
		}	

		public void clearSuggestions() {		  
			
			SQLiteDatabase l_db = this.getWritableDatabase();		   
			l_db.execSQL("delete from " + SUGGESTION_LIST_TABLE);
		}	
		
		// Create the shortcuts and suggestion list tables

	   @Override
	   public void onCreate(SQLiteDatabase db) {
		   
		   // Both tables share one schema, so the positional reads in getShortcuts work on either
		   // table.
		   String CREATE_SHORTCUTS_TABLE_SQL =	"CREATE TABLE " + SHORTCUTS_TABLE + "(" + COLUMN_ID
           + " INTEGER PRIMARY KEY," + KEY_NAME 
           + " BLOB, " + COLUMN_TIME_STAMP + " INTEGER )";
		   
		   String CREATE_SUGGESTION_LIST_TABLE_SQL = "CREATE TABLE " + SUGGESTION_LIST_TABLE + "(" + COLUMN_ID
          + " INTEGER PRIMARY KEY," + KEY_NAME
          + " BLOB, " + COLUMN_TIME_STAMP + " INTEGER )";
		  
		   db.execSQL(CREATE_SHORTCUTS_TABLE_SQL); 
		   db.execSQL(CREATE_SUGGESTION_LIST_TABLE_SQL);
	   }

	   /**
	    * With DATABASE_VERSION at 1 no upgrade runs. Raising the version leaves the existing
	    * tables as they are unless code is added here.
	    */
	   @Override
	   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	   }   
}
