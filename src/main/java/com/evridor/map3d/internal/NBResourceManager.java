/*
 * Copies the raw resources named in the raw resource file_list into a folder under the app's cache
 * directory, using external cache storage when it is mounted and internal cache otherwise.
 * setupResources picks the directory. collectResourceFiles then reads file_list as
 * key-to-file-name pairs, filterOutdatedFiles keeps only pairs whose target is missing, and
 * copyResources resolves each remaining key to a raw resource ID and writes it out. cacheDir and
 * resourceFolderName are set by setupResources and read by every later step and by
 * getResourceFolder.
 */
package com.evridor.map3d.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import com.evridor.mapkit3d.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NBResourceManager {
    private final static String TAG = "NBResourceManager";

    private Context context;

    /**
     * Null until setupResources runs, and getResourceFolder and the copy helpers need it set.
     */
    private File cacheDir = null;
    private String resourceFolderName = null;

    public NBResourceManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        this.context = context.getApplicationContext();
    }

    /**
     * True only when external storage is mounted and an external cache directory exists; the
     * internal cache is the fallback.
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
     * filename here is a full path, not one relative to cacheDir. With existsOnly true only
     * existence matters; otherwise the file's length must equal size.
     */
    private boolean isFileValid(String filename, long size, boolean existsOnly) {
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

    /**
     * Selects the entries whose target file is missing from cacheDir. Files that already exist are
     * kept whatever their size or age, because the check passes existsOnly true.
     */
    private Map<String, String> filterOutdatedFiles(Map<String, String> resourceCollected) {
        Map<String, String> outdatedFiles = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : resourceCollected.entrySet()) {
            String value = entry.getValue();
            String filename = cacheDir.getPath() + "/" + value;
            if (!isFileValid(filename, 0, true)) {
                outdatedFiles.put(entry.getKey(), entry.getValue());
            }
        }

        return outdatedFiles;
    }

    private void collectResourceFiles(String folder) {
        Map<String, String> resourceCollected = new HashMap<String, String>();
        InputStream fileListStream = null;
        try {
            fileListStream = context.getResources().openRawResource(R.raw.file_list);
            Properties props = new Properties();
            props.load(fileListStream);
            // Each line of file_list is key=filename, where key must match a raw resource name.
            // For example, roads=roads.bin with folder maps becomes roads mapped to
            // maps/roads.bin. A repeated key keeps only its last value, as Properties does.
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                String key = (String) entry.getKey();
                String filename = (String) entry.getValue();
                resourceCollected.put(key, folder + "/" + filename);

            }
        } catch (IOException e) {
            // A read failure leaves resourceCollected partial or empty, and the remaining steps
            // still run on whatever it holds.
            e.printStackTrace();
        } finally {
            if (fileListStream != null) {
                try {
                    fileListStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Map<String, String> outdatedFiles = filterOutdatedFiles(resourceCollected);
        copyResources(outdatedFiles);
    }

    public String getResourceFolder() {
        // cache dir's path + folder provide us an absolute path
        return cacheDir.getPath() + "/" + resourceFolderName;
    }

    /**
     * Always returns true; whether any files were copied shows only in the log.
     */
    public boolean setupResources(String folder) {
        Log.i(TAG, "navmaplog setupResources");
        resourceFolderName = folder;

        if (!useExternalCacheDir()) {
            useInternalCacheDir();
        }

        if (cacheDir != null && cacheDir.isDirectory()) {
            collectResourceFiles(folder);
        }

        return true;
    }

    private void copyResources(Map<String, String> resourceCopied) {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();

        Resources resources = null;
        try {
            // Resources of this app's own package, used to look up raw resources by name.
            resources = packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        for (Map.Entry<String, String> entry : resourceCopied.entrySet()) {
            String key = entry.getKey();
            String filename = entry.getValue();

            int resID;
            InputStream rawInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                // getIdentifier returns 0 when no raw resource has that name, which makes
                // openRawResource throw; the catch below logs the error and the loop moves on to
                // the next entry.
                resID = resources.getIdentifier(key, "raw", packageName);
                rawInputStream = resources.openRawResource(resID);

                String outputFileName = this.cacheDir.getPath() + "/" + filename;
                Log.i(TAG, "navmaplog copyResources " + resID + " --> " + outputFileName);

                File outputFile = new File(outputFileName);
                if (outputFile.getParentFile() != null) {
                    outputFile.getParentFile().mkdirs();
                }

                // A failed delete or create returns from the whole method, so entries later in the
                // map are not copied either, and the map's iteration order is unspecified.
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
                byte[] bytes = new byte[1024];
                // Copies in 1024-byte chunks, writing only the count returned by each read.
                while ((read = rawInputStream.read(bytes)) != -1) {
                    fileOutputStream.write(bytes, 0, read);
                }
                fileOutputStream.flush();
            } catch (Exception e) {
                // Unlike a failed delete or create, an exception here affects only this entry and
                // the loop continues.
                Log.e(TAG, e.getMessage());
            } finally {
                if (rawInputStream != null) {
                    try {
                        rawInputStream.close();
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
    }
}
