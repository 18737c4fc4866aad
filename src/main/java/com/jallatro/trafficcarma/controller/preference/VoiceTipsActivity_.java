/*
 * Subclass of VoiceTipsActivity that wires the screen up at creation: it loads the collapse and
 * expand drawables, inflates activity_voice_tips, then binds views and click handlers once the
 * content view is set. onCreate puts this activity's OnViewChangedNotifier in place around init_
 * and super.onCreate, so the listener registered in init_ lands on it. Each setContentView
 * overload fires that notifier, which calls onViewChanged to look up views, attach listeners and
 * run afterViews. The nested IntentBuilder_ builds the launch intent from a Context or either kind
 * of Fragment and picks how to start it for a result.
 */
package com.jallatro.trafficcarma.controller.preference;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallatro.trafficcarma.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VoiceTipsActivity_
    extends VoiceTipsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so it can be put back.
        // registerOnViewChangedListener in init_ goes to whichever notifier is current, so init_
        // must run between this swap and the restore.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before the layout is set. Notification below uses the
        // field directly, so the listener registered in init_ is still reached.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate goes through the overridden setContentView(int),
        // which triggers onViewChanged and so afterViews.
        setContentView(R.layout.activity_voice_tips);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // View lookups during binding go through the activity's own findViewById, which returns
        // null for ids missing from the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        collapse = ContextCompat.getDrawable(this, R.drawable.icon_collapse);
        expand = ContextCompat.getDrawable(this, R.drawable.icon_expand);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the hierarchy is in place lets onViewChanged find views. A second
        // setContentView call rebinds the fields and runs afterViews again.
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

    public static VoiceTipsActivity_.IntentBuilder_ intent(Context context) {
        return new VoiceTipsActivity_.IntentBuilder_(context);
    }

    public static VoiceTipsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new VoiceTipsActivity_.IntentBuilder_(fragment);
    }

    public static VoiceTipsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new VoiceTipsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are reassigned on every notification. Ids absent from the layout yield null,
        // which the checks below guard for the two clickable descriptions.
        playReportDescription = ((TextView) hasViews.internalFindViewById(R.id.playReportDescription));
        playReportDetails = hasViews.internalFindViewById(R.id.playReportDetails);
        addIncidentDescription = ((TextView) hasViews.internalFindViewById(R.id.addIncidentDescription));
        addIncidentDetails = hasViews.internalFindViewById(R.id.addIncidentDetails);
        if (playReportDescription!= null) {
            playReportDescription.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VoiceTipsActivity_.this.playReportDescription();
                }

            }
            );
        }
        if (addIncidentDescription!= null) {
            addIncidentDescription.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    VoiceTipsActivity_.this.addIncidentDescription();
                }

            }
            );
        }
        // afterViews runs last, so the base class sees every view field and click listener already
        // assigned.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is consumed here; any other item falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onOptionHome();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<VoiceTipsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, VoiceTipsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), VoiceTipsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), VoiceTipsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order of preference is support fragment, then framework fragment, then an
            // Activity context. A plain Context cannot receive a result, so it just starts the
            // activity and requestCode is dropped. The support-fragment call is given no options
            // bundle.
            if (fragmentSupport_!= null) {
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
            // The returned starter wraps the builder's context, not the fragment.
            return new PostActivityStarter(context);
        }

    }

}
