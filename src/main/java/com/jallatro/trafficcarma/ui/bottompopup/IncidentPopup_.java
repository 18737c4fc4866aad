/*
 * Wires IncidentPopup to its layout, resources and shared services using AndroidAnnotations.
 * Construction reads string and boolean resources and the service singletons into the parent's
 * fields. onFinishInflate then inflates bottompopup_incident once and fires the view-changed
 * notifier, whose onViewChanged binds the view fields, attaches click handlers and finally calls
 * afterViews. The static build methods are the way to create the popup in code, because they run
 * onFinishInflate themselves.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.CachedFileService_;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.PartnerService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationButton;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.BranchAPIWrapper_;
import com.jallatro.trafficcarma.util.IncidentUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentPopup_ extends IncidentPopup
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated twice if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier; init_ registers this popup as its listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Every constructor ends with init_, so resource and service fields are set before any view
     * exists.
     */
    public IncidentPopup_(Context context) {
        super(context);
        init_();
    }

    public IncidentPopup_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public IncidentPopup_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public IncidentPopup_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * Creates the popup in code and runs onFinishInflate at once, so views are bound and
     * afterViews has run when it returns.
     */
    public static IncidentPopup build(Context context) {
        IncidentPopup_ instance = new IncidentPopup_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static IncidentPopup build(Context context, AttributeSet attrs) {
        IncidentPopup_ instance = new IncidentPopup_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static IncidentPopup build(Context context, AttributeSet attrs, int defStyle) {
        IncidentPopup_ instance = new IncidentPopup_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static IncidentPopup build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        IncidentPopup_ instance = new IncidentPopup_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates the layout into this view, then notifies the listener so onViewChanged
            // binds the children. super.onFinishInflate runs on every call, including repeats.
            inflate(getContext(), R.layout.bottompopup_incident, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier the current one so
        // registerOnViewChangedListener attaches to it, then restores the previous notifier at the
        // end. Without the swap, the listener would be registered on whatever notifier was
        // current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        incidentCountTemplate = resources_.getString(R.string.label_popup_count);
        shareIncident = resources_.getString(R.string.label_share_incident);
        applicationId = resources_.getString(R.string.applicationId);
        appLinkSupport = resources_.getBoolean(R.bool.applink_support);
        // Each service and helper is looked up through its getInstance_ accessor for this context.
        locationService = LocationService_.getInstance_(getContext());
        incidentService = IncidentService_.getInstance_(getContext());
        partnerService = PartnerService_.getInstance_(getContext());
        incidentUtils = IncidentUtils_.getInstance_(getContext());
        applicationProperties = ApplicationProperties_.getInstance_(getContext());
        branchAPIWrapper = BranchAPIWrapper_.getInstance_(getContext());
        cachedFileService = CachedFileService_.getInstance_(getContext());
        toast = ApplicationToast_.getInstance_(getContext());
        spinner = ActivitySpinner_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so T is decided by the caller, and a wrong view type fails where
        // the result is used.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds each view field by id; an id missing from the layout leaves its field null.
        content = hasViews.internalFindViewById(R.id.content);
        titlebar = hasViews.internalFindViewById(R.id.titlebar);
        triangle = ((ImageView) hasViews.internalFindViewById(R.id.triangle));
        icon = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        count = ((TextView) hasViews.internalFindViewById(R.id.count));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        verificationPane = hasViews.internalFindViewById(R.id.verificationPane);
        submittedBy = ((TextView) hasViews.internalFindViewById(R.id.submittedBy));
        showMedia = ((TextView) hasViews.internalFindViewById(R.id.showMedia));
        shareTextView = ((TextView) hasViews.internalFindViewById(R.id.shareTextView));
        covid_shareTextView = ((TextView) hasViews.internalFindViewById(R.id.covid_shareTextView));
        description_sv = ((ScrollView) hasViews.internalFindViewById(R.id.description_sv));
        submittedby_layout = ((ViewGroup) hasViews.internalFindViewById(R.id.submittedby_layout));
        covid_layout = ((ViewGroup) hasViews.internalFindViewById(R.id.covid_layout));
        covid_button = ((ApplicationButton) hasViews.internalFindViewById(R.id.covid_button));
        View view_closeButton = hasViews.internalFindViewById(R.id.closeButton);
        View view_verify = hasViews.internalFindViewById(R.id.verify);
        View view_unverify = hasViews.internalFindViewById(R.id.unverify);
        // A click handler is attached only when its view exists, and each handler calls the
        // matching parent method.
        if (view_closeButton!= null){
            view_closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentPopup_.this.closeButton();
                }
            });
        }
        if (view_verify!= null) {
            view_verify.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentPopup_.this.verify();
                }
            });
        }
        if (view_unverify!= null) {
            view_unverify.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentPopup_.this.unverify();
                }
            });
        }
        if (shareTextView!= null) {
            shareTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentPopup_.this.shareTextView();
                }
            });
        }
        if (covid_shareTextView!= null) {
            covid_shareTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentPopup_.this.covid_shareTextView();
                }
            });
        }
        if (showMedia!= null) {
            showMedia.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    IncidentPopup_.this.showMedia();
                }
            });
        }
        // Runs last so every field above is bound before updateView uses them.
        afterViews();
    }

}
