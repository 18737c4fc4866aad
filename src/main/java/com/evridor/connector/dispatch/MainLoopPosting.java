package com.evridor.connector.dispatch;

import android.os.Handler;
import android.os.Looper;

/**
 * Provide a way for every thread that does not own a Looper to queue a
 * Runnable to be run on the main loop.
 * 
 */
public class MainLoopPosting {

    static MainLoopPosting instance;

    Handler handler;

    protected MainLoopPosting() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Built on first call. The handler is bound to the main looper, so posted runnables always run
     * on the main thread.
     */
    public static MainLoopPosting getInstance() {
        if (instance == null) {
            instance = new MainLoopPosting();
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelay(Runnable runnable, long delayMs) {
        handler.postDelayed(runnable, delayMs);
    }
}
