/*
 * Wraps a KeyValueStore opened from the shared backend and forwards entry reads, writes, removals
 * and limits to it.
 */
package evridor.sdk;

import com.jalnetec.pal.store.KeyValueStore;
import com.jalnetec.pal.store.NimStoreException;

public class NamedStore extends PersistentStore {
	private KeyValueStore store;

	public NamedStore(KeyValueStore store, String name) {
		super(store, name);
		this.store = store;
	}

	public static NamedStore open(String key, boolean forWrite)
			throws NimStoreException {
		// The backend is opened and registered under the prefixed key, while the returned store
		// keeps the plain key as its name.
		String prefixedKey = prefixName(key);
		KeyValueStore backendStore = storeBackend.openStore(prefixedKey,
				forWrite);
		registerStore(backendStore, prefixedKey);
		return new NamedStore(backendStore, key);
	}

	public void setMaxEntries(int maxEntries) {
		this.store.setMaxEntries(maxEntries);
	}

	public void setSourceId(int sourceId) {
		this.store.setSourceId(sourceId);
	}

	public byte[] getBytes(String key) {
		return store.get(key);
	}

	public void put(String key, byte[] data) throws NimStoreException {
		this.store.put(key, data);
	}

	public boolean remove(String key) {
		return this.store.remove(key);
	}

	public KeyValueStore getStore() {
		return this.store;
	}
}
