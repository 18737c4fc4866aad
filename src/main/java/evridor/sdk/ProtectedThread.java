/*
 * Thread base that runs runProtected inside a catch-all, so any Throwable goes to the subclass's
 * error listener instead of ending the thread unhandled.
 */
package evridor.sdk;

import com.jalnetec.nb.ErrorListener;
import com.jalnetec.nb.NBThread;

public abstract class ProtectedThread extends NBThread {

    public ProtectedThread() {
        super();
    }

    public ProtectedThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        try {
            runProtected();
        } catch (Throwable throwable) {
            if (DebugConfig.DEBUG) {
                System.out.println("Exception in ProtectedThread subclass");
                throwable.printStackTrace();
            }
            // A null listener means the error is only printed, and only in debug builds.
            ErrorListener elistener = getErrorListener();
            if (elistener != null) 
                elistener.onError(throwable);
        }
        // Runs whether runProtected returned or threw, unless the error listener itself throws.
        onFinished();
    }

    public abstract void runProtected();

    public abstract ErrorListener getErrorListener();

    public abstract void onFinished();
}
