/*
 * Shows a frameless, non-dimming dialog that displays a market name and cancels itself once a
 * given Completable finishes. The market string lives in a field, so it can be set before the view
 * exists; afterViews copies it into the text view once marketTextView has been bound.
 */
package com.jallatro.trafficcarma.controller.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.WindowCallbackImpl;

import io.reactivex.Completable;

public class SwitchingMarketDialogFragment extends DialogFragmentEx {

	ApplicationTextView marketTextView;

	String market = "";


	/**
	 * Runs once marketTextView is bound and reapplies the stored market, so a value set before the
	 * view existed still appears.
	 */
	protected void afterViews() {
		setMarket(market);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(window.getAttributes());
		// Dropping the dim and adding not-touch-modal lets touches outside the dialog reach the
		// window behind it, while watch-outside-touch still reports those touches to this window.
		params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		window.setAttributes(params);
		window.setCallback(new WindowCallbackImpl(window.getCallback()) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				return super.dispatchTouchEvent(event);
			}
		});
	}

	public void show(FragmentManager manager, String tag, long msTimeout, Completable completable) {
		super.show(manager, tag, msTimeout);
		// When the Completable completes or errors, doFinally calls cancel; the empty error
		// handler swallows the failure so it goes no further.
		completable
				.doFinally(this::cancel)
				.subscribe(() -> {}, throwable -> {});
	}



	public String getMarket() {
		return market;
	}

	/**
	 * The value is always stored, but the text view is only updated while it is bound, so calls
	 * made before view creation or after onDestroyView just keep the value.
	 */
	public void setMarket(String market) {
		this.market = market;
		if(marketTextView != null) {
			marketTextView.setText(market);
		}
	}

}
