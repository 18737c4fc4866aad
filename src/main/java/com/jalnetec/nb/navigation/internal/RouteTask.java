package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;

import evridor.sdk.AbstractRequest;
import evridor.sdk.LocationRequestCallback;
import evridor.sdk.NavigationConfig;
import evridor.sdk.RequestStatusListener;
import evridor.sdk.RouteRequest2;

/**
 * The route query (target "nav"): RouteRequestBuilder writes the request's body, and every outcome
 * goes on to the owner with this task as its source.
 */
public class RouteTask extends AbstractRequest {
	private final RouteRequest2 request;
	private final RequestStatusListener owner;
	private final NavigationConfig config;

	public RouteTask(RouteRequest2 request, RequestStatusListener owner, NavigationConfig config) {
		this.request = request;
		this.owner = owner;
		this.config = config;
	}

	@Override
	protected void populateQuery(TpsElement query) {
		NodeProcessor.process(request, query, config);
	}

	@Override
	protected String getType() {
		return "nav";
	}

	@Override
	public void onRequestCompleted(LocationRequestCallback source, TpsNode reply) {
		owner.onRequestCompleted(this, reply);
		// the owner (the internal RouteRequest2 that started this task) turns the reply into routes
		((com.jalnetec.nb.navigation.internal.RouteRequest2) owner).processRouteReply(reply);
	}

	@Override
	public void onRequestProgress(LocationRequestCallback source, int percent) {
		owner.onRequestProgress(this, percent);
	}

	@Override
	public void onRequestError(LocationRequestCallback source, NBException e) {
		owner.onRequestError(this, e);
	}

	@Override
	public void onRequestCancelled(LocationRequestCallback source) {
		owner.onRequestCancelled(this);
	}

	@Override
	public void onRequestTimedOut(LocationRequestCallback source) {
		owner.onRequestTimedOut(this);
	}
}
