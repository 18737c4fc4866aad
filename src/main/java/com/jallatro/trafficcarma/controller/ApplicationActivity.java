package com.jallatro.trafficcarma.controller;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

/**
 * Base of the app's screens: reports the screen to analytics when it resumes and keeps the running
 * action mode so that it can be stopped.
 */
public class ApplicationActivity extends AppCompatActivity {
    protected ActionMode actionMode;

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        if (actionMode == mode) actionMode = null;
    }

    public void stopSupportActionMode() {
        if (actionMode != null) actionMode.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsWrapper_.getInstance_(this).setInteractionName(this, getInteractionName(), getClass().getSimpleName());
    }

    /**
     * Screen name reported to analytics; null reports the class name only.
     */
    protected String getInteractionName() {
        return null;
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
        }
    }
}
