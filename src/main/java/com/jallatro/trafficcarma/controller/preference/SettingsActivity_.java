/*
 * Supplies the launcher for SettingsActivity_ and an injected SettingsFragment_. The fragment
 * reads two resource values and the ApplicationPreferences_ instance in init_, before
 * super.onCreate, so the parent fragment's creation already sees them filled. The intent builder
 * picks who receives a result based on how it was made.
 */
package com.jallatro.trafficcarma.controller.preference;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_
    extends SettingsActivity
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this activity's notifier in for the parent's onCreate and restores the previous
        // one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Starts from any Context, but results arrive only when that Context is an Activity.
     */
    public static SettingsActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsActivity_.IntentBuilder_(context);
    }

    public static SettingsActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new SettingsActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        /**
         * The fragment must be attached, since its host activity becomes the context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A given fragment receives the result in its onActivityResult. A non-Activity context
            // just starts the intent and can return nothing.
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

    public static final class SettingsFragment_
        extends SettingsActivity.SettingsFragment
    {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            init_(savedInstanceState);
            super.onCreate(savedInstanceState);
        }

        private void init_(Bundle savedInstanceState) {
            // Resources come from the host activity, which is attached by the time onCreate runs.
            Resources resources_ = getActivity().getResources();
            // Both values are read once, when the fragment is created, and kept in fields for the
            // parent class.
            dsrcBuildFlavors = resources_.getStringArray(R.array.builderVariants_dsrc);
            dsrcKey = resources_.getString(R.string.developer_mode_key);
            // The preferences object comes from the host activity and is ready before the parent's
            // onCreate.
            preferences = ApplicationPreferences_.getInstance_(getActivity());
        }

        public static SettingsActivity_.SettingsFragment_.FragmentBuilder_ builder() {
            return new SettingsActivity_.SettingsFragment_.FragmentBuilder_();
        }

        public static class FragmentBuilder_
            extends FragmentBuilder<SettingsActivity_.SettingsFragment_.FragmentBuilder_, SettingsActivity.SettingsFragment>
        {

            @Override
            public SettingsActivity.SettingsFragment build() {
                // Builds the subclass so init_ runs, passing on the collected arguments.
                SettingsActivity_.SettingsFragment_ fragment_ = new SettingsActivity_.SettingsFragment_();
                fragment_.setArguments(args);
                return fragment_;
            }
        }
    }
}
