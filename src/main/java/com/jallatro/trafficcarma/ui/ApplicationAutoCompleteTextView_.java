/*
 * Subclass that runs the parent's post-injection hook once construction finishes and notifies
 * view-change listeners the first time inflation completes. The build() factories are for views
 * created in code: they construct the view and then call onFinishInflate() themselves.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationAutoCompleteTextView_
    extends ApplicationAutoCompleteTextView
    implements HasViews
{

    /**
     * Guards the notification so it fires only once, even if onFinishInflate() runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ApplicationAutoCompleteTextView_(Context context) {
        super(context);
        init_();
    }

    public ApplicationAutoCompleteTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ApplicationAutoCompleteTextView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ApplicationAutoCompleteTextView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    private void init_() {
        // Makes this view's notifier the current one while the hook runs, so any listener
        // registered then attaches here; the previous notifier is then restored for the enclosing
        // construction.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        onPostInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ApplicationAutoCompleteTextView build(Context context) {
        ApplicationAutoCompleteTextView_ instance = new ApplicationAutoCompleteTextView_(context);
        // Views built in code are not inflated, so the inflation callback is called here to
        // deliver the one notification.
        instance.onFinishInflate();
        return instance;
    }

    public static ApplicationAutoCompleteTextView build(Context context, AttributeSet attrs) {
        ApplicationAutoCompleteTextView_ instance = new ApplicationAutoCompleteTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ApplicationAutoCompleteTextView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ApplicationAutoCompleteTextView_ instance = new ApplicationAutoCompleteTextView_(context, attrs,defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ApplicationAutoCompleteTextView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ApplicationAutoCompleteTextView_ instance = new ApplicationAutoCompleteTextView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Listeners are notified before the superclass callback runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public <T extends
        View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong T throws ClassCastException at the caller's
        // assignment, and an id that is not found gives null.
        return (T) findViewById(id);
    }

}
