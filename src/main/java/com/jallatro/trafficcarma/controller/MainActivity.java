/*
 * Runs the splash screen's startup checks and then hands off to the welcome or login screen.
 * onCreate keeps the stored version and replaces it. onStart starts a chain of checks in which
 * each step receives the next as a callback: location and phone permissions, network connection,
 * the server's forced-upgrade status, a pass-through test step, and the current country. A step
 * that stops the chain either shows a dialog whose buttons finish the activity or logs an error,
 * so a later step runs only after the earlier ones call their callback. The last step,
 * continueInitialization, picks the next screen from the version read in onCreate.
 */
package com.jallatro.trafficcarma.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.account.LoginActivity_;
import com.jallatro.trafficcarma.controller.onboarding.WelcomeActivity_;
import com.jallatro.trafficcarma.data.forcedupgrade.Action;
import com.jallatro.trafficcarma.data.forcedupgrade.ForcedUpgradeParams;
import com.jallatro.trafficcarma.data.iface.ITrafficCarmaApplication;
import com.jallatro.trafficcarma.data.iface.util.IAuthServiceObserverAdapter;
import com.jallatro.trafficcarma.service.AuthService;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.PartnerService;
import com.jallatro.trafficcarma.service.PermissionsService;
import com.jallatro.trafficcarma.service.TrafficCarmaService;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.BranchAPIWrapper;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Optional;

import kotlin.Unit;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity
public class MainActivity extends ApplicationActivity {

    /**
     * Used both as the logger name and as the screen name passed to the map wrapper's register
     * call.
     */
    private String screenName = MainActivity.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(screenName);

    @Bean
    protected ApplicationPreferences preferences;
    @Bean
    protected TrafficCarmaService service;
    @Bean
    protected PartnerService partnerService;
    @Bean
    protected PermissionsService permissionsService;
    @Bean
    protected AnalyticsWrapper analytics;
    @Bean
    protected BranchAPIWrapper branchAPIWrapper;
    @Bean
    protected AuthService authService;

    /**
     * Shared instance; it gets its API key and is registered in checkLocationPermissions before
     * the rest of the startup chain runs.
     */
    private ComtechMapWrapper mapWrapper = ComtechMapWrapper.INSTANCE;


    /**
     * Defaults to true and is replaced by the checkDeferredLink extra when the launching intent
     * carries one.
     */
    @Extra
    protected Boolean checkDeferredLink = true;

    /**
     * Value stored in preferences before this launch; set in onCreate and read by
     * continueInitialization, where -1 leads to the welcome screen instead of login.
     */
    int previousVersion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("MainActivity: onCreate");
        analytics.recordEvent(R.string.splash_screen);
        // Must be read before setVersion below, otherwise the value from earlier launches would be
        // overwritten before it is kept.
        previousVersion = preferences.getVersion();
        preferences.setVersion(506);
    }

    @Override
    protected String getInteractionName() {
        return "Splash Screen";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The nested callbacks fix the order: permissions, then connection, then forced upgrade,
        // then the test step (given false, so it passes straight through), then checkCountry.
        // Because this runs in onStart, the chain starts again each time the activity becomes
        // visible.
        checkLocationPermissions(
                () -> checkConnection(
                        () -> checkForcedUpgrade(
                                () -> crashlyticsTest(
                                        this::checkCountry
                                        , false))));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, including the copy taken in
        // checkLocationPermissions, read the newest one.
        setIntent(intent);
    }

    //region forced upgrade
    private void checkForcedUpgrade(Runnable onSuccess){

        // Without a partner, or when the status has no action, this emits empty and the chain
        // continues with no dialog. If the status request fails, the error is logged and
        // onSuccess is not run.
        partnerService.getPartner().flatMap(
                optionalPartner ->{
                    if(optionalPartner.isPresent()){
                        // Only the partner id goes into the constructor; platform, OS API level,
                        // app version string and build number are added by setters.
                        ForcedUpgradeParams params = new ForcedUpgradeParams(optionalPartner.get().id);
                        params.setPlatform(getString(R.string.forced_upgrade_platform));
                        params.setOsVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));
                        params.setAppVersion("4.0.6");
                        params.setBuild(String.valueOf(506));
                        return service.getForcedUpgradeStatus(params).flatMap(status ->{
                            // Optional.ofNullable turns a status without an action into an empty
                            // Optional, which the handler below treats the same as having no
                            // partner.
                            return Single.just(Optional.ofNullable(status.getAction()));
                        });
                    }
                    else{
                        return Single.just(Optional.<Action>empty());
                    }
                }).doOnSuccess((optionalAction) ->{
                    if(optionalAction.isPresent()){
                        handleForcedUpgradeCheck(optionalAction.get(), onSuccess);
                    }
                    else{
                        onSuccess.run();
                    }
                }).subscribe(optionalAction -> {}, throwable -> log.debug(throwable.getMessage(), throwable));

    }

    /**
     * Shows one dialog per action type. Only the two non-blocking types can call onSuccess, so the
     * blocking types always end in finish. For example, pressing the upgrade button on
     * BLOCKING_APPSTORE records the OS level, the version string and the button label, opens the
     * store URL and closes this screen. An action type other than these four shows nothing, and
     * the chain stops there.
     */
    private void handleForcedUpgradeCheck(Action action, Runnable onSuccess){
        ITrafficCarmaApplication app = (ITrafficCarmaApplication) getApplication();
        String osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String upgradeLabel = getString(R.string.upgrade_button_label);
        String exitLabel = getString(R.string.exit_button_label);

        switch (action.getType()){
            case NONBLOCKING_INFORMATIONAL:
            {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.forced_upgrade_title)
                        .setMessage(action.getMessage())
                        .setIcon(app.getApplicationIcon())
                        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                            onSuccess.run();
                        })
                        .show();
                break;
            }
            case NONBLOCKING_APPSTORE:
            {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.forced_upgrade_title)
                        .setMessage(action.getMessage())
                        .setIcon(app.getApplicationIcon())
                        .setPositiveButton(upgradeLabel, (dialogInterface, i) -> {
                            // Opens the store link held by the application object and closes this
                            // screen; the startup chain does not continue on this path.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(app.getPlaystoreUrl()));
                            startActivity(intent);
                            finish();
                        })
                        .setNegativeButton(android.R.string.ok, (dialogInterface, i) -> {
                            onSuccess.run();
                        })
                        .show();
                break;
            }
            case BLOCKING_INFORMATIONAL:
            {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.forced_upgrade_title)
                        .setMessage(action.getMessage())
                        .setIcon(app.getApplicationIcon())
                        .setNegativeButton(R.string.exit_button_label, (dialogInterface, i) -> {
                            finish();
                        })
                        .show();
                break;
            }
            case BLOCKING_APPSTORE:
            {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.forced_upgrade_title)
                        .setMessage(action.getMessage())
                        .setIcon(app.getApplicationIcon())
                        .setPositiveButton(upgradeLabel, (dialogInterface, i) -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(app.getPlaystoreUrl()));
                            startActivity(intent);
                            analytics.recordUserBlockedForcedUpgrade(osVersion, "4.0.6", upgradeLabel);
                            finish();
                        })
                        .setNegativeButton(exitLabel, (dialogInterface, i) -> {
                            analytics.recordUserBlockedForcedUpgrade(osVersion, "4.0.6", exitLabel);
                            finish();
                        })
                        .show();
                break;
            }
        }
    }
    //endregion

    private void checkLocationPermissions(Runnable success) {
        // The copy is taken before the permission flow and set back once it finishes, so the
        // activity's intent and extras are those present when the check began.
        Intent intent = new Intent(getIntent());
        permissionsService.handleLocationAndPhonePermission(this,
                ()->{
                    // Map setup happens only after permissions are handled and before the next
                    // check in the chain runs.
                    mapWrapper.setApiKey(this, getString(R.string.comtech_api_key));
                    mapWrapper.register(this, screenName, null, null);
                    setIntent(intent);
                    success.run();
                    // The callback is a Kotlin function returning Unit, so Unit.INSTANCE has to be
                    // returned.
                    return Unit.INSTANCE;
                });
    }

    @SuppressWarnings("unused")
    private void checkForDeferedLink(Runnable onSuccess) {
        if(checkDeferredLink) {
            branchAPIWrapper.checkBranchDeferredLink(this)
                    .doOnError(onError -> {
                        log.debug("Branch Deep Link Error %s", onError.getMessage());
                        onSuccess.run();
                    })
                    .doOnSuccess(branchLinkSuccess -> {
                        if (branchLinkSuccess) {
                            // Deep Link Data Found
                            authService.addObserver(new IAuthServiceObserverAdapter(){
                                @Override
                                public void onLoggedOut() {
                                    AppLinkDispatcherActivity_.intent(MainActivity.this).start();
                                    MainActivity.this.finish();
                                }
                            });
                            authService.logout();
                        } else {
                            onSuccess.run();
                        }
                    })
                    .subscribe(branchLinkSuccess -> {}, onError -> {});
        }
        else
        {
            onSuccess.run();
        }
    }

    private void checkConnection(Runnable onConnected){
        // True continues the chain. False shows a dialog whose OK button finishes the activity, so
        // the later checks never run.
        SystemAlertController_.getInstance_(this).getConnectionStatus().subscribe((isConnected)->{
            if(isConnected) {
                onConnected.run();
            }
            else{
                new AlertDialog.Builder(this)
                        .setTitle(R.string.no_connection_title)
                        .setMessage(R.string.no_connection_message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            finish();
                        })
                        .show();
            }
        });
    }

    private void checkCountry(){
        // The result pairs a validity flag (first) with a value that is shown in the
        // invalid-country message (second).
        LocationService_.getInstance_(this).isCurrentLocationValid().subscribe((result, throwable) -> {
            // On error the chain ends after logging: no dialog and no navigation, and the activity
            // stays open.
            if(throwable != null) {
                log.debug(throwable.getMessage(), throwable);
                return;
            }
            if(result.getFirst()) {
                continueInitialization();
            }
            else{
                // The second value is both reported to analytics and formatted into the dialog
                // message.
                analytics.recordInvalidCountryEvent("??", result.getSecond());
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.invalid_location_title))
                        .setMessage(getString(R.string.invalid_country, result.getSecond()))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            finish();
                        })
                        .show();
            }
        });
    }

    /**
     * With show false, as onStart passes it, this only calls onSuccess. With true, a dialog lets
     * the user either throw a RuntimeException from the button handler or continue.
     */
    private void crashlyticsTest(Runnable onSuccess, boolean show){
        if(show) {
            new AlertDialog.Builder(this)
                    .setTitle("Crashlytics Test")
                    .setMessage("Want to crash the app?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("crash!", (dialog, which) -> {
                        throw new RuntimeException();
                    })
                    .setNegativeButton("nope", (dialog, which) -> {
                        onSuccess.run();
                    })
                    .show();
        }
        else{
            onSuccess.run();
        }
    }

    /**
     * Both branches start the next screen with CLEAR_TOP, NEW_TASK and NO_ANIMATION and then
     * finish, so the splash screen does not stay on the back stack.
     */
    private void continueInitialization(){
        // -1 takes the welcome path and also records the launch_app event. Any other value, for
        // example 506 kept from a previous run, goes to login with autoLogin set.
        if(previousVersion == -1) {
            analytics.recordEvent(R.string.launch_app);
            WelcomeActivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
            finish();
        }
        else{
            LoginActivity_.intent(this).autoLogin(true).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION).start();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 reruns permission handling, and its callback goes straight to
        // continueInitialization, skipping the connection, forced-upgrade and country checks.
        if(requestCode == 100) {
            permissionsService.handleLocationAndPhonePermission(this,
                    ()->{
                        continueInitialization();
                        return Unit.INSTANCE;
                    });
        }
    }

    @UiThread
    public void postFirebaseEvent(int id, Consumer<Void> onSuccess) {
        analytics.recordEvent(id);
        if(null != onSuccess) {
            try {
                onSuccess.accept(null);
            } catch (Exception exception) {
                log.debug(exception.getMessage(), exception);
            }
        }
    }
}
