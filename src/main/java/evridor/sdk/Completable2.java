/*
 * Declares a single no-argument callback, complete, for implementers to run.
 */
package evridor.sdk;

public interface  Completable2 {
    
    public void complete();
    
}
