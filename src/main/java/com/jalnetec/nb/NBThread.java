package com.jalnetec.nb;

/**
 * Base of the SDK's named worker threads.
 */
public class NBThread extends Thread {
    public NBThread() {
    }

    public NBThread(String name) {
        super(name);
    }

    public NBThread(Runnable target, String name) {
        super(target, name);
    }
}
