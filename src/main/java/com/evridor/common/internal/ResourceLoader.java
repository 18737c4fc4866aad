package com.evridor.common.internal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the SDK's bundled resources by number. Resource 0 is the TPS template table the
 * transport starts from; the file holding it is named by the setting sdk.templates.
 */
public class ResourceLoader {
    public static InputStream openResource(int id) {
        String path = id == 0 ? System.getProperty("sdk.templates") : null;
        try {
            return path == null ? null : new FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }
}
