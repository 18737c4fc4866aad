/*
 * Yes/no confirmation popup whose title and message can be set at any time. Before the views exist
 * the values are only stored; init(), which runs once the views are bound, pushes the stored
 * values into them.
 */
package com.jallatro.trafficcarma.controller.dialog;

import android.view.View;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_confirmation)
public class ConfirmationDialogFragment extends PopupDialogFragment {
    @ViewById
    ApplicationTextView messageTextView, titleTextView;

    protected String message;
    protected String title;
    boolean initialized;

    protected void init() {
        initialized = true;
        // A null title is not passed on here, so without a title the title view keeps the
        // visibility the layout gives it.
        if (message != null) setMessage(message);
        if (title != null) setTitle(title);
    }

    @Click
    protected void yesButton() {
        dismiss();
    }

    @Click
    void noButton() {
        // Marking the dialog canceled before dismissing lets a caller tell No apart from Yes,
        // which only dismisses.
        canceled = true;
        dismiss();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
        if (initialized) messageTextView.setText(message);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (initialized) {
            // A null title hides the title view; any other value shows it.
            if (title == null)
                titleTextView.setVisibility(View.GONE);
            else
                titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
    }
}
