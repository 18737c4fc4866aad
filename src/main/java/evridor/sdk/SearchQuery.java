/*
 * Search extras carrying a caller-given key and a raw byte payload.
 */
package evridor.sdk;

import com.jalnetec.nb.search.SearchExtras;

public class SearchQuery extends SearchExtras {
    
    public SearchQuery ( String key , byte[] data) {
        payloadKey = key;
        payload = data;
    }
}
