/*
 * Subclass that injects the shared fonts instance and then runs afterInject(), after the parent
 * constructor has stored its attributes. It notifies view-change listeners once on inflation and
 * offers build() factories for fields made in code.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationEditText_
    extends ApplicationEditText
    implements HasViews
{

    /**
     * Keeps the view-change notification to a single delivery even if onFinishInflate() runs
     * again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ApplicationEditText_(Context context) {
        super(context);
        init_();
    }

    public ApplicationEditText_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ApplicationEditText_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public ApplicationEditText_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    private void init_() {
        // This field's notifier is current only during injection and the previous one is restored
        // afterwards, so listeners registered meanwhile attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must be set before afterInject(), which gets the typeface from it.
        applicationFonts = ApplicationFonts_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ApplicationEditText build(Context context) {
        // A field built in code is never inflated, so the callback is called here to deliver the
        // notification.
        ApplicationEditText_ instance = new ApplicationEditText_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ApplicationEditText build(Context context, AttributeSet attrs) {
        ApplicationEditText_ instance = new ApplicationEditText_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ApplicationEditText build(Context context, AttributeSet attrs, int defStyleAttr) {
        ApplicationEditText_ instance = new ApplicationEditText_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static ApplicationEditText build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        ApplicationEditText_ instance = new ApplicationEditText_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Listeners hear about this view before the superclass callback runs.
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
        // Unchecked cast: the caller's expected type decides the result, and a mismatch fails at
        // the assignment.
        return (T)(findViewById(id));
    }

}
