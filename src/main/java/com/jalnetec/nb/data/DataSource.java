package com.jalnetec.nb.data;

import java.io.InputStream;

/**
 * One stored data item as a store hands it out (FileDataStore2.getEntry): its id, its bytes and its location.
 */
public interface DataSource {
    String getID();

    InputStream getInputStream();

    String getURL();
}
