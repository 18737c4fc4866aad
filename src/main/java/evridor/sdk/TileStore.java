package evridor.sdk;

import com.jalnetec.nb.NBException;

/**
 * Versioned tile store: tiles are added, found by their versionless id, removed and cleared.
 */
public interface TileStore {
    void add(VersionedDataSource source) throws NBException;

    void remove(VersionedDataSource source) throws NBException;

    void clear() throws NBException;

    VersionedDataSource find(String versionlessId) throws NBException;
}
