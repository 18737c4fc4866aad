/*
 * Callback that receives a BinaryStore through onResult.
 */
package evridor.sdk;

public interface ResponseListener5 {
    public void onResult(BinaryStore aStore);

}
