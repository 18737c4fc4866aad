/*
 * Builds a message query from a timestamp, an optional language and an optional notification flag,
 * then turns the reply into a MessageList. On completion it parses each message child with
 * NoticeParser and passes the list to the session's handleResponse. On cancel, error and timeout,
 * it notifies the listener with the session and then calls resetInProgress on it.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrLongReader;
import com.jalnetec.tps.attrio.AttrLongWriter;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Enumeration;

class MessageRequest extends AbstractRequest {
	
	MessageListener listener;
	RequestSession callback;
	
	long timestamp;
	String language;
	/**
	 * The constructor does not set this, so it stays false unless setWantMessageNotification is
	 * called before populateQuery runs.
	 */
	boolean wantMessageNotification;
	
	MessageRequest(
			long timestamp,
			String language,
			MessageListener listener,
			RequestSession session) {
		this.listener = listener;
		this.timestamp = timestamp;
		this.language = language;
		this.callback = session;
	}
	
	@Override
	public void populateQuery(TpsElement query) {
		AttrLongWriter.writeLong(query, "ts", this.timestamp);
		if (language != null) {
			AttrStrings.writeString(query, "language", language);
		}
		if (this.wantMessageNotification) {
			// An empty child element whose presence alone carries the flag.
			query.addChild(new TpsElement("want-message-notification"));
		}
		writeExtras(query);
	}
	
	/**
	 * Called last in populateQuery, so a subclass can add elements after the standard ones.
	 */
	protected void writeExtras(TpsElement query) {
		// base class does nothing
	}
	
	@Override
	protected String getType() {
		return "message";
	}
	
	@Override
	public void onRequestCancelled(LocationRequestCallback source) {
		super.onRequestCancelled(source);
		listener.onRequestCancelled(callback);
		callback.resetInProgress();
	}
	
	@Override
	public void onRequestProgress(LocationRequestCallback source,
			int percentComplete) {
		super.onRequestProgress(source, percentComplete);
		listener.onRequestProgress(percentComplete, callback);
	}
	
	@Override
	public void onRequestError(LocationRequestCallback source, NBException e) {
		super.onRequestError(source, e);
		listener.onRequestError(e, callback);
		callback.resetInProgress();
	}
	
	@Override
	public void onRequestCompleted(LocationRequestCallback source, TpsNode root) {
		// The reply's ts value seeds the list. Each message child found is then parsed and
		// appended in the order the enumeration returns it.
		long ts = AttrLongReader.readLong(root, "ts");
		MessageList messageList = new MessageList(ts);
		for (Enumeration messageEnumeration = root.findChild("message"); messageEnumeration.hasMoreElements(); ) {
			TpsNode messageElement = (TpsNode)messageEnumeration.nextElement();
			NoticeDialog notice = NoticeParser.parseNotice(messageElement);
			messageList.addMessage(notice);
		}
		
		callback.handleResponse(messageList);
	}
	
	@Override
	public void onRequestTimedOut(LocationRequestCallback source) {
		super.onRequestTimedOut(source);
		listener.onRequestTimedOut(callback);
		callback.resetInProgress();
	}
	
	public void setWantMessageNotification(boolean want) {
		this.wantMessageNotification = want;
	}
}
