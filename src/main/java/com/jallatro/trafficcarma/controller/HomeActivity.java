/*
 * Runs the app's main screen: a navigation drawer plus a content area that swaps between three
 * fragments, chosen through the ContentView enum. Once views and beans are injected, init
 * registers this activity with the auth, application and market services, and with the terms
 * service when the bypass extra is false. It then wires the drawer toggle, checks Google Play
 * services and location accuracy, and resolves any deep-linked incident to pick the first screen.
 * Every screen change goes through setContentView, which pauses audio, records analytics, restyles
 * the tab labels and replaces the fragment. The contentView, backgroundTime and
 * notifyFragmentOfReentry fields carry state between these lifecycle and observer callbacks, and
 * onDestroy removes the registrations made in init.
 */
package com.jallatro.trafficcarma.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.TrafficCarmaApplication;
import com.jallatro.trafficcarma.controller.account.CarmaActivity_;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;
import com.jallatro.trafficcarma.controller.account.TermsConditionsActivity_;
import com.jallatro.trafficcarma.controller.dialog.ConfirmationDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.ConfirmationDialogFragment_;
import com.jallatro.trafficcarma.controller.dialog.MessageDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.MessageDialogFragment_;
import com.jallatro.trafficcarma.controller.dialog.SwitchingMarketDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.SwitchingMarketDialogFragment_;
import com.jallatro.trafficcarma.controller.help.HelpDrawerListener;
import com.jallatro.trafficcarma.controller.partner.PartnerActivity_;
import com.jallatro.trafficcarma.controller.place.PlacesFragment_;
import com.jallatro.trafficcarma.controller.preference.HelpAndFeedbackActivity_;
import com.jallatro.trafficcarma.controller.preference.SettingsActivity_;
import com.jallatro.trafficcarma.data.account.AccessToken;
import com.jallatro.trafficcarma.data.account.UserClient;
import com.jallatro.trafficcarma.data.account.UserInformation;
import com.jallatro.trafficcarma.data.iface.IApplicationObserver;
import com.jallatro.trafficcarma.data.iface.IAuthServiceObserver;
import com.jallatro.trafficcarma.data.iface.ICurrentMarketObserver;
import com.jallatro.trafficcarma.data.iface.ITermsAndConditionsVerificationObserver;
import com.jallatro.trafficcarma.data.incident.Incident;
import com.jallatro.trafficcarma.data.partner.Partner;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.service.DiagnosticService;
import com.jallatro.trafficcarma.service.IncidentService;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.service.MyRouteService;
import com.jallatro.trafficcarma.service.PartnerService;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.RouteInformationViewModelFactory;
import com.jallatro.trafficcarma.service.TermsAndConditionsVerificationService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.ui.ApplicationAutoCompleteTextView;
import com.jallatro.trafficcarma.ui.ApplicationFonts;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.ContentDisplaceDrawerToggle;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.DeepLinkUtilsKt;
import com.jallatro.trafficcarma.util.StringUtils;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;
import com.jallatro.trafficcarma.util.monitoring.UAirshipWrapper;

import io.reactivex.Completable;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DimensionPixelSizeRes;
import org.androidannotations.annotations.res.StringRes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AndroidAnnotations generates a HomeActivity_ subclass that inflates activity_home and injects
 * every annotated field, so intents must target that generated class.
 */
@EActivity(R.layout.activity_home)
public class HomeActivity extends ApplicationActivity implements
        IAuthServiceObserver,
        IApplicationObserver,
        ICurrentMarketObserver,
        ITermsAndConditionsVerificationObserver {
    /**
     * NONE means no screen has been chosen yet; processDeepLink's doFinally checks for it to
     * decide whether to install the default screen.
     */
    public enum ContentView {NONE, PLACES, JUST_DRIVE, CURRENT_TRIP}

    /**
     * Three hours in milliseconds: 3 * 3600 * 1000 = 10,800,000, the background time after which
     * onForegrounded resets route selection.
     */
    private static final long ROUTE_EXPIRATION = 3L * 3600L * 1000L;
    /**
     * 15 * 1000 = 15,000 ms, handed to the switching-market dialog as its duration argument.
     */
    private static final long SWITCHING_MARKET_DLG_DURATION = 15 * 1000L;
    private static Logger log = LoggerFactory.getLogger(HomeActivity.class);


    /**
     * Filled from the launching intent's "byPassTandC" extra; if the extra is absent the field
     * keeps true, so the terms observer is registered only when a caller passes false.
     */
    @Extra("byPassTandC")
    protected boolean byPassTandC = true;


    @App
    protected TrafficCarmaApplication application;

    @Bean
    protected HelpDrawerListener helpDrawerListener;

    @Bean
    protected MarketService marketService;

    @Bean
    protected AuthService authService;

    @Bean
    protected KeyRoutePairService keyRoutePairService;

    @Bean
    protected IncidentService incidentService;

    @Bean
    protected MyRouteService myRouteService;

    @Bean
    protected TermsAndConditionsVerificationService termsAndConditionsVerificationService;

    @Bean
    protected PartnerService partnerService;

    @Bean
    protected AnalyticsWrapper analytics;

    @Bean
    protected DiagnosticService diagnosticService;

    @Bean
    protected AudioPlayerService audioPlayerService;

    @Bean
    protected LocationService locationService;

    @Bean
    protected ApplicationFonts fonts;

    @Bean
    protected ApplicationProperties properties;

    @Bean
    protected ApplicationPreferences preferences;

    @Bean
    protected ApplicationToast toast;

    @Bean
    protected SystemAlertController systemAlertController;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.drawerLayout)
    protected DrawerLayout drawerLayout;

    @ViewById(R.id.contentContainer)
    protected View contentFragmentContainer;

    @ViewById(R.id.alertWindow)
    protected View alertWindow;

    @ViewById(R.id.places)
    protected ApplicationTextView places;

    @ViewById(R.id.justDrive)
    protected ApplicationTextView justDrive;

    @ViewById(R.id.currentTrip)
    protected ApplicationTextView currentTrip;

    @ViewById(R.id.poweredBy)
    protected View poweredBy;

    @StringRes(R.string.isInvalidGooglePlay)
    protected String invalidGooglePlay;

    @StringRes(R.string.getLowAccuracyMessage)
    protected String getLowAccuracyMessage;

    /**
     * The selected and unselected colour and pixel-size pairs are the two styles
     * setContentViewSelect switches the tab labels between.
     */
    @ColorInt
    @ColorRes(R.color.ultravioletLight)
    protected int selectedColor;

    @DimensionPixelSizeRes(R.dimen.selectedFontSize)
    protected int selectedTextSize;

    @ColorInt
    @ColorRes(R.color.ghostBorder)
    protected int unselectedColor;

    @DimensionPixelSizeRes(R.dimen.unselectedFontSize)
    protected int unselectedTextSize;

    /**
     * Used only to colour the toolbar title in init.
     */
    @ColorInt
    @ColorRes(R.color.white)
    protected int textColor;

    private ContentDisplaceDrawerToggle drawerToggle;
    /**
     * Long.MAX_VALUE means "not in background": now minus MAX_VALUE is negative, so the expiry
     * test in onForegrounded cannot pass until onBackgrounded stores a real timestamp.
     */
    private long backgroundTime = Long.MAX_VALUE;
    /**
     * Holds the screen currently shown; setContentView reads the old value to unstyle its tab
     * before overwriting it.
     */
    protected ContentView contentView = ContentView.NONE;
    /**
     * Created in init and consulted by the CURRENT_TRIP case to check whether a route has been
     * selected.
     */
    private RouteInformationViewModel routeInformationViewModel;
    /**
     * Kept so that a later market change can cancel a dialog that is still visible.
     */
    private SwitchingMarketDialogFragment switchingMarketDialogFragment;

    /**
     * False after creation and true once onNewIntent runs; it is forwarded to the fragment replace
     * helper so the installed fragment can tell a re-entry from a first start.
     */
    private boolean notifyFragmentOfReentry = false;

    /**
     * Runs after AndroidAnnotations has injected views and beans, which is why setup lives here
     * rather than in onCreate, where those fields would not yet be filled.
     */
    @AfterViews
    protected void init() {
        systemAlertController.setAlertView(alertWindow);
        authService.addObserver(this);
        // ViewModelProviders scopes the view model to this activity, so the same instance is
        // returned across configuration changes; the factory receives the drive fragment's class
        // name.
        routeInformationViewModel = ViewModelProviders.of(
                this, new RouteInformationViewModelFactory(this.getApplication(), DriveFragment.class.getName())).get(RouteInformationViewModel.class);
        if (!byPassTandC) {
            termsAndConditionsVerificationService.addTermsAndConditionsVerificationObserver(this);
        }
        application.addObserver(this);
        marketService.addCurrentMarketObserver(this);


        // The toggle ties the hamburger icon to the start-edge drawer; the drawer button handlers
        // below also use it to hold a pending Runnable.
        drawerToggle = new ContentDisplaceDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.label_drawerOpen,
                R.string.label_drawerClose,
                R.id.content_frame, GravityCompat.START);
        drawerLayout.setBackgroundResource(R.color.offblack);
        drawerLayout.addDrawerListener(drawerToggle);
        // Both listeners receive the same drawer events, the toggle for the icon state and
        // helpDrawerListener for the help content.
        drawerLayout.addDrawerListener(helpDrawerListener);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(textColor);
        }
        // Enables the home affordance that drawerToggle turns into the drawer indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Matches the indicator to the drawer's current open or closed state; onPostCreate repeats
        // this after state restoration.
        drawerToggle.syncState();

        // Both checks can show a dialog before the first screen is chosen below.
        testGooglePlay();
        testLocationMode();

        // Reset so the first fragment installed after creation is not flagged as a re-entry.
        notifyFragmentOfReentry = false;
        processDeepLink();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("HomeActivity onCreate");
    }

    /**
     * Called on an existing instance when a new launch intent arrives, for example a deep link, so
     * the flag is raised before the link is processed again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.debug("HomeActivity onNewIntent");

        notifyFragmentOfReentry = true;

        processDeepLink();
    }

    /**
     * Asks the incident service for a deep-linked incident. If one is present, locations are moved
     * to it and Just Drive is shown, which sets contentView so doFinally does nothing more. If the
     * result is empty, doFinally installs Just Drive only when no screen exists yet: on first
     * launch it appears, while a screen already chosen before a new intent is kept.
     */
    private void processDeepLink(){
        incidentService
                .getDeepLinkedIncident()
                .doOnSuccess(deepLinkedIncOpt -> {
                    if(deepLinkedIncOpt.isPresent()) {
                        setDeepLinkLocation(deepLinkedIncOpt);
                        log.debug("HomeActivity: processDeepLink: doOnSuccess");
                        justDrive();
                    }
                }).doOnError(throwable -> {
                    // Forcing NONE makes doFinally install Just Drive even when another screen was
                    // showing.
                    contentView = ContentView.NONE; //fall back to the default view in doFinally
                })
                .doFinally(() -> {
                    if(contentView == ContentView.NONE) {
                        log.debug("HomeActivity: processDeepLink: doFinally");
                        setContentView(ContentView.JUST_DRIVE);
                    }
                })
                .subscribe(deepLinkedIncOpt -> { }, throwable -> log.debug("HomeActivity: processDeepLink: error", throwable));

    }

    /**
     * Converts the incident to a Location through the Kotlin helper and gives it to the location
     * service. The incident's latitude and longitude also become the application's default
     * location, and initLocation runs last so the service starts from both new values.
     */
    private void setDeepLinkLocation(Optional<Incident> deepLinkedIncOpt){
        Optional<Location> deepLinkLocationOpt = DeepLinkUtilsKt.toLocationOptional(deepLinkedIncOpt);

        log.debug(DeepLinkUtilsKt.printval(deepLinkLocationOpt.get(), "Setting up location service with deeplink incident"));
        locationService.setDeepLinkLocation(deepLinkLocationOpt);

        application.setDefaultLocation(deepLinkedIncOpt.get().getLatitude(), deepLinkedIncOpt.get().getLongitude());
        locationService.initLocation();
    }

    /**
     * Undoes setDeepLinkLocation: -1 clears the incident id, an empty Optional clears the
     * deep-link location, and the defaultLocation string resource is parsed back into a latitude
     * and longitude pair. The location service is reinitialised only when that parse succeeds,
     * because the call sits in doOnSuccess.
     */
    private void removeDeepLinkSetCurrentLocation(){
        //clear the deep-linked incident
        incidentService.setDeepLinkedIncidentID(-1);
        //set deepLinkLocation to empty
        locationService.setDeepLinkLocation(DeepLinkUtilsKt.toLocationOptional(null));
        //set application location to default location
        DeepLinkUtilsKt.getParsedLocation(getString(R.string.defaultLocation))
                .doOnSuccess(locPair -> {
                    application.setDefaultLocation(locPair.first,locPair.second);
                    locationService.initLocation();
                })
                .subscribe();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after state restoration, so the indicator reflects a drawer that was
        // reopened from saved state.
        drawerToggle.syncState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.debug("HomeActivity onDestroy");
        authService.removeObserver(this);
        application.removeObserver(this);
        marketService.removeCurrentMarketObserver(this);
        // Clearing the alert view drops the controller's reference to this activity's view.
        systemAlertController.setAlertView(null);
        termsAndConditionsVerificationService.removeTermsAndConditionsVerificationObserver(this);

        //set default location back to original
        DeepLinkUtilsKt.getParsedLocation(getString(R.string.defaultLocation)).doOnSuccess(locPair -> application.setDefaultLocation(locPair.first,locPair.second)).subscribe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Copies the diagnostics connectivity preference into diagnostic mode on every resume, so
        // a change made on another screen takes effect on return.
        preferences.setInDiagnosticMode(
                preferences.inDiagnosticsConnectivity());

    }

    /**
     * Unlike the other drawer items, this one switches screens immediately instead of handing a
     * Runnable to the toggle.
     */
    @Click(R.id.home)
    void homeButton() {
        drawerLayout.closeDrawers();
        setContentView(ContentView.JUST_DRIVE);
    }

    @Click(R.id.carma)
    void carmaButton() {
        // The launch is stored on the drawer toggle rather than started here, and then the drawer
        // is told to close; the same pattern is used by the next four buttons.
        drawerToggle.setRunnable(new Runnable() {
            @Override
            public void run() {
                startActivity(CarmaActivity_.intent(getBaseContext()).get());

            }
        });
        drawerLayout.closeDrawers();
    }

    @Click(R.id.app)
    void appButton() {
        drawerToggle.setRunnable(new Runnable() {
            @Override
            public void run() {
                startActivity(PartnerActivity_.intent(getBaseContext()).get());
            }
        });
        drawerLayout.closeDrawers();
    }

    @Click(R.id.settings)
    void settingsButton() {
        drawerToggle.setRunnable(new Runnable() {
            @Override
            public void run() {
                startActivity(SettingsActivity_.intent(HomeActivity.this).get());
            }
        });
        drawerLayout.closeDrawers();
    }

    @Click(R.id.helpAndFeedback)
    void helpAndFeedbackButton() {
        drawerToggle.setRunnable(new Runnable() {
            @Override
            public void run() {
                startActivity(HelpAndFeedbackActivity_.intent(HomeActivity.this).get());
            }
        });
        drawerLayout.closeDrawers();
    }

    @Click(R.id.logout)
    void logoutButton() {
        drawerToggle.setRunnable(new Runnable() {
            @Override
            public void run() {
                // A user-initiated logout passes false, so cached credentials are cleared and the
                // login screen does not sign in again automatically.
                logout(false);
            }
        });
        drawerLayout.closeDrawers();
    }

    /**
     * slide_up_dialog animates the partner screen in while hold keeps this activity still
     * underneath it.
     */
    @Click(R.id.topImageView)
    void partnerTopImageButton() {
        startActivity(PartnerActivity_.intent(getBaseContext()).get());
        overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
    }

    /**
     * Opens the current partner's ad link in any app handling ACTION_VIEW and records the click
     * twice. With no partner, or a null or empty adClickUrl, it falls back to the partner screen
     * with the same animation as the top image.
     */
    @Click(R.id.adImageView)
    void partnerAdImageButton() {
        Partner partner = partnerService.getCurrent();
        String url = (null != partner)
                ? partner.adClickUrl
                : null;
        if (StringUtils.isNullOrEmpty(url)) {
            startActivity(PartnerActivity_.intent(getBaseContext()).get());
            overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
        } else {
            analytics.recordClickSponserAdEvent(url);
            UAirshipWrapper.recordAdClickEvent(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Clears any deep-link location first, so Places works from the default location rather than
     * the incident's.
     */
    @Click(R.id.places)
    protected void places() {
        removeDeepLinkSetCurrentLocation();
        setContentView(ContentView.PLACES);
    }

    /**
     * Leaves a deep-linked location in place; this is also the call processDeepLink makes once it
     * has moved locations to an incident.
     */
    @Click(R.id.justDrive)
    protected void justDrive() {
        setContentView(ContentView.JUST_DRIVE);
    }

    @Click(R.id.currentTrip)
    protected void currentTrip() {
        // Clears the deep-link location even if the switch below is refused for lack of a selected
        // route.
        removeDeepLinkSetCurrentLocation();
        setContentView(ContentView.CURRENT_TRIP);
    }

    /**
     * Passing true keeps cached credentials and asks the login screen to sign in again
     * automatically after the auth failure.
     */
    @Override
    public void onUnauthorized() {

        analytics.recordEvent(R.string.log_out_for_auth_failure);
        logout(true);
    }

    @Override
    public void onVerificationRequired() {

        // Starts the terms and conditions screen on top of this one, leaving this activity in the
        // back stack.
        TermsConditionsActivity_.intent(this).start();
    }

    @Override
    public void onBackgrounded() {
        // Paired with onForegrounded: the timestamp stored here is the start of the interval that
        // is compared to ROUTE_EXPIRATION.
        backgroundTime = System.currentTimeMillis();
    }

    @Override
    public void onForegrounded() {
        // Example: backgrounded at 0 and foregrounded at 3 h 1 min = 10,860,000 ms, which exceeds
        // 10,800,000, so the app returns to Places and both selected routes are cleared. At 2 h
        // nothing changes.
        if (System.currentTimeMillis() - backgroundTime > ROUTE_EXPIRATION) {
            setContentView(ContentView.PLACES);
            keyRoutePairService.setSelectedKeyRoute(null);
            myRouteService.setSelectedMyRoute(null);
        }
        // Reset so another foreground event without a new background event cannot trigger the
        // expiry.
        backgroundTime = Long.MAX_VALUE;
    }

    /**
     * These application lifecycle callbacks need no handling here.
     */
    @Override
    public void onPaused() {
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onCurrentMarketChanged() {
        // Cancels a dialog that is still visible so two switching dialogs never stack.
        if (null != switchingMarketDialogFragment && switchingMarketDialogFragment.isVisible()) {
            switchingMarketDialogFragment.cancel();
        }
        String marketName = marketService.getCurrentMarket().name;
        switchingMarketDialogFragment = new SwitchingMarketDialogFragment_();
        switchingMarketDialogFragment.setMarket(marketName);
        // Both refreshes run together through Completable.merge, which completes once both
        // complete and errors as soon as either errors; the dialog receives this merged task and
        // the 15 s duration.
        List<Completable> listOfCompletables = Arrays.asList(keyRoutePairService.refresh().toCompletable(),incidentService.refresh().toCompletable());
        switchingMarketDialogFragment.show(getSupportFragmentManager(), null, SWITCHING_MARKET_DLG_DURATION, Completable.merge(listOfCompletables));
    }

    /**
     * The login, logout and token callbacks need no action here; of the auth callbacks, only
     * onUnauthorized does anything.
     */
    @Override
    public void onLoggedIn(UserInformation userInformation, boolean deviceRegistered) {

    }

    @Override
    public void onLoggedIn(UserClient userClient, boolean deviceRegistered) {

    }

    @Override
    public void onLoggedOut() {

    }

    @Override
    public void onAccessTokenChange(AccessToken accessToken) {

    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        // Locked closed so the drawer cannot be swiped open while an action mode is showing; the
        // finished callback unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Each call first ends any action mode, pauses audio and clears the view location, even when
     * the switch is then refused. In each case the parameter shadows the field: this.contentView
     * is the old screen and gets unstyled, then the field is updated and the new tab styled.
     * Example: from PLACES to JUST_DRIVE, the Places label loses its highlight, Just Drive gains
     * it, and KeyRouteDriveFragment_ replaces the container.
     */
    public void setContentView(ContentView contentView) {
        stopSupportActionMode();
        audioPlayerService.pause(true);
        locationService.setViewLocation(null);
        switch (contentView) {
            case PLACES:

                analytics.recordEvent(R.string.places_home_screen);
                UAirshipWrapper.recordEvent("visits_my_places");
                setContentViewSelect(this.contentView, false);
                this.contentView = ContentView.PLACES;
                setContentViewSelect(contentView, true);
                DeepLinkUtilsKt.fragmentReplaceNotifyFragment(this,R.id.contentFragmentContainer, PlacesFragment_.class, notifyFragmentOfReentry);
                break;

            case JUST_DRIVE: {

                analytics.recordEvent(R.string.just_drive_screen);
                UAirshipWrapper.recordEvent("visits_just_drive");
                setContentViewSelect(this.contentView, false);
                this.contentView = ContentView.JUST_DRIVE;
                setContentViewSelect(contentView, true);
                DeepLinkUtilsKt.fragmentReplaceNotifyFragment(this, R.id.contentFragmentContainer, KeyRouteDriveFragment_.class, notifyFragmentOfReentry);
                log.debug("HomeActivity: Done setting contentView");
            }
            break;

            case CURRENT_TRIP:
                // Without a selected route, only a toast is shown; contentView and the current
                // fragment stay unchanged.
                if (routeInformationViewModel.isRouteSelected()) {

                    analytics.recordEvent(R.string.current_route_screen);
                    UAirshipWrapper.recordEvent("visits_current_trip");
                    setContentViewSelect(this.contentView, false);
                    this.contentView = ContentView.CURRENT_TRIP;
                    setContentViewSelect(contentView, true);
                    DeepLinkUtilsKt.fragmentReplaceNotifyFragment(this,R.id.contentFragmentContainer, MyRouteDriveFragment_.class, notifyFragmentOfReentry);
                } else {
                    toast.info(R.string.toast_please_select_place);
                }
                break;
        }
    }

    /**
     * With NONE no case matches, so the first switch after creation only styles the new tab.
     * poweredBy is set by each call, and because the select call runs after the unselect call, the
     * new screen decides: visible for Places and Current Trip, gone for Just Drive.
     */
    private void setContentViewSelect(ContentView contentView, boolean select) {
        int color = (select) ? selectedColor : unselectedColor;
        int textSize = (select) ? selectedTextSize : unselectedTextSize;
        Typeface typeFace = (select) ? fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS_BOLD) : fonts.getTypeFace(ApplicationFonts.ApplicationFontType.OVERPASS);
        switch (contentView) {
            case PLACES:
                places.setTextColor(color);
                places.setCompoundDrawablesRelativeTint(color);
                places.setTypeface(typeFace);
                // COMPLEX_UNIT_PX because the sizes were already converted to pixels by
                // DimensionPixelSizeRes; the default SP unit would scale them a second time.
                places.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                poweredBy.setVisibility(View.VISIBLE);
                break;

            case JUST_DRIVE:
                justDrive.setTextColor(color);
                justDrive.setCompoundDrawablesRelativeTint(color);
                justDrive.setTypeface(typeFace);
                justDrive.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                poweredBy.setVisibility(View.GONE);
                break;

            case CURRENT_TRIP:
                currentTrip.setTextColor(color);
                currentTrip.setCompoundDrawablesRelativeTint(color);
                currentTrip.setTypeface(typeFace);
                currentTrip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                poweredBy.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Pops a fragment back stack entry first if there is one. Otherwise Just Drive sends the whole
     * task to the background instead of finishing, and any other screen returns to Just Drive.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() != 0) {
            fragmentManager.popBackStack();
        } else {

            if (contentView == ContentView.JUST_DRIVE) {
                moveTaskToBack(true);
            } else {
                setContentView(ContentView.JUST_DRIVE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the hamburger icon and opens or closes the drawer; other
        // items go to the superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the location service is not in high accuracy mode, asks the user to change it. On
     * dismissal the system location settings open, unless the dialog was cancelled.
     */
    private void testLocationMode() {
        if (!locationService.isUsingHighAccuracy()) {
            final ConfirmationDialogFragment dlg = new ConfirmationDialogFragment_();
            dlg.setMessage(getLowAccuracyMessage);
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlgInterface) {
                    if (dlg.isCanceled()) {
                        return;
                    }
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            dlg.show(getSupportFragmentManager(), "LowAccuracyDialog");
        }
    }

    /**
     * A user-resolvable error shows Google's own dialog with request code 1, and any other error
     * shows the app's message. Dismissing either calls finishAffinity, which closes this activity
     * and those below it in the task, so the app does not continue without Play services.
     */
    private void testGooglePlay() {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int errorCode = googleApi.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS != errorCode) {
            if (googleApi.isUserResolvableError(errorCode)) {
                Dialog dlg = googleApi.getErrorDialog(this, errorCode, 1);
                dlg.setOnDismissListener(dialog -> finishAffinity());
                dlg.show();
            } else {
                MessageDialogFragment dlg = new MessageDialogFragment_();
                dlg.setMessage(invalidGooglePlay);
                dlg.setOnDismissListener(dialog -> finishAffinity());
                dlg.show(getSupportFragmentManager(), "InvalidGooglePlayDialog");
            }
        }
    }

    /**
     * With autoLogin false the cached credentials are cleared as well. The flags clear the task so
     * the login screen starts alone, and finish ends this activity too.
     */
    private void logout(boolean autoLogin) {
        authService.logout();
        if (!autoLogin) {
            authService.clearCachedCredentials();
        }

        LoginActivity_.intent(this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .autoLogin(autoLogin)
                .start();
        finish();
    }

    // hide the keyboard when a touch lands outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (null != v &&
                (ev.getAction() == MotionEvent.ACTION_UP ||
                        ev.getAction() == MotionEvent.ACTION_MOVE) &&
                (v instanceof EditText ||
                        v instanceof ApplicationAutoCompleteTextView) &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            // Converts the raw screen touch into the coordinates of the focused view's parent so
            // it can be compared with left, right, top and bottom. Example: view at screen x 100
            // with left 20 and right 220; rawX 50 gives 50 + 20 - 100 = -30, which is below 20, so
            // the keyboard hides, while rawX 150 gives 70, inside the field.
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard();
        }
        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }
}
