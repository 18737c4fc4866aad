/*
 * Connects PlacePickerActivity to the shared tile picker layout. It reads the divider size and
 * injects both IconService and PlaceService before base onCreate, binds the title and the grid,
 * routes taps on the background and on the cancel button to cancelButton, and then runs
 * onPostViews. The order is init_, base onCreate, then setContentView, whose notification reaches
 * onViewChanged and so configures and first fills the grid. Static intent methods return a builder
 * that can start the picker for a result from a context, a platform fragment or a support
 * fragment.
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
import com.jallatro.trafficcarma.service.PlaceService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlacePickerActivity_ extends PlacePickerActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's own notifier makes the registration in init_ attach here; the
        // outer notifier comes back once base onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come first: dividerSize and both services have to be set before onPostViews
        // configures the grid and reads the place list.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content here fires onViewChanged, so the grid is configured and first filled
        // during onCreate, before onResume registers the observer.
        setContentView(R.layout.activity_picker_tile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Pixel size shared by both divider decorations that TilePickerActivity adds.
        dividerSize = (resources_.getDimensionPixelSize(R.dimen.placeTileDividerSize));
        iconService = IconService_.getInstance_(this);
        // Both services are needed: placeService supplies the list and iconService supplies each
        // tile's bitmap.
        placeService = PlaceService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies listeners, so new content binds the views again and reruns
        // onPostViews.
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

    public static PlacePickerActivity_.IntentBuilder_ intent(Context context) {
        return new PlacePickerActivity_.IntentBuilder_(context);
    }

    public static PlacePickerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PlacePickerActivity_.IntentBuilder_(fragment);
    }

    public static PlacePickerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PlacePickerActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.internalFindViewById(R.id.titleView));
        // titleView and gridView must be bound before onPostViews, which sets the title and
        // attaches the adapter.
        gridView = ((VerticalGridView) hasViews.internalFindViewById(R.id.gridView));
        {
            // Tapping the background cancels just like the cancel button; neither sets a result,
            // so the caller receives RESULT_CANCELED. Listeners are attached only when the view
            // exists.
            View view = hasViews.internalFindViewById(R.id.background);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlacePickerActivity_.this.cancelButton();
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
                        PlacePickerActivity_.this.cancelButton();
                    }
                });
            }
        }
        // Called last, once the views and the cancel handlers are in place.
        onPostViews();
    }

    /**
     * Builds an Intent aimed at PlacePickerActivity_. The fragment constructors take the host
     * activity as the context and remember the fragment so the place's result code is returned to
     * it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<PlacePickerActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlacePickerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlacePickerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PlacePickerActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The result goes to the support fragment first, then the platform fragment, then an
            // Activity context. Any other context can only start the picker, so no place id is
            // returned on that path.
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
