package com.jallatro.trafficcarma.controller.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.jallatro.trafficcarma.R;

/**
 * Dialog that flies up from the bottom, without a title; its close button cancels it.
 */
public class PopupDialogFragment extends DialogFragmentEx {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.FlyUpDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    protected void closeImageButton() {
        cancel();
    }
}
