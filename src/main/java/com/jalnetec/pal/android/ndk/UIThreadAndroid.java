/*
 * Runs native tasks on the thread that called startThread, whose looper the no-argument Handler
 * binds to. newTaskNotify posts a runnable that calls nativeExecuteTasks. stopThread removes
 * queued posts and drops the handler. Notifications before start or after stop are logged and
 * ignored.
 */
package com.jalnetec.pal.android.ndk;

import android.os.Handler;
import android.util.Log;

public class UIThreadAndroid {

	private static final String TAG = "UIThreadAndroid";

	private Handler handler;

	private long nativePtr;

	private Runnable taskRunnable;

	public UIThreadAndroid(long p) {

		nativePtr = p;

		taskRunnable = new Runnable() {

			@Override
			public void run() {
				nativeExecuteTasks(nativePtr);

			}
		};

	}

	public void cancelRunningTaskNotify() {
		Log.i(TAG, "cancelRunningTaskNotify");

	}

	public void newTaskNotify() {
		if (handler == null) {
			Log.w(TAG, "newTaskNotify: Handler is not initialized");
			return;
		}
		handler.post(taskRunnable);
		 
	}

	public void startThread() {
		 
		Log.i(TAG, "startThread");
		handler = new Handler();
	}

	public void stopThread() {
		Log.i(TAG, "stopThread");
		nativePtr = 0;

		if (handler == null) {
			Log.w(TAG, "stopThread: Handler is not initialized");
			return;
		}
		handler.removeCallbacks(taskRunnable);

		handler = null;
	}

	private native void nativeExecuteTasks(long nativePtr);

}
