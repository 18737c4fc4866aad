/*
 * Hides help tips while a drawer is open and restores them when it closes, but only when this
 * listener was the one that hid them. A four-value state tracks the drawer, and adjusted records
 * whether tips were visible at the first slide.
 */
package com.jallatro.trafficcarma.controller.help;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jallatro.trafficcarma.service.HelpService;

public class HelpDrawerListener implements DrawerLayout.DrawerListener {

	protected HelpService helpService;

	private enum State {
		CLOSED,
		OPENING,
		OPENED,
		CLOSING
	}

	private State state = State.CLOSED;
	private boolean adjusted;


	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Slide events repeat for every change in offset, so only the first one from CLOSED acts.
		if(state == State.CLOSED) {
			state = State.OPENING;
			if(!helpService.tipsAreHidden()) {
				helpService.setTipsHidden(true);
				adjusted = true;
			}
		}
		else if(state == State.OPENED) {
			state = State.CLOSING;
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// A drawer that settles without ever opening gets no closed callback.
		if(newState == DrawerLayout.STATE_IDLE && state == State.OPENING) {
			// Treating the settled drawer as closed returns state to CLOSED and restores any tips
			// this listener hid.
			onDrawerClosed(null);
		}
	}

	@Override
	public void onDrawerOpened(View view) {
		state = State.OPENED;
	}

	@Override
	public void onDrawerClosed(View view) {
		state = State.CLOSED;
		if(adjusted) {
			helpService.setTipsHidden(false);
			adjusted = false;
		}
	}
}
