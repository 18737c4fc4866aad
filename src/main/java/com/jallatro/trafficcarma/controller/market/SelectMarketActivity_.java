/*
 * Subclass of SelectMarketActivity that does its setup through the AndroidAnnotations API.
 * onCreate runs init_ under its own OnViewChangedNotifier before super.onCreate: init_ loads
 * resources, gets preferences, service and adapter, and calls afterInject. It then restores the
 * previous notifier and sets the layout. Each setContentView override tells the notifier, which
 * calls onViewChanged; that method looks up the views, hooks the switch to autoLocationSwitch and
 * calls afterViews, so afterViews always follows afterInject. IntentBuilder_ starts the screen
 * from a Context, a platform Fragment or a support Fragment.
 */
package com.jallatro.trafficcarma.controller.market;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.MarketService_;
import com.jallatro.trafficcarma.ui.ApplicationSwitch;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectMarketActivity_
    extends SelectMarketActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this activity with whichever notifier is installed, so installing its
        // own first sends only this activity's view changes to onViewChanged; the outer notifier
        // is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Every injected field is set before the base class's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged through the overridden setContentView,
        // and that in turn runs afterViews.
        setContentView(R.layout.activity_select_market);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        lockSize = resources_.getDimensionPixelSize(R.dimen.lock_size);
        // Loaded before afterInject, which passes it to the divider decoration.
        divider = ContextCompat.getDrawable(this, R.drawable.divider_small);
        lock = ContextCompat.getDrawable(this, R.drawable.ic_lock_black);
        darken = ContextCompat.getColor(this, R.color.darken10Percent);
        preferences = ApplicationPreferences_.getInstance_(this);
        marketService = MarketService_.getInstance_(this);
        // The adapter must exist before afterInject, which calls its setSelectedMarketId.
        marketAdapter = MarketAdapter_.getInstance_(this);
        afterInject();
    }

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

    public static SelectMarketActivity_ .IntentBuilder_ intent(Context context) {
        return new SelectMarketActivity_ .IntentBuilder_(context);
    }

    public static SelectMarketActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SelectMarketActivity_ .IntentBuilder_(fragment);
    }

    public static SelectMarketActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SelectMarketActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        selectLocationLabel = ((ApplicationTextView) hasViews.internalFindViewById(R.id.selectLocationLabel));
        autoLocationSwitch = ((ApplicationSwitch) hasViews.internalFindViewById(R.id.autoLocationSwitch));
        listContainer = hasViews.internalFindViewById(R.id.listContainer);
        recycler = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler));
        if (autoLocationSwitch!= null) {
            // Every change of the check state calls autoLocationSwitch, including the setChecked
            // calls in updateView; when updateView flips the switch, updateData and updateView run
            // once more, and that second setChecked sets the same value, so no further callback
            // follows.
            autoLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SelectMarketActivity_.this.autoLocationSwitch();
                }

            });
        }
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SelectMarketActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectMarketActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so
            // startForResult can send the result back to it.
            super(fragment.getActivity(), SelectMarketActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SelectMarketActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A support fragment is used first, then a platform fragment, so the result goes back to
         * the fragment that built the intent. With only a Context, a result is requested only when
         * the Context is an Activity; otherwise the screen starts plainly and requestCode is not
         * used.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
