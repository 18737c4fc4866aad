/*
 * Subclass that injects the shared fonts instance and then runs afterInject(), after the parent
 * constructor has saved its attributes. It also notifies view-change listeners once on inflation
 * and offers build() factories for views made in code.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApplicationButton_
    extends ApplicationButton
    implements HasViews
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ApplicationButton_(Context context) {
        super(context);
        init_();
    }

    public ApplicationButton_(Context context, AttributeSet attrs) {
        super(context , attrs);
        init_();
    }

    public ApplicationButton_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context , attrs, defStyleAttr);
        init_();
    }

    private void init_() {
        // The notifier is swapped in only for injection and restored afterwards, so listeners
        // registered during injection attach to this button.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Assigned before afterInject() because that method gets the typeface from it.
        applicationFonts = ApplicationFonts_.getInstance_(getContext());
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ApplicationButton build(Context context) {
        ApplicationButton_ instance = new ApplicationButton_(context);
        // Views built in code skip inflation, so the callback is called here to deliver the one
        // notification.
        instance.onFinishInflate();
        return instance;
    }

    public static ApplicationButton build(Context context, AttributeSet attrs) {
        ApplicationButton_ instance = new ApplicationButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ApplicationButton build(Context context, AttributeSet attrs, int defStyleAttr) {
        ApplicationButton_ instance = new ApplicationButton_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps listeners from being notified twice if the callback runs again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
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
        // Unchecked cast: the caller's declared type decides the result, and a mismatch fails at
        // the assignment.
        return (T)(findViewById(id));
    }

}
