/*
 * Gives PlusMinusView its layout and click wiring: inflates R.layout.view_plus_minus once, then
 * connects the plus and minus buttons to plusButton() and minusButton(). init_ registers this
 * instance with its own OnViewChangedNotifier during construction. onFinishInflate inflates the
 * layout and fires that notifier, which calls onViewChanged. The build factories trigger
 * onFinishInflate themselves for views created in code. Listeners added through
 * addPlusMinusListener then receive the presses.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlusMinusView_
    extends PlusMinusView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation, which would add a duplicate copy of the layout's children, when
     * onFinishInflate is reached twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PlusMinusView_(Context context) {
        super(context);
        init_();
    }

    public PlusMinusView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PlusMinusView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public PlusMinusView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static PlusMinusView build(Context context) {
        PlusMinusView_ instance = new PlusMinusView_(context);
        // Code-created views get no inflater callback, so this call performs the inflation and
        // click wiring.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_plus_minus, this);
            // Fires onViewChanged, so the buttons are wired before super.onFinishInflate.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration through the static method targets the current notifier, so this instance's
        // notifier is swapped in and the previous one put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static PlusMinusView build(Context context, AttributeSet attrs) {
        PlusMinusView_ instance = new PlusMinusView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PlusMinusView build(Context context, AttributeSet attrs, int defStyle) {
        PlusMinusView_ instance = new PlusMinusView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static PlusMinusView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        PlusMinusView_ instance = new PlusMinusView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View plusButtonView = hasViews.internalFindViewById(R.id.plusButton);
        View minusButtonView = hasViews.internalFindViewById(R.id.minusButton);
        // If the layout lacks a button id the lookup is null and that button is left unwired; the
        // other is still wired.
        if (plusButtonView != null) {
            plusButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the tap to the base class, which notifies every registered listener.
                    plusButton();
                }
            });
        }
        if (minusButtonView != null) {
            minusButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    minusButton();
                }
            });
        }
    }

}
