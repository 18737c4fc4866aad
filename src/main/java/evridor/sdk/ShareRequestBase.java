package evridor.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * ShareRequestBase is a base class for share requests.
 */
public abstract class ShareRequestBase implements NBRequest{
    /**
     * Protected; instances come from create.
     */
    protected ShareRequestBase () {}

    /**
     * @exclude <br/>Creates a share request.
     * @param shareListener ShareListener that gets the share request
     * callbacks.
     * @param log must be non-null and valid
     * @throws IllegalArgumentException If the argument list contains invalid
     * values.
     */
     public static ShareRequestBase create(ShareListener shareListener,
     		com.jalnetec.nb.LogBase log) throws IllegalArgumentException {
         // Both arguments are required, and the log must report valid. Every failure throws the
         // same message.
         if ((shareListener == null) || (log == null)) {
             throw new IllegalArgumentException("Invalid input parameter");
         }
         if (!log.isValid()) {
             throw new IllegalArgumentException("Invalid input parameter");
         }
         // Only the listener is passed on. The log is checked but not kept.
         return new ShareRequest(shareListener);
     }
     
     /**
      * @exclude <br/>Shares the given data.
      */
     public abstract void share(ResultBatch transaction);

}
