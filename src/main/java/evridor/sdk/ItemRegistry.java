package evridor.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ItemRegistry is a hashtable which maintains a mapping between keys and
 * items, with a cached list of the items for indexed access.
 *
 */
public class ItemRegistry {

	/** Items by key */
	private Hashtable<String,StateResettable> entries = new Hashtable<String,StateResettable>();
	/**
	 * Cached list of the items, rebuilt on demand after being invalidated
	 */
	private Vector<StateResettable> cache=null;
    
	/**
	 * Built lazily from the Hashtable, so index order follows its enumeration, not insertion
	 * order.
	 */
	private Vector<StateResettable> snapshot(){
		if (cache==null) {
			cache=new Vector<StateResettable>();
			for (Enumeration e=entries.elements();e.hasMoreElements();){
				StateResettable p=(StateResettable) e.nextElement();
				cache.add(p);
			}
		}
		return this.cache;
	}
	private void invalidate() {
		cache=null;
	}

	/**
	 * Get an item by its key
	 * @param key item key
	 * @return item
	 */
	public StateResettable getByKey(String key) {
		return entries.get(key);
	}

	
	/**
	 * Add an item to the registry
	 *
	 * @param key item key
	 * @param val item to be stored
	 */
	public void put(String key, StateResettable val) {
		// Same key replaces the old item; Hashtable rejects null keys and values.
		entries.put(key, val);
		//invalidate the cache
		invalidate();
	}

	/**
	 * Indices hold only until the next put or reset, which rebuild the list.
	 */
	public StateResettable getAt(int index) {
		Vector<StateResettable> snap = snapshot();
	    return snap.get(index);
	}

	public void reset() {
		invalidate();
		this.entries.clear();
	}
	public int size() {
	    Vector<StateResettable> snap = snapshot();
	    return snap.size();
	}
}
