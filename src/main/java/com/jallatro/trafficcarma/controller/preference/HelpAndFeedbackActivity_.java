/*
 * Provides the launcher and the injected fragment for the help screen. IntentBuilder_ starts
 * HelpAndFeedbackActivity_ from a Context or a support Fragment. HelpAndFeedbackFragment_ sets
 * helpService before the preference fragment's own creation runs.
 */
package com.jallatro.trafficcarma.controller.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jallatro.trafficcarma.service.HelpService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpAndFeedbackActivity_
    extends HelpAndFeedbackActivity
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only swaps the notifier around super.onCreate; nothing in this class registers on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static HelpAndFeedbackActivity_.IntentBuilder_ intent(Context context) {
        return new HelpAndFeedbackActivity_.IntentBuilder_(context);
    }

    public static HelpAndFeedbackActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new HelpAndFeedbackActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<HelpAndFeedbackActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HelpAndFeedbackActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity serves as the context, and the fragment is kept so that a result
            // can be routed to it.
            super(fragment.getActivity(), HelpAndFeedbackActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order decides who gets the result: the fragment if one was given, else the
            // activity. A plain Context cannot receive results, so the intent is just started and
            // requestCode goes unused.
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

    public static final class HelpAndFeedbackFragment_
        extends HelpAndFeedbackActivity.HelpAndFeedbackFragment
    {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // init_ must precede super.onCreate, which builds the preferences, so helpService is
            // set before any click reaches onPreferenceTreeClick.
            init_(savedInstanceState);
            super.onCreate(savedInstanceState);
        }

        private void init_(Bundle savedInstanceState) {
            // Obtained from HelpService_.getInstance_ with the host activity, which is attached by
            // the time onCreate runs.
            helpService = HelpService_.getInstance_(getActivity());
        }

        public static HelpAndFeedbackActivity_.HelpAndFeedbackFragment_.FragmentBuilder_ builder() {
            return new HelpAndFeedbackActivity_.HelpAndFeedbackFragment_.FragmentBuilder_();
        }

        public static class FragmentBuilder_
            extends FragmentBuilder<HelpAndFeedbackActivity_.HelpAndFeedbackFragment_.FragmentBuilder_, HelpAndFeedbackActivity.HelpAndFeedbackFragment>
        {

            @Override
            public HelpAndFeedbackActivity.HelpAndFeedbackFragment build() {
                // The builder's arguments are set before the fragment is handed to the activity.
                HelpAndFeedbackActivity_.HelpAndFeedbackFragment_ fragment_ = new HelpAndFeedbackActivity_.HelpAndFeedbackFragment_();
                fragment_.setArguments(args);
                return fragment_;
            }
        }
    }
}
