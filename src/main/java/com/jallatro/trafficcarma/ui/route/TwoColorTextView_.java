/*
 * Inflates the two-text layout into the view and binds firstText and secondText once inflation
 * completes. init_ registers the instance as a listener on its own notifier, onFinishInflate
 * inflates the layout once and notifies, and onViewChanged looks both views up by id.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TwoColorTextView_
    extends TwoColorTextView
    implements HasViews, OnViewChangedListener
{

    /**
     * Limits inflation and binding to the first onFinishInflate call, even if both build and the
     * framework call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks both ids up in this view's tree; a layout that lacks an id leaves that field null.
        firstText = ((TextView) hasViews.internalFindViewById(R.id.firstText));
        secondText = ((TextView) hasViews.internalFindViewById(R.id.secondText));
    }

    public TwoColorTextView_(Context context) {
        super(context);
        init_();
    }

    public TwoColorTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Views created in code are inflated and bound here, so setSecondText works right after build.
     */
    public static TwoColorTextView build(Context context) {
        TwoColorTextView_ instance = new TwoColorTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static TwoColorTextView build(Context context, AttributeSet attrs) {
        TwoColorTextView_ instance = new TwoColorTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.route_two_color_text_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
