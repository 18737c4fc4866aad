package com.jallatro.trafficcarma.controller.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.jallatro.trafficcarma.R;

/**
 * Progress shown while routes are requested; the caller cancels it when they arrive.
 */
public class FindingRoutesDialogFragment extends DialogFragmentEx {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_FRAME, R.style.ProgressDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * A null timeout keeps the dialog until it is canceled.
     */
    public void show(FragmentManager manager, String tag, Long timeout) {
        if (timeout == null)
            show(manager, tag);
        else
            show(manager, tag, timeout.longValue());
    }
}
