/*
 * Callback interface with one no-argument, no-result method, onComplete.
 */
package evridor.sdk;

public interface CompletionCallback {
	void onComplete();
}
