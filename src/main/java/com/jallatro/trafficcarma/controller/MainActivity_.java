/*
 * Subclass that supplies MainActivity's dependencies and extras and adds intent builders for
 * starting it. onCreate installs its own view-change notifier, fills each @Bean field from its
 * getInstance_ factory and reads extras before calling MainActivity.onCreate, so preferences and
 * analytics are set when that method uses them. It then restores the previous notifier. setIntent
 * reapplies the extras on each call, and postFirebaseEvent reposts its work to the UI thread.
 */
package com.jallatro.trafficcarma.controller;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.service.AuthService_;
import com.jallatro.trafficcarma.service.PartnerService_;
import com.jallatro.trafficcarma.service.PermissionsService_;
import com.jallatro.trafficcarma.service.TrafficCarmaService_;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.BranchAPIWrapper_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import io.reactivex.functions.Consumer;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews
{

    /**
     * Extra key; the same literal is read in injectExtras_ and written by
     * IntentBuilder_.checkDeferredLink.
     */
    public static final String CHECK_DEFERRED_LINK_EXTRA = "checkDeferredLink";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only init_ and super.onCreate; the previous notifier is put back right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Has to run before super.onCreate, which uses analytics and preferences straight away.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = ApplicationPreferences_.getInstance_(this);
        service = TrafficCarmaService_.getInstance_(this);
        partnerService = PartnerService_.getInstance_(this);
        permissionsService = PermissionsService_.getInstance_(this);
        analytics = AnalyticsWrapper_.getInstance_(this);
        branchAPIWrapper = BranchAPIWrapper_.getInstance_(this);
        authService = AuthService_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Listeners registered on the notifier are told after each content view change; the other
        // two setContentView overloads do the same.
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        // Without extras, or without the key, checkDeferredLink keeps its current value, which is
        // true by default. The value is read as a Serializable and cast to Boolean.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("checkDeferredLink")) {
                checkDeferredLink = ((Boolean) extras_.getSerializable("checkDeferredLink"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are reapplied on every replacement, so intents set by onNewIntent or
        // checkLocationPermissions update checkDeferredLink.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void postFirebaseEvent(final int id, final Consumer<Void> onSuccess) {
        // Posts the superclass method as a task with an empty id and zero delay, so the event and
        // callback run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.postFirebaseEvent(id, onSuccess);
            }
        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        /**
         * The constructor that is used sets at most one of these fragment fields; startForResult
         * checks them in order.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            androidx.fragment.app.Fragment fragmentSupport = fragmentSupport_;
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                Fragment fragment = fragment_;
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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
         * Stores the flag under the checkDeferredLink key that injectExtras_ reads when the
         * activity is created or given a new intent.
         */
        public MainActivity_.IntentBuilder_ checkDeferredLink(Boolean checkDeferredLink) {
            return ((MainActivity_.IntentBuilder_) super.extra("checkDeferredLink", checkDeferredLink));
        }

    }

}
