/*
 * Reads a string value from this app's manifest meta-data by key.
 */
package com.jallatro.trafficcarma.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtils {
    public static String getMetadata(Context context, String key) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return ai.metaData.getString(key);
        }
        catch (Exception ex) {
            // Any failure, including an app with no meta-data where metaData is null, yields null.
            return null;
        }
    }
}
