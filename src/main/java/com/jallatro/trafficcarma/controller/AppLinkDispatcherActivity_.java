/*
 * Activity subclass that puts the spinner, branchWrapper, authService and permissionsService beans
 * into the parent's fields during onCreate. It also offers intent builders that start the screen
 * from a Context or a support Fragment. onCreate swaps in this activity's view-change notifier
 * around init_ and the parent's onCreate, then restores the previous notifier. startForResult
 * chooses how to launch based on which constructor built the builder.
 */
package com.jallatro.trafficcarma.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jallatro.trafficcarma.service.AuthService_;
import com.jallatro.trafficcarma.service.PermissionsService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.util.BranchAPIWrapper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppLinkDispatcherActivity_
    extends AppLinkDispatcherActivity
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is global, so any listener registered during init_ or super.onCreate
        // attaches to this activity's notifier; the previous one is put back once creation ends.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are assigned before super.onCreate so the parent's onCreate can use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        appSpinner = ActivitySpinner_.getInstance_(this);
        branchWrapper = BranchAPIWrapper_.getInstance_(this);
        authService = AuthService_.getInstance_(this);
        permissionsService = PermissionsService_.getInstance_(this);
    }

    public static AppLinkDispatcherActivity_.IntentBuilder_ intent(Context context) {
        return new AppLinkDispatcherActivity_.IntentBuilder_(context);
    }

    public static AppLinkDispatcherActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AppLinkDispatcherActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AppLinkDispatcherActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppLinkDispatcherActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached.
            super(fragment.getActivity(), AppLinkDispatcherActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment receives the result itself but gets no lastOptions. Otherwise an
            // Activity context receives the result, and any other context only starts the screen,
            // where requestCode has no effect.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
