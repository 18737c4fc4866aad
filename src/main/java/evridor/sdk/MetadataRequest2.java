/*
 * Runs a unified map metadata request. startRequest wraps a TimestampedRequest in a
 * UnifiedMapResponseHandler worker, and onRequestCompleted takes the data from that worker and
 * hands it to the AbstractResponseHandler before signalling completion. The inherited
 * execute(RegionInfo) path is disabled.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsNode;

public class MetadataRequest2 extends MetadataRequest3 {
    public MetadataRequest2(AbstractResponseHandler callback, com.jalnetec.nb.NBContext nbc) {
        super(callback, nbc);
    }

    public static MetadataRequest2 create(AbstractResponseHandler callback, com.jalnetec.nb.NBContext nbc) {
        return new MetadataRequest2(callback, nbc);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback request, TpsNode responseNode) {
        try {
            // inProgress is cleared before the callbacks run, so a startRequest made from inside
            // them is not refused.
            inProgress = false;
            // Both casts expect the worker and callback set up by startRequest. Any exception
            // here, a failed cast included, is reported through onRequestError as an NBException
            // with code 66.
            UnifiedMapResponseHandler umhw = (UnifiedMapResponseHandler)worker;
            AbstractResponseHandler c = (AbstractResponseHandler)this.callback;
            c.handle(umhw.getUnifiedMapData(), this);
            this.callback.onRequestComplete(this);
            
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                DebugLoggerFactory.logMessage("NbmMSH Internal exception on MetadataSource handling", 68719476736L,
                        (byte) 2);
                DebugLoggerFactory.logExceptionLevel(e, 68719476736L, (byte) 2);
            }
            this.callback.onRequestError(new NBException(66, e), this);
        }
    }

    @Override
    public void execute(RegionInfo regionInfo) {
        // This always throws, so requests can only be started through
        // startRequest(TimestampedRequest).
        throw new IllegalStateException();
    }

    public void startRequest(TimestampedRequest request) {
        if (inProgress)
            throw new IllegalStateException("Another request is in progress");

        // Both checks run before any state changes, so a rejected call leaves the object as it
        // was.
        if (request == null)
            throw new IllegalArgumentException("Invalid input parameter");
        worker = new UnifiedMapResponseHandler(request, this);
        inProgress = true;
        callback.onRequestStart(this);
        worker.start();
    }
}
