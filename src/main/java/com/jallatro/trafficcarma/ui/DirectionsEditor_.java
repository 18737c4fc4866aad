/*
 * Supplies the views and strings that DirectionsEditor needs, using the AndroidAnnotations
 * view-change notifier. The constructor loads the strings and registers this view as a listener.
 * onFinishInflate inflates the layout into this view once and fires the notifier. The notifier's
 * onViewChanged call then looks up the children, wires the button clicks and finally runs init().
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DirectionsEditor_
    extends DirectionsEditor
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops the layout being inflated twice when onFinishInflate is reached both from XML
     * inflation and from build().
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DirectionsEditor_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static DirectionsEditor build(Context context, AttributeSet attrs) {
        DirectionsEditor_ instance = new DirectionsEditor_(context, attrs);
        // The framework does not finish a view made in code, so this call is what creates its
        // children; without it every view field stays null.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.directions_editor, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's own notifier so the registration below lands on it, then puts the
        // previous one back so an enclosing component's notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        invalidAddress = resources_.getString(R.string.error_address_required);
        hintFrom = resources_.getString(R.string.hint_from);
        hintTo = resources_.getString(R.string.hint_to);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of the wrong type only fails at the caller's cast.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fromLocationSelector = ((LocationSelector) hasViews.internalFindViewById(R.id.fromLocationSelector));
        toLocationSelector = ((LocationSelector) hasViews.internalFindViewById(R.id.toLocationSelector));
        expandButton = ((ApplicationButton) hasViews.internalFindViewById(R.id.expandButton));
        reverseRouteButton = ((ApplicationImageButton) hasViews.internalFindViewById(R.id.reverseRouteButton));
        background = ((LinearLayout) hasViews.internalFindViewById(R.id.background));
        if (expandButton!= null) {
            expandButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectionsEditor_.this.expandButton();
                }

            }
            );
        }
        if (reverseRouteButton!= null) {
            reverseRouteButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    DirectionsEditor_.this.reverseRouteButton();
                }

            }
            );
        }
        // Runs last because init() uses the selectors assigned above.
        init();
    }

}
