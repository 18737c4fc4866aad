/*
 * First-in, first-out queue of HttpParameters shared between the threads calling sent and the
 * network thread; every method locks the list itself.
 */
package com.jalnetec.pal.android.ndk;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 消息处理队列
 *
 */
public class HttpPackageQueue {

    private List<HttpParameters> messages = new ArrayList<HttpParameters>();


    public boolean isEmpty() {
        synchronized(messages) {
            if(messages == null) {
                return true;
            }
            return  messages.isEmpty();
        }
    }

    public void pushMsgs(HttpParameters msg) {
        synchronized (messages) {
            messages.add(msg);
        }
    }

    /**
     * Removes and returns the oldest request, or null when the queue is empty.
     */
    public HttpParameters takeMsgs() {
        synchronized (messages) {
            HttpParameters msg = null;
            if(messages != null && messages.size() > 0) {
                msg = messages.get(0);
                messages.remove(0);
            }
            return msg;
        }
    }


}
