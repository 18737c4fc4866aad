package evridor.sdk;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Provides access to a database.
 *
 */
public abstract class DatabaseAccess implements DatabaseCallback {


	DatabaseOpenHelper openHelper;
	
	/**.
	 * @param openHelper the helper that provides access to the database files
	 */
	public DatabaseAccess(DatabaseOpenHelper openHelper) {
		// openHelper must be non-null. This instance registers itself as the helper's callback, so
		// the open, configure and downgrade hooks below come from it.
		this.openHelper = openHelper;
		this.openHelper.addComponent(this);
	}

	/**.
	 * Begin a transaction
	 */
	public void beginTransaction() {
		// Pair with endTransaction in a finally block, calling setTransactionSuccessful first.
		// Without that call, ending the transaction rolls it back.
		getDatabase().beginTransaction();
	}

	/**.
	 * End a transaction
	 */
	public void endTransaction() {
		getDatabase().endTransaction();
	}

	/**
	 * Every call asks the helper for the writable database.
	 */
	public SQLiteDatabase getDatabase() {
		return openHelper.getWritableDatabase();
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		//do nothing
	}

	/**Called when the database needs to be downgraded to an older version.
	 * Downgrading is not supported and always fails.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new SQLiteException("Can't downgrade database from version " +
				oldVersion + " to " + newVersion);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		//do nothing
	}

	/**.
	 * Indicate that all the SQL statements in the transaction scope are 
	 * executed successfully and the transaction can be committed.
	 */
	public void setTransactionSuccessful(){
		getDatabase().setTransactionSuccessful();
	}
}
