package evridor.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Thread that runs an Android Looper so work can be posted to it with post().
 */
public class LooperThread extends Thread{

    public Looper looper;
    public Handler handler;
    
    /**
     * The handler below logs uncaught exceptions in place of the default one; the thread still
     * ends.
     */
    public LooperThread() {
        super();
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            
            public void uncaughtException(Thread thread, Throwable ex) {
                // we don't do much here except to catch the exception so that the application won't crash
                DebugLog2.logInfo(this.getClass().getSimpleName() + ": Uncaught exception in AndroidLooperThread");
                ex.printStackTrace();
            }
        });
    }    
    
    /**
     * quit() makes Looper.loop() return, which ends run().
     */
    public void destroy(){
       if(looper != null) {
       looper.quit(); 
       looper = null;
       }
       handler = null;
    }
    
    public void post(Runnable r) {
        // Waits until run() has set the handler, so a post made right after start() is kept.
        synchronized (this) {
            while (handler == null && isAlive()) {
                try { wait(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
            }
        }
        Handler h = handler;
        if(h != null) {
            h.post(r);
        }
    }

    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        handler = new Handler() {
            public void handleMessage(Message msg) {
            }
        };
        synchronized (this) { notifyAll(); }
        Looper.loop();
    }
}
