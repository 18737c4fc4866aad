/*
 * Factory base for asynchronous requests. `create` starts event reporting, checks the listener and
 * the context, and returns a `SearchRequest2` bound to the listener. Callers then pass a
 * `UrlListRequest` to `execute`.
 */
package evridor.sdk;

import com.jalnetec.nb.LogBase;
import com.jalnetec.nb.NBRequest;

public abstract class AsyncRequest5 implements NBRequest {
    protected AsyncRequest5() {
    }

    private static void checkArguments(MessageListener listener, LogBase logBase) throws IllegalArgumentException {
        if (logBase == null || !logBase.isValid()) {
            throw new IllegalArgumentException("Context either null or invalid");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
    }

    public static AsyncRequest5 create(MessageListener listener, LogBase context) {
        EventReporter.initialize();
        // Runs after `initialize`, so event reporting has already started even when this throws
        // `IllegalArgumentException`.
        checkArguments(listener, context);
        return new SearchRequest2(listener);
    }

    public abstract void execute(UrlListRequest request);
}
