/*
 * Builds the body of an "ers" request from a KeyRegistry and relays request status callbacks to a
 * listener supplied by the caller. populateQuery writes each registry entry's id into the query
 * root, along with optional packed gps bytes and optional phone fields. When the response arrives,
 * onRequestCompleted parses its error and ers-contact children into an ErrorInfo, which
 * getErrorInfo exposes, and then notifies the listener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

import java.util.Vector;

public class ErsRequest2 extends AbstractRequest {
	/**
	 * Supplies the entries that populateQuery writes; it must hold at least one entry by the time
	 * the query is built.
	 */
	private KeyRegistry request;

	private RequestStatusListener listener;

	/**
	 * Replaced by a new ErrorInfo on each onRequestCompleted call.
	 */
	private ErrorInfo errorInfo;

	public ErsRequest2(KeyRegistry request, RequestStatusListener listener) {
		this.request = request;
		this.listener = listener;
	}

	@Override
	protected String getType() {
		return "ers";
	}

	private void writeLocations(TpsElement root) {
		Vector requestEntries = request.getEntries();
		int num = requestEntries.size();
		// An empty registry is rejected with IllegalArgumentException, so no query is built
		// without an id.
		if (num == 0)
			throw new IllegalArgumentException(
					"Invalid input parameter, size=0");

		for (int i = 0; i < num; i++) {
			// Each entry's id attribute and its gps and phone children go onto root itself, not
			// onto a separate element per entry.
			TpsElement location = root;
			KeyRegistry.KeyEntry lr = (KeyRegistry.KeyEntry) requestEntries.elementAt(i);
			String tmp = lr.getId();

			location.setAttribute("id", tmp);

			// The gps child is written only when getExtra is non-null, and it carries the bytes
			// from getExtraBytes as a binary attribute.
			if (lr.getExtra() != null) {
				TpsElement gps = new TpsElement("gps", location);
				gps.setBinaryAttribute("packed", lr.getExtraBytes());
			}

			if (lr.getData() != null) {
				TpsElement phone = new TpsElement("phone", location);
				phone.setAttribute("kind", lr.getData().getTypeName());
				phone.setAttribute("country", lr.getData().getCountryCode());
				phone.setAttribute("area", lr.getData().getAreaCode());
				phone.setAttribute("number", lr.getData().getNumber());
			}
		}
		return;
	}

	@Override
	public void populateQuery(TpsElement root) {
		writeLocations(root);
		return;
	}

	// for RequestStatusListener
	@Override
	public void onRequestCancelled(LocationRequestCallback request) {
		// The base class handles the cancel before the listener is notified; the progress, error
		// and timeout callbacks below keep the same order.
		super.onRequestCancelled(request);
		listener.onRequestCancelled(request);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback request, int progress) {
		super.onRequestProgress(request, progress);
		listener.onRequestProgress(request, progress);
	}

	@Override
	public void onRequestError(LocationRequestCallback request, NBException exp) {
		super.onRequestError(request, exp);
		listener.onRequestError(request, exp);
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback request, TpsNode node) {
		String tmp = null;
		TpsNode subnode = null;

		// A new ErrorInfo is made even when the response has neither child, so after any
		// completion getErrorInfo returns an object with only the fields found below set.
		errorInfo = new ErrorInfo();
		// Parse "error" node for ErrorInfo.getErrorCode() and
		// ErrorInfo.getErrorMsg()
		subnode = AttrChild.getChild(node, "error");
		if (subnode != null) {
			tmp = AttrStrings.readString(subnode, "code");
			errorInfo.setErrorCode(tmp);

			tmp = AttrStrings.readString(subnode, "description");
			errorInfo.setErrorMsg(tmp);
		}

		// Parse "ers-contact" node for setErrorDetail and setErrorSource
		TpsNode subNode2 = null;
		subnode = AttrChild.getChild(node, "ers-contact");
		if (subnode != null) {
			tmp = AttrStrings.readString(subnode, "name");
			errorInfo.setErrorDetail(tmp);

			// The phone number is looked up only inside ers-contact; without that child subNode2
			// stays null and no error source is set.
			subNode2 = AttrChild.getChild(subnode, "phone");
		}

		if (subNode2 != null) {
			tmp = AttrStrings.readString(subNode2, "number");
			errorInfo.setErrorSource(tmp);
		}

		// The listener receives the raw response node; the parsed values are read through
		// getErrorInfo.
		listener.onRequestCompleted(request, node);
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback request) {
		super.onRequestTimedOut(request);
		listener.onRequestTimedOut(request);
	}

	// Get the ERS ErrorInfo parsed from the completed response; null before completion
	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

}
