/*
 * First-in, first-out queue of byte arrays with the same locking as HttpPackageQueue: each method
 * synchronizes on the list.
 */
package com.jalnetec.pal.android.ndk;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 消息处理队列
 *
 */
public class PackageQueue {

    private List<byte[]> messages = new ArrayList<byte[]>();


    public boolean isEmpty() {
        synchronized(messages) {
            if(messages == null) {
                return true;
            }
            return  messages.isEmpty();
        }
    }

    public void pushMsgs(byte[] msg) {
        synchronized (messages) {
            messages.add(msg);
        }
    }

    /**
     * Removes and returns the oldest array, or null when the queue is empty; pushing the same
     * array twice queues it twice.
     */
    public byte[] takeMsgs() {
        synchronized (messages) {
            byte[] msg = null;
            if(messages != null && messages.size() > 0) {
                msg = messages.get(0);
                messages.remove(0);
            }
            return msg;
        }
    }


}
