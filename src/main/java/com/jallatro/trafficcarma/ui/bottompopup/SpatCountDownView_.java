/*
 * Binds SpatCountDownView to the spat_count_down_view layout in the same way. The constructors
 * load a boolean and two integer resources through init_, onFinishInflate inflates the layout once
 * and notifies this view, and onViewChanged assigns imageView, counter and label before calling
 * afterViews. The build methods do the same for views created in code.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.ui.CircularCounter;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SpatCountDownView_
        extends SpatCountDownView implements HasViews, OnViewChangedListener
{

    /**
     * Limits inflation and the afterViews call to the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SpatCountDownView_(Context context) {
        super(context);
        init_();
    }

    public SpatCountDownView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SpatCountDownView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public SpatCountDownView_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * build calls onFinishInflate itself, since no layout inflater does so for a view created in
     * code.
     */
    public static SpatCountDownView build(Context context) {
        SpatCountDownView_ instance = new SpatCountDownView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflating with this as root adds the layout's children to this view itself.
            inflate(getContext(), R.layout.spat_count_down_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap makes registerOnViewChangedListener attach this view to its own
        // notifier; the previous one is restored so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; the caller's own cast decides the view type.
        return (T) findViewById(id);
    }

    private void injectExtras_() {
        // Read from resources at construction time, before inflation, so afterViews can rely on
        // these three values.
        disableCountdownLabel = getContext().getResources().getBoolean(R.bool.counter_label_disabled);
        counterFlashDuration = getContext().getResources().getInteger(R.integer.counter_flash_duration);
        countFlashStartSeconds = getContext().getResources().getInteger(R.integer.counter_flash_start_seconds);
    }

    public static SpatCountDownView build(Context context, AttributeSet attrs) {
        SpatCountDownView_ instance = new SpatCountDownView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SpatCountDownView build(Context context, AttributeSet attrs, int defStyle) {
        SpatCountDownView_ instance = new SpatCountDownView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static SpatCountDownView build(Context context,
                               AttributeSet attrs,
                               int defStyle,
                               int defStyleRes)
    {
        SpatCountDownView_ instance = new SpatCountDownView_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No null checks here: a missing id leaves the field null for afterViews.
        imageView = (ImageView) hasViews.internalFindViewById(R.id.imageView);
        counter = (CircularCounter) hasViews.internalFindViewById(R.id.counter);
        label = (TextView) hasViews.internalFindViewById(R.id.label);
        // Runs after all three view fields are assigned.
        afterViews();
    }

}
