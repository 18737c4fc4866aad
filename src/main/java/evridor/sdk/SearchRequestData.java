/*
 * A SearchExtras whose payload key and bytes are fixed when it is constructed.
 */
package evridor.sdk;

import com.jalnetec.nb.search.SearchExtras;

public class SearchRequestData extends SearchExtras {

    public SearchRequestData(String key, byte[] data) {
        super();
        payloadKey = key;
        payload = data;
    }
}
