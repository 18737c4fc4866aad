/*
 * Keeps a timestamp per data item, skipping items whose dataset id is on an exclusion list, and
 * can drop entries by item or by dataset id, or report the sum of all stored timestamps. All
 * methods synchronize on the cache.
 */
package evridor.sdk;

import com.jalnetec.nb.data.DataItem;

import java.util.Enumeration;
import java.util.Hashtable;

public class DatasetCache {

    private Hashtable timestamps = new Hashtable();
    private Hashtable datasetIds = new Hashtable();

    public synchronized void removeEntry(DataItem ds) {
        timestamps.remove(ds);
    }

    public synchronized void addEntry(DataItem ds, long timestamp) {
    	String id = StringUtils2.nullToEmpty(ds.getDatasetId());
    	// Items whose id was listed by setDatasetIds are never recorded; a null id counts as an
    	// empty string on both sides.
    	if(datasetIds.containsKey(id)) return;
        timestamps.put(ds, new Long(timestamp));
    }

    public synchronized void setDatasetIds(String[] ids) {
    	// Replaces the exclusion list rather than extending it, and does not remove entries that
    	// are already stored.
    	datasetIds.clear();
    	for(int i = 0; i < ids.length; i++) {
    		datasetIds.put(StringUtils2.nullToEmpty(ids[i]), "");
    	}
    }

    public synchronized void removeDatasets(String[] ids) {
    	if(ids == null || ids.length == 0) return;
    	Enumeration timestampsKeys = timestamps.keys();
    	while(timestampsKeys.hasMoreElements()){
    		DataItem ds = (DataItem) timestampsKeys.nextElement();
    		String id = ds.getDatasetId();
    		boolean found = false;
    		for(int i = 0; i < ids.length; i++) {
    			if(!StringUtils2.nullToEmpty(ids[i]).equals(id)) continue;
    			found = true;
    			break;
    		}
    		if(found) timestamps.remove(ds);
    	}
    }

    public synchronized long getTotal() {
        long total = 0;
        Enumeration timestampsElements = timestamps.elements();
        while(timestampsElements.hasMoreElements()){
            // Values add as longs with no overflow check.
            total += ((Long)timestampsElements.nextElement()).longValue();
        }
        return total;
    }

}
