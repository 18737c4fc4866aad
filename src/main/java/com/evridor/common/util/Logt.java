/*
 * Wraps Android logging behind the compile-time DEBUG switch. When the switch is on, each level
 * prefixes the message with the calling thread's name in brackets. When it is off, nothing is
 * logged, and each method returns the message length (0 for null) in place of Log's return value.
 */
package com.evridor.common.util;

import android.util.Log;

public class Logt {

	/**
	 * Do not EVER print text to stdout or create throwables if this is off!
	 */
	public static final boolean DEBUG = false;
	
	private static int safeLength(String str) {
		return (str != null) ? str.length() : 0;
	}
	
	private static String threadTag() {
		Thread t = Thread.currentThread();
		return "[" + t.getName() + "] ";
	}
	
	public static int d(String tag, String text) {
		return DEBUG ? Log.d(tag, threadTag() + text) : safeLength(text);
	}

	public static int e(String tag, String text) {
		return DEBUG ? Log.e(tag, threadTag() + text) : safeLength(text);
	}

	public static int i(String tag, String text) {
		return DEBUG ? Log.i(tag, threadTag() + text) : safeLength(text);
	}

	public static int w(String tag, String text) {
		return DEBUG ? Log.w(tag, threadTag() + text) : safeLength(text);
	}

}
