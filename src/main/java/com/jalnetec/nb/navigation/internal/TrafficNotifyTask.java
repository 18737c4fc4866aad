/*
 * Sends a traffic-notify request for a navigation session and applies the reply to that session's
 * route and traffic state. populateQuery writes a traffic record identifier with nav progress. It
 * follows this with either a request for extended pronunciation data or a list of the route's
 * cached voice files. On completion, downloaded voice files, the traffic reply and pronunciation
 * lists are fed back into the route. Results go to whichever TrafficProcessor callback or owning
 * TrafficNotifyRequest the constructor received; errors and timeouts report the reply as not ready
 * with no traffic data.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.TrafficReply;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;

import evridor.sdk.AbstractRequest;
import evridor.sdk.DebugLog2;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.LogFlags;
import evridor.sdk.PreferenceStoreImpl;
import evridor.sdk.RouteRequest2;
import evridor.sdk.TrafficProcessor;
import evridor.sdk.TrafficQueryRequest;

public class TrafficNotifyTask extends AbstractRequest {
	private TrafficQueryRequest request;
	private NavContext session;
	private TrafficProcessor callback;
	private TrafficNotifyRequest owner;

	public TrafficNotifyTask(NavContext session, TrafficQueryRequest request, TrafficNotifyRequest owner) {
		this.request = request;
		this.owner = owner;
		this.session = session;
	}

	public TrafficNotifyTask(NavContext session, TrafficQueryRequest request, TrafficProcessor p) {
		this.request = request;
		callback = p;
		this.session = session;
	}

	private void writeCacheContents(TpsElement writer) {
		// write a list of cached files.
		TpsElement ccw = new TpsElement("cache-contents", writer);

		if (session.getRoute() == null) {
			return;
		}

		NavRoute route = (NavRoute) session.getRoute();
		@SuppressWarnings("unchecked")
		Enumeration voiceKeys = route.getVoiceKeys();
		TpsElement cacheWriter;
		// Adds one cache-item per voice key, followed by a single pronun-style pair.
		while (voiceKeys.hasMoreElements()) {
			cacheWriter = new TpsElement("cache-item", ccw);
			cacheWriter.addAttribute("name", (String) voiceKeys.nextElement());
		}
		cacheWriter = new TpsElement("pair", ccw);
		cacheWriter.addAttribute("key", "pronun-style");
		cacheWriter.addAttribute("value", session.getRouteRequest().getListener().getPronunStyle());
	}

	/**
	 * The callback always receives both flags, but the owner hears only of a ready reply with
	 * traffic data present. After an error, a timeout or a not-ready reply, the owner therefore
	 * stays marked in progress.
	 */
	private void notifyCompletion(boolean notReady, boolean present) {
		if (callback != null) {
			callback.onTrafficReply(notReady, present);
		}

		if (owner != null && !notReady && present) { // Only notify on completion when traffic data is Ok
			owner.notifyFinished();
		}
	}

	private void writeTrafficRecord(TpsElement writer) {
		// Nav progress is nested inside the identifier element; writeNavProgress adds nothing when
		// the session, route, route id or request is missing.
		TpsElement recIdWriter = new TpsElement("traffic-record-identifier");

		writeNavProgress(recIdWriter);

		AttrStrings.putString(recIdWriter, "value", request.getSessionId());
		writer.addChild(recIdWriter);

		RouteRequest2 req = session.getRouteRequest();
		// When extended pronunciation data is wanted, the supported phonetic formats are sent
		// instead of the cached file list.
		if (req.getPreferences().contains(PreferenceStoreImpl.WANT_EXTENDED_PRONUN_DATA)) {
			TpsElement pd = new TpsElement("want-extended-pronun-data");
			AttrStrings.putString(pd, "supported-phonetics-formats", req.getSupportedPhonetics());
			writer.addChild(pd);
		} else {
			writeCacheContents(writer);
		}
	}

	private void writeNavProgress(TpsElement writer) {
		if (session == null || session.getRoute() == null || session.getRoute().getRouteID() == null || request == null) {
			return;
		}

		TpsElement npw = new TpsElement("nav-progress");
		npw.setBytesAttribute("route-id", session.getRoute().getRouteID());
		AttrStrings.putString(npw, "session-id", request.getSessionId());
		TypedAttrReader.putLong(npw, "position", request.getPosition());
		AttrStrings.putString(npw, "state", request.getState());
		writer.addChild(npw);
	}

	@Override
	public void populateQuery(TpsElement writer) {
		writeTrafficRecord(writer);
	}

	@Override
	public void onRequestError(LocationRequestCallback callback, NBException exception) {
		super.onRequestError(callback, exception);
		notifyCompletion(true, false);
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback callback, TpsNode node) {
		// Replies for a destroyed session are dropped without notifying the callback or the owner.
		if (session.isDestroyed()) {
			return;
		}

		Enumeration fls = node.findChild("file");
		if (fls != null) {
            NavRoute route = (NavRoute) session.getRoute();
			while (fls.hasMoreElements()) {
				TpsNode fnd = (TpsNode) fls.nextElement();
				// Only file nodes that carry both a name and data are stored as voice files; the
				// rest are skipped.
				if (fnd.hasAttr("name") && fnd.hasAttr("data")) {
					String fName = AttrStrings.getString(fnd, "name");
					if (LogFlags.DEBUG) {
						DebugLog2.logMessage("Downloaded through traffic notify: " + fName, 512L, (byte) 8);
					}
					route.setVoiceFile(fName, fnd.getAttr("data"));
				}
			}
		}
		
		// The reply is applied through processReply before completion is reported, and the route's
		// traffic flag is set afterwards from the updated context.
		TrafficReply reply = new TrafficReply(AttrChild.getChild(node, "traffic-record-identifier"), session, null);

		// finish processing
		((TrafficContext) session.getTrafficInfo()).processReply(reply);
		notifyCompletion(reply.isReplyNotReady(), reply.isTrafficDataPresent());

		NavRoute route = (NavRoute) session.getRoute();
		route.setTrafficRecorded(((TrafficContext) session.getTrafficInfo()).hasColoredTraffic());

		// parse update phonetics
		Enumeration pnl = node.findChild("pronun-list");
		// Each pronun-list child is parsed into the route's phonetics in turn.
		if (pnl != null) {
			while (pnl.hasMoreElements()) {
				route.parsePhonetics((TpsNode) pnl.nextElement());
			}
		}
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback callback) {
		// A timeout is reported the same way as an error: not ready, no traffic data.
		super.onRequestTimedOut(callback);
		notifyCompletion(true, false);
	}

	@Override
	protected String getType() {
		return "traffic-notify";
	}
}
