/*
 * setTitle and setName store their values, and init pushes them into the bound views. OK copies
 * the edited text into name before dismissing, so getName returns it afterwards.
 */
package com.jallatro.trafficcarma.controller.dialog;

import android.content.Context;

import com.jallatro.trafficcarma.ui.ApplicationEditText;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

/**
 * Asks for a name; OK dismisses with the typed name, close cancels.
 */
public class RenameDialogFragment extends PopupDialogFragment {
    ApplicationTextView titleTextView;
    ApplicationEditText nameEditText;

    protected String title;
    protected String name;

    protected void init() {
        titleTextView.setText(title);
        nameEditText.setText(name);
    }

    protected void okButton() {
        name = nameEditText.getText().toString();
        dismiss();
    }

    public void setTitle(Context context, int titleId) {
        title = context.getString(titleId);
        // Before binding only the string is kept for init.
        if (titleTextView != null) titleTextView.setText(title);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Unlike setTitle, this leaves a bound nameEditText unchanged until the next init.
        this.name = name;
    }
}
