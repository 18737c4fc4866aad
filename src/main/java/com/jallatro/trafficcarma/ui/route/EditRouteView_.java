/*
 * A subclass of EditRouteView that inflates the row layout into itself and binds its text and
 * drag-handle views. Each constructor registers this view as a listener on its own notifier. The
 * first onFinishInflate inflates the layout and sends the notification, which calls onViewChanged
 * to look up both children. The build methods call onFinishInflate immediately, so views made in
 * code are usable as soon as they are returned.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditRouteView_
    extends EditRouteView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout a second time, which would add duplicate children, when
     * onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EditRouteView_(Context context) {
        super(context);
        init_();
    }

    public EditRouteView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static EditRouteView build(Context context, AttributeSet attrs) {
        EditRouteView_ instance = new EditRouteView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before the notification, because onViewChanged looks up the
            // children this adds.
            inflate(getContext(), R.layout.route_edit_route, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The registration below goes to whichever notifier is current, so this view's own
        // notifier is swapped in first and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static EditRouteView build(Context context) {
        EditRouteView_ instance = new EditRouteView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Children are looked up by id within this view, so they must exist in route_edit_route.
        routeTextView = ((TextView) hasViews.internalFindViewById(R.id.routeTextView));
        dragImageView = ((ImageView) hasViews.internalFindViewById(R.id.dragImageView));
    }

}
