/*
 * Binds KeyRouteBottomPopup to the bottompopup_keyroute layout and its dependencies through the
 * AndroidAnnotations view API. Each constructor runs init_, which loads resources and services and
 * registers this view as the listener of its own notifier; onFinishInflate then inflates the
 * layout once and notifies that listener. onViewChanged looks up the child views, attaches the
 * three click handlers and finally calls afterViews. The build methods construct an instance and
 * call onFinishInflate themselves, for views created in code rather than inflated from XML.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.route.KeyRouteAdapter_;
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyRouteBottomPopup_
        extends KeyRouteBottomPopup implements HasViews, OnViewChangedListener
{
    /**
     * Makes inflation, and with it onViewChanged and afterViews, happen at most once per instance
     * even if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyRouteBottomPopup_(Context context) {
        super(context);
        init_();
    }

    public KeyRouteBottomPopup_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public KeyRouteBottomPopup_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public KeyRouteBottomPopup_(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init_();
    }

    /**
     * For creating the popup in code: no layout inflater calls onFinishInflate then, so build
     * calls it to inflate and bind the views.
     */
    public static KeyRouteBottomPopup build(Context context) {
        KeyRouteBottomPopup_ instance = new KeyRouteBottomPopup_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly to this view, so
            // the lookups in onViewChanged find them.
            inflate(getContext(), R.layout.bottompopup_keyroute, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration below lands on it, and restores
        // the previous one afterwards so other views being set up are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in the constructor, before inflation, so the strings, drawable and services are
        // ready when afterViews uses them.
        injectExtras_();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a view of the wrong type fails with ClassCastException where the
        // caller casts or assigns it.
        return (T) findViewById(id);
    }

    private void injectExtras_() {
        routesTo = getContext().getResources().getString(R.string.label_routes_to);
        keyRoutesLabel = getContext().getResources().getString(R.string.label_keyRoutes);
        routeDivider = ContextCompat.getDrawable(getContext(), R.drawable.route_divider);
        marketService = MarketService_.getInstance_(getContext());
        keyRoutePairService = KeyRoutePairService_.getInstance_(getContext());
        keyRouteAdapter = KeyRouteAdapter_.getInstance_(getContext());
    }

    public static KeyRouteBottomPopup build(Context context, AttributeSet attrs) {
        KeyRouteBottomPopup_ instance = new KeyRouteBottomPopup_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyRouteBottomPopup build(Context context, AttributeSet attrs, int defStyle) {
        KeyRouteBottomPopup_ instance = new KeyRouteBottomPopup_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyRouteBottomPopup build(Context context,
                                            AttributeSet attrs,
                                            int defStyle,
                                            int defStyleRes)
    {
        KeyRouteBottomPopup_ instance = new KeyRouteBottomPopup_(context, attrs, defStyle, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is missing from the layout; handleImage and the
        // click targets are checked, but afterViews uses routesLabel, routesProgressBar and
        // routesRecyclerView directly, so those ids must exist.
        handleImage = (ImageView) hasViews.internalFindViewById(R.id.handleImage);
        routesLabel = (ApplicationTextView) hasViews.internalFindViewById(R.id.routesLabel);
        routesProgressBar = (ProgressBar) hasViews.internalFindViewById(R.id.routesProgressBar);
        routesRecyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.routesRecyclerView);
        View viewbyId = hasViews.internalFindViewById(R.id.editRoutesButton);
        if (handleImage!= null) {
            handleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyRouteBottomPopup_.this.handleImage();
                }
            });
        }

        if (routesLabel!= null) {
            routesLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyRouteBottomPopup_.this.routesLabel();
                }
            });
        }

        if (viewbyId!= null) {
            viewbyId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyRouteBottomPopup_.this.editRoutesButton();
                }
            });
        }

        // Called last so every view field and click handler is in place before the parent class
        // starts using them.
        afterViews();
    }

}
