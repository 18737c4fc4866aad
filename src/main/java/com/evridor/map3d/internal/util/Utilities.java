package com.evridor.map3d.internal.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Small helpers of the map's views.
 */
public class Utilities {

    public static int dipToPix(Context context, float dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }

    /** Local time of day as "HH:mm". */
    public static String getTimeFormatByMillis(long millis) {
        return new java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(new java.util.Date(millis));
    }
}
