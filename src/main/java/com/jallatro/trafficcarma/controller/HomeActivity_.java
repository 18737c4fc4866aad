/*
 * Extends HomeActivity and fills its fields in two stages around the layout. In the first stage,
 * onCreate installs its own OnViewChangedNotifier and runs init_ before the parent's onCreate.
 * init_ loads strings, dimensions, colors and service instances, reads the byPassTandC extra and
 * restores contentView. In the second stage, after the layout is set, each setContentView override
 * fires the notifier. The notifier calls onViewChanged, which binds view fields, wires click
 * listeners to the parent's handler methods and then calls init(). IntentBuilder_ builds the
 * intent that launches this activity and carries the byPassTandC extra.
 */
package com.jallatro.trafficcarma.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.TrafficCarmaApplication_;
import com.jallatro.trafficcarma.controller.help.HelpDrawerListener_;
import com.jallatro.trafficcarma.service.AuthService_;
import com.jallatro.trafficcarma.service.DiagnosticService_;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.KeyRoutePairService_;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.service.MyRouteService_;
import com.jallatro.trafficcarma.service.PartnerService_;
import com.jallatro.trafficcarma.service.TermsAndConditionsVerificationService_;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService_;
import com.jallatro.trafficcarma.ui.ApplicationFonts_;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_ extends HomeActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra key shared by IntentBuilder_.byPassTandC, which writes it, and injectExtras_, which
     * reads it, so both sides agree on the name.
     */
    public static final String BY_PASS_TAND_C_EXTRA = "byPassTandC";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is installed before init_ so that the listener registration inside
        // init_ lands on it; the previous notifier is put back once the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so HomeActivity.onCreate already sees the resources,
        // services, extras and restored contentView.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, which notifies the listener; view fields and
        // init() are therefore available only after this line, not during the parent's onCreate.
        setContentView(R.layout.activity_home);
    }

    /**
     * Lets onViewChanged look views up through the HasViews interface; an id missing from the
     * layout yields null, which is why every listener below is null-guarded.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        // Registers on whichever notifier is current, which at this point is
        // onViewChangedNotifier_ because onCreate just swapped it in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getLowAccuracyMessage = resources_.getString(R.string.label_low_accuracy_message);
        invalidGooglePlay = resources_.getString(R.string.error_invalid_google_play);
        unselectedTextSize = resources_.getDimensionPixelSize(R.dimen.unselected_text_size);
        selectedTextSize = resources_.getDimensionPixelSize(R.dimen.selected_text_size);
        textColor = ContextCompat.getColor(this, R.color.text);
        unselectedColor = ContextCompat.getColor(this, R.color.darkGray);
        selectedColor = ContextCompat.getColor(this, R.color.brightBlue);
        application = TrafficCarmaApplication_.getInstance();
        locationService = LocationService_.getInstance_(this);
        diagnosticService = DiagnosticService_.getInstance_(this);
        systemAlertController = SystemAlertController_.getInstance_(this);
        authService = AuthService_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        marketService = MarketService_.getInstance_(this);
        partnerService = PartnerService_.getInstance_(this);
        myRouteService = MyRouteService_.getInstance_(this);
        keyRoutePairService = KeyRoutePairService_.getInstance_(this);
        audioPlayerService = AudioPlayerService_.getInstance_(this);
        incidentService = IncidentService_.getInstance_(this);
        properties = ApplicationProperties_.getInstance_(this);
        fonts = ApplicationFonts_.getInstance_(this);
        helpDrawerListener = HelpDrawerListener_.getInstance_(this);
        termsAndConditionsVerificationService = TermsAndConditionsVerificationService_.getInstance_(this);
        analytics = AnalyticsWrapper_.getInstance_(this);
        preferences = ApplicationPreferences_.getInstance_(this);
        // Extras are read before saved state; restoreSavedInstanceState_ only touches contentView,
        // so the order does not affect byPassTandC.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * All three overloads notify after the layout is set, so any later call also rebinds the view
     * fields and listeners and runs init() again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeActivity_.IntentBuilder_ intent(Context context) {
        return new HomeActivity_.IntentBuilder_(context);
    }

    public static HomeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new HomeActivity_.IntentBuilder_(fragment);
    }

    public static HomeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new HomeActivity_.IntentBuilder_(fragment);
    }

    /**
     * Each field receives the view with the matching id, or null if the layout lacks it; each
     * listener only forwards the click to the parent method of the same name.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        places = (ApplicationTextView) hasViews.internalFindViewById(R.id.places);
        justDrive = (ApplicationTextView) hasViews.internalFindViewById(R.id.justDrive);
        currentTrip = (ApplicationTextView) hasViews.internalFindViewById(R.id.currentTrip);
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawerLayout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        alertWindow = hasViews.internalFindViewById(R.id.alertWindow);
        contentFragmentContainer = hasViews.internalFindViewById(R.id.contentFragmentContainer);
        poweredBy = hasViews.internalFindViewById(R.id.poweredBy);
        View view = hasViews.internalFindViewById(R.id.homeButton);
        View view2 = hasViews.internalFindViewById(R.id.carmaButton);
        View view3 = hasViews.internalFindViewById(R.id.appButton);
        View view4 = hasViews.internalFindViewById(R.id.settingsButton);
        View view5 = hasViews.internalFindViewById(R.id.helpAndFeedbackButton);
        View view6 = hasViews.internalFindViewById(R.id.logoutButton);
        View view7 = hasViews.internalFindViewById(R.id.partnerTopImageButton);
        View view8 = hasViews.internalFindViewById(R.id.partnerAdImageButton);

        // A layout without this button leaves it unwired instead of throwing.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeButton();
                }
            });
        }

        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    carmaButton();
                }
            });
        }

        if (view3 != null) {
            view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appButton();
                }
            });
        }

        if (view4 != null) {
            view4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingsButton();
                }
            });
        }

        if (view5 != null) {
            view5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAndFeedbackButton();
                }
            });
        }

        if (view6 != null) {
            view6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutButton();
                }
            });
        }

        if (view7 != null) {
            view7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    partnerTopImageButton();
                }
            });
        }

        if (view8 != null) {
            view8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    partnerAdImageButton();
                }
            });
        }

        if (places != null) {
            places.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    places();
                }
            });
        }

        if (justDrive != null) {
            justDrive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    justDrive();
                }
            });
        }

        if (currentTrip != null) {
            currentTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentTrip();
                }
            });
        }

        // Called last so that init() sees every bound field and attached listener.
        init();
    }

    /**
     * byPassTandC is overwritten only when the extra is present; with no extras bundle or no key,
     * the field keeps its existing value.
     */
    private void injectExtras_() {
        Intent intent = getIntent();
        Bundle extras_ = intent.getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(BY_PASS_TAND_C_EXTRA)) {
                byPassTandC = (boolean) extras_.getBoolean(BY_PASS_TAND_C_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, so a new intent carrying byPassTandC
     * updates the field.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "contentView" must match the one read in restoreSavedInstanceState_.
        outState.putSerializable("contentView", contentView);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no saved state, so contentView keeps its default.
        if (savedInstanceState == null) {
            return;
        }
        contentView = (HomeActivity.ContentView) savedInstanceState.getSerializable("contentView");
    }

    /**
     * Holds at most one of the two fragment kinds so that startForResult can deliver the result to
     * the fragment that built the intent.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<HomeActivity_.IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HomeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), HomeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), HomeActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the launcher in a fixed order: support fragment, then platform fragment, then an
         * Activity context. Only a non-Activity context falls through to plain startActivity,
         * where requestCode is dropped and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag as a boolean extra that injectExtras_ reads back when the activity
         * starts or its intent is replaced.
         */
        public HomeActivity_.IntentBuilder_ byPassTandC(boolean byPassTandC) {
            return super.extra(BY_PASS_TAND_C_EXTRA, byPassTandC);
        }

    }

}
