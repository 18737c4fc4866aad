/*
 * Map whose keys are held only through weak references, so an entry disappears once its key is
 * otherwise unreachable and has been collected. Each key is wrapped in a fresh WeakReference,
 * which compares by identity, so lookups scan every wrapper instead of hashing. Every method
 * except clear first purges wrappers whose key is gone.
 */
package evridor.sdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WeakCache<K, V>
{
  private ConcurrentHashMap<WeakReference<K>, V> entries = new ConcurrentHashMap();

  /**
   * Gathers the stale wrappers in a first pass and removes them in a second.
   */
  private void purgeStaleEntries() {
    List staleReferences = new ArrayList();
    Iterator iterator = this.entries.keySet().iterator();
    while (iterator.hasNext()) {
      Object reference = iterator.next();
      if (((WeakReference)reference).get() == null) {
        staleReferences.add(reference);
      }
    }
    iterator = staleReferences.iterator();
    while (iterator.hasNext()) {
      WeakReference reference = (WeakReference)iterator.next();
      this.entries.remove(reference);
    }
  }

  public void put(K key, V value)
  {
    purgeStaleEntries();
    if (key == null)
      return;
    // Putting a key equal to an existing one adds a second entry instead of replacing it, and get
    // then returns whichever matching entry the iteration reaches first.
    this.entries.put(new WeakReference(key), value);
  }

  public void clear()
  {
    this.entries.clear();
  }

  public V get(K key)
  {
    purgeStaleEntries();
    if (key == null) {
      return null;
    }
    Iterator iterator = this.entries.keySet().iterator();
    while (iterator.hasNext()) {
      WeakReference reference = (WeakReference)iterator.next();
      if (key.equals(reference.get())) {
        return this.entries.get(reference);
      }
    }
    return null;
  }

  public Set<K> keySet() {
    purgeStaleEntries();
    HashSet keys = new HashSet();
    Iterator iterator = this.entries.keySet().iterator();
    while (iterator.hasNext()) {
      WeakReference reference = (WeakReference)iterator.next();
      Object key = reference.get();
      if (key != null) {
        keys.add(key);
      }
    }
    return keys;
  }

  public void remove(K key) {
    purgeStaleEntries();
    WeakReference found = null;

    Iterator iterator = this.entries.keySet().iterator();
    while (iterator.hasNext()) {
      WeakReference reference = (WeakReference)iterator.next();
      // Matches by identity, whereas get matches with equals.
      if (reference.get() == key) {
        found = reference;
        break;
      }
    }

    if (found != null)
      this.entries.remove(found);
  }

  public int size()
  {
    purgeStaleEntries();
    return this.entries.size();
  }

  public Collection<V> values()
  {
    purgeStaleEntries();
    // Returns the map's live values view, not a copy.
    return this.entries.values();
  }
}
