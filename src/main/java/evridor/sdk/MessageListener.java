/*
 * Receives message lists and revoked-message status updates, each paired with a request object.
 */
package evridor.sdk;

import com.jalnetec.nb.NBRequestListener;

public interface MessageListener extends NBRequestListener {
	void onMessage(MessageList2 messages, NavRequest request);

	void onStatusUpdate(RevokedMessages revokedMessages, AsyncRequest5 request);
}
