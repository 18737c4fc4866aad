/*
 * Keeps message until views are bound, then init shows it. OK dismisses rather than cancels.
 */
package com.jallatro.trafficcarma.controller.dialog;

import com.jallatro.trafficcarma.ui.ApplicationTextView;

/**
 * Shows one message with an OK button.
 */
public class MessageDialogFragment extends PopupDialogFragment {
    ApplicationTextView messageTextView;

    protected String message;

    protected void init() {
        messageTextView.setText(message);
    }

    protected void okButton() {
        dismiss();
    }

    public void setMessage(String message) {
        this.message = message;
        // Before binding only the text is stored, and init applies it later.
        if (messageTextView != null) messageTextView.setText(message);
    }
}
