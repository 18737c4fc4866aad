/*
 * Callback interface whose implementer receives each kind of result, prompt or plain message as a
 * separate method call.
 */
package evridor.sdk;

public interface ActionCallback {
	void onItem(CacheRecord record);
	
	void onConfirm(boolean showStaticMap, String headerText, String bodyText);
	
	void onAction(String searchID, boolean isMoreAvailable, String bodyText);
	
	void onList(String[] attributes);
	
	void onMessage(String message);
}
