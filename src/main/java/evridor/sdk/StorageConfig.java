/*
 * Holds a base path, a file store and an HTTP client, and builds slash-joined paths under the base
 * path.
 */
package evridor.sdk;

import com.jalnetec.pal.network.HttpClient;
import com.jalnetec.pal.store.FileStore;

/**
 * Storage configuration.
 */
public class StorageConfig {

    private FileStore storeSource;
    private String basePath;
    private HttpClient networkSource;

    public String getBasePath() {
        return basePath;
    }

    public FileStore getStore() {
        return storeSource;
    }

    public void setNetwork(HttpClient networkSource) {
        this.networkSource = networkSource;
    }

    public void setStore(FileStore storeSource) {
        this.storeSource = storeSource;
    }

    /**
     * Joins default mode and version with three underscores, so mode 1 and version 5 give 1___5.
     */
    public String buildFileName(TodParameters params) {
        return params.getDefaultMode() + "___" + params.getVersion();
    }

    /**
     * Nests the built file name under the TOD mode directory: base /data, TOD mode m, mode 1 and
     * version 5 give /data/m/1___5.
     */
    public String buildFilePath(TodParameters params) {
        return basePath + "/" + params.getTodMode() + "/"
                + buildFileName(params);
    }

    public void setBasePath(String path) {
        basePath = path;
    }

    public String resolvePath(String path) {
        return basePath + "/" + path;
    }

    public HttpClient getNetwork() {
        return networkSource;
    }

    public String resolveNestedPath(String path1, String path2) {
        return basePath + "/" + path1 + "/" + path2;
    }
}
