/*
 * Wires UpdateAccountActivity's fields and views for it. onCreate fills the service and helper
 * fields from their getInstance_ factories, runs the parent's onCreate, then sets the layout. Each
 * setContentView overload notifies this activity's notifier, so onViewChanged looks up the four
 * edit texts, hooks the save button's click to saveButton and calls afterViews. IntentBuilder_
 * builds the intent that opens this activity from a context, a platform fragment or a support
 * fragment. The order counts: fields are injected before super.onCreate, and views are bound only
 * after a layout is set.
 */
package com.jallatro.trafficcarma.controller.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.AuthService_;
import com.jallatro.trafficcarma.service.TrafficCarmaService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.FormValidator_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UpdateAccountActivity_
    extends UpdateAccountActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the registration inside init_
        // attaches this activity to it. The one returned here is restored once super.onCreate has
        // run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected fields already hold their instances when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, which triggers onViewChanged. So
        // view binding and afterViews happen here, after the parent's onCreate.
        setContentView(R.layout.activity_update_account);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        activitySpinner = ActivitySpinner_.getInstance_(this);
        toast = ApplicationToast_.getInstance_(this);
        authService = AuthService_.getInstance_(this);
        service = TrafficCarmaService_.getInstance_(this);
        formValidator = FormValidator_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has inflated the layout, so the id lookups in onViewChanged
        // find the new views.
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

    public static UpdateAccountActivity_.IntentBuilder_ intent(Context context) {
        return new UpdateAccountActivity_.IntentBuilder_(context);
    }

    public static UpdateAccountActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new UpdateAccountActivity_.IntentBuilder_(fragment);
    }

    public static UpdateAccountActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new UpdateAccountActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no view with that id. The field is then left
        // null with no error.
        usernameEditText = ((EditText) hasViews.internalFindViewById(R.id.usernameEditText));
        emailEditText = ((EditText) hasViews.internalFindViewById(R.id.emailEditText));
        passwordEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordEditText));
        passwordConfirmEditText = ((EditText) hasViews.internalFindViewById(R.id.passwordConfirmEditText));
        View view_saveButton = hasViews.internalFindViewById(R.id.saveButton);
        // A layout without saveButton just skips the click hook instead of throwing.
        if (view_saveButton!= null) {
            view_saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UpdateAccountActivity_.this.saveButton();
                }

            });
        }
        // Called last, after every field has been bound and the click listener set.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UpdateAccountActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UpdateAccountActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UpdateAccountActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), UpdateAccountActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, then an Activity context,
            // so the result comes back to whichever started it. A plain non-Activity context
            // cannot receive a result, so it only starts the activity, and the request code is
            // dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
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

    }

}
