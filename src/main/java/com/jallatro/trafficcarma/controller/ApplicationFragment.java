package com.jallatro.trafficcarma.controller;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

/**
 * Base of the app's fragments: tracks the lifecycle state, the attached activity and the tool tips,
 * which show while the fragment is resumed.
 */
public class ApplicationFragment extends Fragment {

    public enum State {
        CREATED,
        ATTACHED,
        RESUMED,
        PAUSED,
        DETACHED
    }

    protected FragmentActivity activity;
    private State state = State.CREATED;

    public State getState() {
        return state;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        state = State.ATTACHED;
    }

    @Override
    public void onResume() {
        super.onResume();
        state = State.RESUMED;
        String name = getInteractionName();
        if (name != null) {
            AnalyticsWrapper_.getInstance_(activity).setInteractionName(activity, name, getClass().getSimpleName());
        }
        showToolTips();
    }

    @Override
    public void onPause() {
        state = State.PAUSED;
        hideToolTips();
        super.onPause();
    }

    @Override
    public void onDetach() {
        activity = null;
        state = State.DETACHED;
        super.onDetach();
    }

    protected void showToolTips() {
    }

    protected void hideToolTips() {
    }

    /**
     * Screen name reported to analytics when resumed; null reports nothing.
     */
    protected String getInteractionName() {
        return null;
    }
}
