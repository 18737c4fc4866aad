/*
 * Binds TIMSPopup to the bottompopup_tims layout with the same notifier pattern, through three
 * constructors rather than four. init_ looks up the test drive service before inflation;
 * onFinishInflate inflates the layout once and notifies this view. onViewChanged assigns the
 * title, pole image, speed limit, warning and popup stack views, wires the close button and then
 * calls setUp.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.TestDriveService_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TIMSPopup_
        extends TIMSPopup
        implements HasViews, OnViewChangedListener
{

    /**
     * Keeps inflation, view binding and setUp to a single run per instance.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public TIMSPopup_(Context context) {
        super(context);
        init_();
    }

    public TIMSPopup_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TIMSPopup_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * For instances created in code; it calls onFinishInflate because no layout inflater will.
     */
    public static TIMSPopup build(Context context) {
        TIMSPopup_ instance = new TIMSPopup_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children directly to this view.
            inflate(getContext(), R.layout.bottompopup_tims, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the static notifier routes the listener registration to this instance's
        // notifier; restoring it keeps other views' setup separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void injectExtras_() {
        // Assigned in the constructor so setUp can use the service once the views are bound.
        testDriveService = TestDriveService_.getInstance_(getContext());
    }

    public static TIMSPopup build(Context context, AttributeSet attrs) {
        TIMSPopup_ instance = new TIMSPopup_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TIMSPopup build(Context context, AttributeSet attrs, int defStyle) {
        TIMSPopup_ instance = new TIMSPopup_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids absent from bottompopup_tims; only the close button is
        // null-checked here.
        title = (ApplicationTextView) hasViews.internalFindViewById(R.id.title);
        poleView = (ImageView) hasViews.internalFindViewById(R.id.pole_view);
        speedTextView = (TextView) hasViews.internalFindViewById(R.id.speed_limit_speed);
        speedLimitTitleTextView = (TextView) hasViews.internalFindViewById(R.id.speed_limit_title);
        speedLimitPedXingTextView = (TextView) hasViews.internalFindViewById(R.id.speed_limit_pedestrian_crossing);
        outterWarningTextView_line1 = (TextView) hasViews.internalFindViewById(R.id.outter_warning_line_1);
        outterWarningTextView_line2 = (TextView) hasViews.internalFindViewById(R.id.outter_warning_line_2);
        // This id is taken from the com.jallatro.trafficcarma.kdfw_prod R class, not from the R
        // imported above.
        warningLineTextView = (TextView) hasViews.internalFindViewById(com.jallatro.trafficcarma.kdfw_prod.R.id.inner_warning);
        leftContainer = (FrameLayout) hasViews.internalFindViewById(R.id.left_container);
        popupStack = (ImageView) hasViews.internalFindViewById(R.id.popup_stack);
        popupCount = (TextView) hasViews.internalFindViewById(R.id.count);
        titleBarIcon = (ImageView) hasViews.internalFindViewById(R.id.titlebar_icon);
        // The close button is kept only as a local; its click calls closeButton on the parent
        // class.
        View view = hasViews.internalFindViewById(R.id.closeButton);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TIMSPopup_.this.closeButton();
                }
            });
        }

        // speedLimitSpeedTextView and speedTextView now refer to the same TextView, so text set
        // through either field shows in that one view.
        speedLimitSpeedTextView = speedTextView;
        // Called last, after the alias above, so setUp sees every field assigned.
        TIMSPopup_.this.setUp();
    }

}
