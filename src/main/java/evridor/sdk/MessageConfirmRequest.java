/*
 * Sends a message-confirm query for a NoticeDialog and reports the outcome back to it. The query
 * carries the dialog's id and the chosen confirm action; completion marks the dialog confirmed,
 * while cancellation, error or timeout mark it unconfirmed. The constructor is package-private, so
 * only code in this package creates it.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrStrings;

public class MessageConfirmRequest extends AbstractRequest {

	NoticeDialog owner;

	String confirmAction;

	MessageConfirmRequest(NoticeDialog sas, String action) {
		owner = sas;
		confirmAction = action;
	}

	@Override
	public void populateQuery(TpsElement q) {
		// The element is attached to the supplied query before its attributes are set, and the id
		// is read from owner when the query is built.
		TpsElement mc = new TpsElement("message-confirm"); //$NON-NLS-1$
		q.addChild(mc);
		AttrStrings.addString(mc, "id", owner.getID()); //$NON-NLS-1$
		AttrStrings.addString(mc, "confirm-action", confirmAction); //$NON-NLS-1$
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback source) {
		super.onRequestCancelled(source);
		owner.setConfirmed(false);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback source, int percent) {
		super.onRequestProgress(source, percent);
	}

	@Override
	public void onRequestError(LocationRequestCallback source, NBException exception) {
		super.onRequestError(source, exception);
		owner.setConfirmed(false);
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback source, TpsNode root) {
		// Completion ignores the response root and, unlike the other outcomes, does not call the
		// superclass handler before updating the owner.
		owner.setConfirmed(true);
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback source) {
		super.onRequestTimedOut(source);
		owner.setConfirmed(false);
	}

	@Override
	protected String getType() {
		return "message-confirm"; //$NON-NLS-1$
	}
}
