/*
 * Connects IconPickerActivity to the tile picker layout. It reads the divider size and injects
 * IconService before base onCreate runs, binds the title and the grid, makes the background and
 * the cancel button close the picker, and then runs onPostViews. Creation order is init_, base
 * onCreate, then setContentView, whose notification calls onViewChanged; that call is what
 * configures and first fills the grid. Static intent methods return a builder that launches the
 * picker from a context or from either kind of fragment, with results routed to that caller.
 */
package com.jallatro.trafficcarma.controller.picker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.leanback.widget.VerticalGridView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.service.IconService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IconPickerActivity_ extends IconPickerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registration inside init_ land on it; the
        // earlier notifier is restored right after base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so that dividerSize and iconService are set before any base code or
        // onPostViews reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Content is set after base onCreate, so onPostViews and the first onServiceDataChanged
        // happen here, before onResume adds the observer.
        setContentView(R.layout.activity_picker_tile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Read as whole pixels and later passed to both divider decorations of the grid.
        dividerSize = (resources_.getDimensionPixelSize(R.dimen.placeTileDividerSize));
        iconService = IconService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload sends the notification, so any later setContentView binds the new views
        // and runs onPostViews again.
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

    public static IconPickerActivity_.IntentBuilder_ intent(Context context) {
        return new IconPickerActivity_.IntentBuilder_(context);
    }

    public static IconPickerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IconPickerActivity_.IntentBuilder_(fragment);
    }

    public static IconPickerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IconPickerActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleView));
        // Both fields must be set before onPostViews, which configures gridView and writes the
        // title into titleView.
        gridView = ((VerticalGridView) hasViews.internalFindViewById(R.id.gridView));
        {
            // A tap on the background view cancels the same way the cancel button does, finishing
            // without setting a result. Each listener is attached only when its view exists in the
            // layout.
            View view = hasViews.internalFindViewById(R.id.background);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IconPickerActivity_.this.cancelButton();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.cancelButton);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IconPickerActivity_.this.cancelButton();
                    }
                });
            }
        }
        // Runs only after both the fields and the listeners are in place.
        onPostViews();
    }

    /**
     * Builds an Intent aimed at IconPickerActivity_. The fragment constructors use the host
     * activity as the context and keep the fragment so the picked icon's result code goes back to
     * it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IconPickerActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IconPickerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), IconPickerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), IconPickerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the support fragment, else the platform fragment, else the
            // Activity context. A context that is not an Activity gets a plain start, so the
            // chosen icon is never reported back on that path.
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
