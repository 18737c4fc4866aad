/*
 * Subclass that supplies the child views UriImageView expects. On the first onFinishInflate it
 * inflates R.layout.uriimageview into itself and notifies its own notifier. Because init_
 * registered this view as a listener on that notifier, the notification reaches onViewChanged,
 * which looks up content, imageView and overlayView and then calls onPostViews. The build methods
 * cover views created in code by calling onFinishInflate directly.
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

// @formatter:off
public final class UriImageView_
    extends UriImageView
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated into the view a second time if onFinishInflate is
     * called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UriImageView_(Context context) {
        super(context);
        init_();
    }

    public UriImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public UriImageView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public UriImageView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static UriImageView build(Context context) {
        UriImageView_ instance = new UriImageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout must be inflated before the notification below, since onViewChanged looks
            // the child views up by id.
            inflate(getContext(), R.layout.uriimageview, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration below goes to this view's own notifier while it is swapped in; the
        // previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static UriImageView build(Context context, AttributeSet attrs) {
        UriImageView_ instance = new UriImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static UriImageView build(Context context, AttributeSet attrs, int defStyleAttr) {
        UriImageView_ instance = new UriImageView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static UriImageView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        UriImageView_ instance = new UriImageView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        content = hasViews.internalFindViewById(R.id.content);
        // The cast assumes the view with id imageView in the layout is an ImageView.
        imageView = (ImageView) hasViews.internalFindViewById(R.id.imageView);
        overlayView = hasViews.internalFindViewById(R.id.overlayView);
        // Runs only after all three fields are assigned, because onPostViews reads content's
        // elevation and pushes stored values into imageView and overlayView.
        onPostViews();
    }

}
// @formatter:on
