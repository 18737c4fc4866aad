package com.jallatro.trafficcarma.controller.dialog;

/**
 * Hint shown when Go is tapped before a route is selected.
 */
public class SlrHintDialogFragment extends PopupDialogFragment {

    protected void okButton() {
        dismiss();
    }
}
