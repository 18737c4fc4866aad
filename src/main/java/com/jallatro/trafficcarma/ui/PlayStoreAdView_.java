/*
 * Adds a layout to PlayStoreAdView: inflates R.layout.ad_play_store once and binds its content,
 * imageView and overlayView children. Constructors register this instance with its own
 * OnViewChangedNotifier in init_. onFinishInflate then inflates the layout and fires that
 * notifier, which calls onViewChanged to assign the fields and run onPostViews. The build
 * factories call onFinishInflate for instances created in code, which get no inflater callback.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayStoreAdView_
        extends PlayStoreAdView
        implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and the views bound at most once, even if onFinishInflate
     * runs from both a build factory and the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PlayStoreAdView_(Context context) {
        super(context);
        init_();
    }

    public PlayStoreAdView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PlayStoreAdView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public PlayStoreAdView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static PlayStoreAdView build(Context context) {
        PlayStoreAdView_ instance = new PlayStoreAdView_(context);
        // A view built in code gets no inflater callback, so inflation and binding happen here
        // before the instance is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ad_play_store, this);
            // Binding runs before super.onFinishInflate, so the superclass sees assigned view
            // fields.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration goes to the current notifier, so this instance's notifier is
        // made current just long enough to register, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so a wrong type only fails when
        // the result is used.
        return ((T) findViewById(id));
    }

    public static PlayStoreAdView build(Context context, AttributeSet attrs) {
        PlayStoreAdView_ instance = new PlayStoreAdView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PlayStoreAdView build(Context context, AttributeSet attrs, int defStyle) {
        PlayStoreAdView_ instance = new PlayStoreAdView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static PlayStoreAdView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        PlayStoreAdView_ instance = new PlayStoreAdView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these lookups is null if the inflated layout lacks that id.
        content = hasViews.internalFindViewById(R.id.content);
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        overlayView = hasViews.internalFindViewById(R.id.overlayView);
        // Runs after all three fields are assigned, so the hook can rely on them.
        onPostViews();
    }

}
