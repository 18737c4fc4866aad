/*
 * Extends TrafficSpeedPicker with the setup it relies on. Construction loads the unselected button
 * drawables and the speed colors into inherited fields. onFinishInflate inflates the picker layout
 * once, and a notifier then calls onViewChanged. onViewChanged looks up the three buttons and
 * sends each click to the inherited method of the same name. The build factories make a working
 * instance from code by calling onFinishInflate themselves.
 */
package com.jallatro.trafficcarma.ui.incident;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrafficSpeedPicker_ extends TrafficSpeedPicker
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from adding the layout's children a second time if it is called again
     * on the same instance.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Each view has its own notifier, so a registration made in init_ reaches only this view's
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TrafficSpeedPicker_(Context context) {
        super(context);
        init_();
    }

    public TrafficSpeedPicker_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Lets code create the picker without XML; calling onFinishInflate here is what inflates the
     * layout and wires the buttons.
     */
    public static TrafficSpeedPicker build(Context context, AttributeSet attrs) {
        TrafficSpeedPicker_ instance = new TrafficSpeedPicker_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // notifyViewChanged must come after this call, or onViewChanged would find no buttons
            // to wire.
            inflate(getContext(), R.layout.incident_traffic_speed_picker, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier while the listener is registered, then restores the
        // previous one at the end so an enclosing setup keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills inherited fields that the superclass reads; this runs in the constructor, before
        // any layout exists.
        minorUnselected = ContextCompat.getDrawable(getContext(), R.drawable.button_minor_unselected);
        moderateUnselected = ContextCompat.getDrawable(getContext(), R.drawable.button_moderate_unselected);
        severeUnselected = ContextCompat.getDrawable(getContext(), R.drawable.button_severe_unselected);
        white = ContextCompat.getColor(getContext(), R.color.white);
        minorColor = ContextCompat.getColor(getContext(), R.color.minorSpeed);
        moderateColor = ContextCompat.getColor(getContext(), R.color.moderateSpeed);
        severeColor = ContextCompat.getColor(getContext(), R.color.severeSpeed);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's type parameter decides the result, and a mismatch
        // fails only where the value is used.
        return (T) findViewById(id);
    }

    public static TrafficSpeedPicker build(Context context) {
        TrafficSpeedPicker_ instance = new TrafficSpeedPicker_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves the field null, and the checks below then skip
        // wiring that button.
        minorButton = ((Button) hasViews.internalFindViewById(R.id.minorButton));
        moderateButton = ((Button) hasViews.internalFindViewById(R.id.moderateButton));
        severeButton = ((Button) hasViews.internalFindViewById(R.id.severeButton));
        if (minorButton!= null) {
            minorButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TrafficSpeedPicker_.this.minorButton();
                }
            });
        }
        if (moderateButton!= null) {
            moderateButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TrafficSpeedPicker_.this.moderateButton();
                }
            });
        }
        if (severeButton!= null) {
            severeButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TrafficSpeedPicker_.this.severeButton();
                }
            });
        }
    }
}
