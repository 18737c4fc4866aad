/*
 * Holds a location name for a text view and turns three user actions into integer codes passed to
 * one optional observer. afterViews copies the stored name into the view once it exists, and
 * setLocationName also pushes it at once when the view is already bound.
 */
package com.jallatro.trafficcarma.controller.route;

import com.jallatro.trafficcarma.controller.ApplicationFragment;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

public class OffRouteFragment extends ApplicationFragment {

	/**
	 * Receives CLICKED_NAVIGATE, CLICKED_ROUTE_DETAILS or CLICKED_NEW_ROUTE; navigate, offRoute
	 * and newRoute each send exactly one of them.
	 */
	public interface IClickObserver {
		void onClick(int variant);
	}

	public final static int CLICKED_NAVIGATE = 1;
	public final static int CLICKED_ROUTE_DETAILS = 2;
	public final static int CLICKED_NEW_ROUTE = 3;

	private String locationName;

	ApplicationTextView locationNameTextView;

	private IClickObserver clickObserver;

	protected void afterViews() {
		locationNameTextView.setText(locationName);
	}

	public void setClickObserver(IClickObserver clickObserver) {
		this.clickObserver = clickObserver;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
		// The view is null before views are bound and after the subclass clears it in
		// onDestroyView; the stored name is then applied later by afterViews.
		if (locationNameTextView != null)
			locationNameTextView.setText(this.locationName);
	}

	private void notifyClickObserver(int variant) {
		// With no observer set, a click is dropped without effect.
		if (clickObserver != null)
			clickObserver.onClick(variant);
	}

	protected void navigate() {
		notifyClickObserver(CLICKED_NAVIGATE);
	}

	/**
	 * Sends CLICKED_ROUTE_DETAILS, so observers see the route-details code for this action.
	 */
	protected void offRoute() {
		notifyClickObserver(CLICKED_ROUTE_DETAILS);
	}

	protected void newRoute() {
		notifyClickObserver(CLICKED_NEW_ROUTE);
	}

}
