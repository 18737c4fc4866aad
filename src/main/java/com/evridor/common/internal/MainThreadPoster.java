/*
 * Gives one shared object that queues tasks to run on the Android main thread, through a single
 * Handler bound to the main Looper.
 */
package com.evridor.common.internal;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster
{
	Handler handler;
    
	static MainThreadPoster instance;
	
    protected MainThreadPoster() 
    {
        handler = new Handler(Looper.getMainLooper());
    
    }
    
    public static MainThreadPoster getInstance()
    {
    	// Created on the first call and returned unchanged on every later call.
    	if (instance == null)
    		instance = new MainThreadPoster();
    	
        return instance;
    }
    
    public void post(Runnable runnable)
    {
        handler.post(runnable);
    }
    
    public void postDelay(Runnable runnable, long delay)
    {
        // The delay is in milliseconds and is counted by the Handler from the time of posting.
        handler.postDelayed(runnable, delay);
    }
    
}
