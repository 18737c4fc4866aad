/*
 * Copies bundled APK assets into the app's cache directory so they can be read as ordinary files.
 * It uses external cache storage when that is mounted and falls back to internal cache otherwise.
 * A setupAssets call first chooses the directory. copyListedAssets then gathers asset paths,
 * either by walking the asset tree or by reading numbered entries from a list file, drops any that
 * already exist in the cache, and copies the rest. Files already in the cache are skipped without
 * a size check. cacheDir is shared state set during setup, and every path helper and getter
 * depends on it.
 */
package com.evridor.map3d.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class NBAssetManager {

    /**
     * Holds the application context rather than the one passed in, so the manager does not keep an
     * Activity alive.
     */
    private Context context;

    /**
     * Set by useExternalCacheDir or useInternalCacheDir during setup and null until then, so the
     * getters and copy helpers must not run before a setupAssets call.
     */
    private File cacheDir = null;
    private String assetFolderName = null;

    private final static String TAG = "NBAssetManager";
    /**
     * Static, so a list file name given to the two-argument setupAssets stays in effect for later
     * calls and for every instance; when it is null, assets are found by walking the asset tree
     * instead.
     */
    private static String listFileName;

    public NBAssetManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        this.context = context.getApplicationContext();
    }

    /**
     * Each name returned is an asset path relative to the assets root, and copyAsset reuses it as
     * the path under cacheDir.
     */
    private void copyListedAssets(String path, String fileListName) {
        List<String> files = readAssetList(path, fileListName);
        for (String filename : files) {
            copyAsset(filename);
        }
    }

    private List<String> readAssetList(String path, String fileListName) {
        List<String> phoneAssets = new ArrayList<String>();

        // Both branches keep only paths with no copy in cacheDir, because isFileValid is called
        // with existsOnly true and the size is ignored.
        if (fileListName == null) {
            // listing assets on the phone
            List<String> listAssetFiles = listAssetFiles(path);
            for (String assetFileName : listAssetFiles) {
                if (!isFileValid(assetFileName, 0, true))
                    phoneAssets.add(assetFileName);
            }

        } else {
            // using a list file to specify which assets to use

            AssetManager assetManager = context.getAssets();
            InputStream fileListStream = null;
            try {
                Properties props = new Properties();
                // The list file is read as a Properties file whose keys are value0, value1 and so
                // on, each naming a file inside path.
                fileListStream = assetManager.open(path + "/" + fileListName);

                props.load(fileListStream);
                int count = 0;
                String value = null;
                // Reads consecutive indexes until the first missing one: if value0, value1 and
                // value3 are present, the loop stops at value2 and value3 is never read.
                do {
                    value = props.getProperty("value" + count);
                    if (value != null) {
                        // check if the element has valid file or not
                        if (!isFileValid(path + "/" + value, 0, true)) {
                            phoneAssets.add(path + "/" + value);
                        }
                    }
                    count = count + 1;
                } while (value != null);

            } catch (IOException e) {
                // A missing or unreadable list file leaves the list with whatever was collected
                // before the failure, possibly nothing, so no further assets are copied.
                Log.e(TAG, e.getMessage());
            } finally {
                if (fileListStream != null) {
                    try {
                        fileListStream.close();
                    } catch (IOException ioException) {
                        Log.e(TAG, ioException.getMessage());
                    }
                }
            }
        }

        return phoneAssets;
    }

    /**
     * Returns true only if external storage is mounted and the context provides an external cache
     * directory; otherwise cacheDir may be left null.
     */
    private boolean useExternalCacheDir() {
        // This will hook into the directory provided by the Android SDK:
        // e.g. /mnt/sdcard/Android/data/com.example.map3d/cache
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                return true;
            }

        }

        return false;
    }

    private boolean useInternalCacheDir() {
        // This will hook into the directory provided by the Android SDK:
        // e.g. /data/data/com.example.map3d/cache

        cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            return true;
        }

        return false;
    }

    /**
     * path is relative to cacheDir. With existsOnly true only existence matters; otherwise an
     * existing file is valid only if its length equals size, so size 0 with existsOnly false
     * accepts only empty files.
     */
    private boolean isFileValid(String path, long size, boolean existsOnly) {
        String filename = cacheDir.getPath() + "/" + path;
        File file = new File(filename);
        if (file.exists()) {
            if (existsOnly) {
                return true;
            }

            long cachedFileSize = file.length();
            if (cachedFileSize != size) {
                Log.e(TAG, "File is not up-to-date: " + file.getName());
                return false;
            }

        } else {
            return false;
        }

        return true;
    }

    private void copyAsset(String assetName) {
        InputStream assetInputStream = null;
        FileOutputStream fileOutputStream = null;
        File outputFile = null;

        try {
            AssetManager assetManager = context.getAssets();
            // The asset path is mirrored under cacheDir, for example appconfig/a.txt becomes
            // cacheDir/appconfig/a.txt, so the parent folders are created first.
            String outputFileName = this.cacheDir.getPath() + "/" + assetName;

            assetInputStream = assetManager.open(assetName);

            outputFile = new File(outputFileName);
            if (outputFile.getParentFile() != null) {
                outputFile.getParentFile().mkdirs();
            }

            // An existing file is deleted before it is recreated; if the delete fails, the copy is
            // abandoned and the old file stays.
            if (outputFile.exists()) {
                boolean deleted = outputFile.delete();
                if (!deleted) {
                    Log.e(TAG, "Can't delete existing file");
                    return;
                }
            }

            boolean success = outputFile.createNewFile();
            if (success) {
                Log.i(TAG, "Create file: " + outputFileName);
            } else {
                Log.e(TAG, "Can't create file: " + outputFile.getName());
                return;
            }

            fileOutputStream = new FileOutputStream(outputFile);

            int read = 0;
            // Copies in 1024-byte chunks and writes only the bytes each read returned, so the last
            // short chunk is not padded.
            byte[] bytes = new byte[1024];

            while ((read = assetInputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, read);
            }

            fileOutputStream.flush();

        } catch (Exception e) {
            // Failures are logged and any partial copy is removed; the caller is not told which
            // files were copied.
            Log.e(TAG, e.getMessage());
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
            }
        } finally {
            if (assetInputStream != null) {
                try {
                    assetInputStream.close();
                } catch (IOException ioException) {
                    Log.e(TAG, ioException.getMessage());
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Recursively flattens the asset tree under path into leaf paths. AssetManager.list returns an
     * empty array for a file, so that path is added as a leaf. For example, appconfig holding
     * a.txt and dir/b.txt yields appconfig/a.txt and appconfig/dir/b.txt. An I/O error drops only
     * that branch.
     */
    private List<String> listAssetFiles(String path) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        List<String> assetFiles = new ArrayList<String>();

        try {
            files = assetManager.list(path);
            if (files.length == 0) {
                // leaf entry return itself
                assetFiles.add(path);
            } else {
                for (int i = 0; i < files.length; i++) {
                    List<String> subFileEntries = listAssetFiles(path + "/" + files[i]);
                    assetFiles.addAll(subFileEntries);
                }
            }
        } catch (IOException ioException) {
            Log.e(TAG, "I/O Exception", ioException);
        }

        return assetFiles;
    }

    /**
     * Requires a prior setupAssets call, because cacheDir is null before that.
     */
    public String getAssetFolder() {
        // absolute path of the cache dir, for example
        // /mnt/sdcard/Android/data/com.example.map3d/cache
        return cacheDir.getPath();
    }

    /**
     * Uses the folder passed to setupAssets(String) or setupAssets(String, String); the
     * no-argument overload does not set assetFolderName.
     */
    public String getResourceFolder() {
        // cache dir's path + folder provide us an absolute path
        return cacheDir.getPath() + "/" + assetFolderName;
    }

    /**
     * Stores the list file name in the static field before delegating, so it also applies to later
     * setupAssets calls that don't pass one.
     */
    public boolean setupAssets(String path, String fileListName) {
        listFileName = fileListName;
        return setupAssets(path);
    }

    /**
     * Always returns true, even when no cache directory was found and nothing was copied; failures
     * show only in the log.
     */
    public boolean setupAssets(String path) {
        assetFolderName = path;

        if (!useExternalCacheDir()) {
            useInternalCacheDir();
        }

        if (cacheDir != null && cacheDir.isDirectory()) {
            copyListedAssets(path, listFileName);
        }

        return true;
    }

    /**
     * Copies the two fixed asset folders, mapKit3Dcontent and appconfig, using the stored list
     * file name inside each folder if one was set earlier.
     */
    public boolean setupAssets() {
        if (!useExternalCacheDir()) {
            useInternalCacheDir();
        }

        if (cacheDir != null && cacheDir.isDirectory()) {
            String textureFolderName = "mapKit3Dcontent";
            copyListedAssets(textureFolderName, listFileName);

            String appConfigFolderName = "appconfig";
            copyListedAssets(appConfigFolderName, listFileName);
        }
        return true;

    }
}
