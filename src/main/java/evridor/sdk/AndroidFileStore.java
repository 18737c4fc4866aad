/*
 * Opens, creates and deletes named record stores under the app's private files directory, and
 * opens data stores through the same context. One shared instance holds the directory path, built
 * once from the first context given.
 */
package evridor.sdk;

import android.content.Context;

import com.jalnetec.pal.store.DataStore;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.pal.store.RecordStore;
import com.jalnetec.pal.store.StoreManager;

import java.io.IOException;

public class AndroidFileStore implements StoreManager{

	private Context context;
	private String rootPath = "";
	private static AndroidFileStore instance;

	private AndroidFileStore(Context context){
		this.context = context;
		this.rootPath = this.context.getFilesDir().getAbsolutePath().concat("/");	
	}

	/**
	 * Later calls return the first instance and ignore the context they pass.
	 */
	public static final AndroidFileStore getInstance(Context context){
		if(null == instance){
			instance = new AndroidFileStore(context);
		}
		return instance;
	}

	@Override
	public void removeStore(String name) throws NimStoreException {
		try {
			// Opens without the create-if-needed flag; a store that is not ready is left alone, so
			// removing a missing name does nothing.
			FileStore f = new FileStore(rootPath, name, false);
			if(f.isReady()){
				f.deleteStore();
			}
		} catch (IOException e) {
			throw new NimStoreException(e.getMessage());
		}
	}

	@Override
	public RecordStore openStore(String name, boolean ifNeeded) throws NimStoreException {
		try {
			FileStore f = new FileStore(rootPath, name, ifNeeded);
			// This not-found exception is caught just below and rethrown with only its message, as
			// are all other failures.
			if(!f.isReady()) throw new NimStoreException((new StringBuilder(String.valueOf(name))).append(" Not found").toString());
			return f;
			
		} catch (Exception e) {
			throw new NimStoreException(e.getMessage());
		}
	}


	@Override
	public DataStore openDataStore(String name, boolean ifNeeded)
			throws NimStoreException {
		try{
			return new FileDataStore(context, name, ifNeeded);
		} catch (IOException e) {
			throw new NimStoreException(e);
		}
	}

}
