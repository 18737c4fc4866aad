/*
 * Shows a popup that confirms a saved route. Callers set the two addresses and the new-place flag
 * first, then init copies them into the views once they exist.
 */
package com.jallatro.trafficcarma.controller.dialog;

import android.view.View;

import com.jallatro.trafficcarma.ui.ApplicationTextView;

/**
 * Tells that the last route was saved, from where to where, and whether a new place was made.
 */
public class SaveLastRouteDialogFragment extends PopupDialogFragment {
    ApplicationTextView startAddressTextView;
    ApplicationTextView endAddressTextView;
    View newPlaceMessage;

    protected String startAddress;
    protected String endAddress;
    protected boolean showNewPlaceMessage;

    /**
     * init runs only after the views are bound, so the setters must be called before the view is
     * created. A setter called later changes only the field, not the text on screen. A false flag
     * uses GONE, so the note takes no space.
     */
    protected void init() {
        startAddressTextView.setText(startAddress);
        endAddressTextView.setText(endAddress);
        newPlaceMessage.setVisibility(showNewPlaceMessage ? View.VISIBLE : View.GONE);
    }

    protected void okButton() {
        dismiss();
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setEndAdress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setShowNewPlaceMessage(boolean showNewPlaceMessage) {
        this.showNewPlaceMessage = showNewPlaceMessage;
    }
}
