package evridor.sdk;

/**
 * NavContext under the name many callers use: InternalManager.getInstance() is the NavContext.
 */
public class InternalManager extends NavContext {
    private InternalManager() {
        super(null);
    }
}
