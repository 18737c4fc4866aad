/*
 * A subclass of KeyRouteSelector that provides the blue color and the shared CachedImageService,
 * and inflates and binds the icon and check views. The parent constructor has already measured the
 * width before init_ runs here. init_ registers this view as a listener on its own notifier while
 * it fills fields, then restores the previous notifier. The first onFinishInflate inflates the
 * selector layout and notifies, which calls onViewChanged to look up both image views. The build
 * methods call onFinishInflate right away for views created in code.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.CachedImageService_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyRouteSelector_
    extends KeyRouteSelector
    implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and bound only once if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyRouteSelector_(Context context) {
        super(context);
        init_();
    }

    public KeyRouteSelector_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static KeyRouteSelector build(Context context, AttributeSet attrs) {
        KeyRouteSelector_ instance = new KeyRouteSelector_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Must precede the notification, since onViewChanged finds the children this inflation
            // adds.
            inflate(getContext(), R.layout.route_key_route_selector, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // check reads this color and setRouteIconUrl uses this service, so both are ready before
        // either can be called.
        blue = ContextCompat.getColor(getContext(), R.color.blue);
        cachedImageService = CachedImageService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static KeyRouteSelector build(Context context) {
        KeyRouteSelector_ instance = new KeyRouteSelector_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must exist in route_key_route_selector; a missing id leaves the field null and
        // check, uncheck or the icon setters fail on use.
        keyRouteImageView = ((ImageView) hasViews.internalFindViewById(R.id.keyRouteImageView));
        checkImageView = ((ImageView) hasViews.internalFindViewById(R.id.checkImageView));
    }

}
