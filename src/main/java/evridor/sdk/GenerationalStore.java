/*
 * Integer values and per-key generation counters held as string entries over a KeyValueTable. All
 * entries are read once at construction and then scanned and updated in memory. Each write is also
 * pushed to the backing table. A generation is kept under a separate derived key next to the
 * value's own key.
 */
package evridor.sdk;

import java.util.Iterator;
import java.util.List;

public class GenerationalStore {

    private KeyValueTable backing;

    private List<KeyValueTable.Entry> entries;

    public GenerationalStore(KeyValueTable store) {
        backing = store;
        entries = backing.getAll();
    }

    private String generationKey(String key) {
        // For example, "maps" becomes "maps-generation", so a generation never shares an entry
        // with the plain value.
        return key + "-generation";
    }

    public void setIntValue(String key, int value) {
        putInt(key + "", value);
    }

    public int getIntValue(String key) {
        return getInt(key +"");
    }

    public int getGenerationInt(String key) {
        return getInt(generationKey(key));
    }

    public boolean hasGeneration(String key) {
        return get(generationKey(key)) != null;
    }

    public void setGenerationInt(String key, int gen) {
        putInt(generationKey(key), gen);
    }

    /**
     * Despite its name, this persists changes to an existing entry through backing.updateValue;
     * put uses it after editing the entry in place.
     */
    void removeEntry(KeyValueTable.Entry e2) {
        backing.updateValue(e2);
    }

    void saveEntry(KeyValueTable.Entry e2) {
        backing.insertEntry(e2);
    }

    public String get(String key2) {
        for (Iterator<KeyValueTable.Entry> i = entries.iterator(); i.hasNext();) {
            KeyValueTable.Entry e = i.next();
            if (e.getKey().equals(key2)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * A missing key reads as 0, while a stored non-numeric string throws NumberFormatException.
     */
    int getInt(String key2) {
        String val = get(key2);
        return val != null ? Integer.parseInt(val) : 0;
    }

    /**
     * An existing key is updated both in the cached list and in the backing table. A new key is
     * inserted into the table first and then appended to the list, so later get calls see it
     * without a reload.
     */
    public void put(String key, String value) {
        for (Iterator<KeyValueTable.Entry> i = entries.iterator(); i.hasNext();) {
            KeyValueTable.Entry e = i.next();
            if (e.getKey().equals(key)) {
                e.setValue(value);
                removeEntry(e);
                return;
            }
        }
        KeyValueTable.Entry entry = new KeyValueTable.Entry(key, value);
        saveEntry(entry);
        entries.add(entry);
    }

    void putInt(String key, int value) {
        put(key, Integer.toString(value));
    }
}
