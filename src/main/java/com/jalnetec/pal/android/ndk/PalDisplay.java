package com.jalnetec.pal.android.ndk;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display of the device as the native layer reads it: the metrics are taken once at start-up.
 */
public class PalDisplay {

	private static DisplayMetrics metrics;

	public static void init(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}
}
