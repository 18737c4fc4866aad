/*
 * Concrete activity that wires EditPlaceDetailsActivity to its resources, services, intent extras,
 * layout views, menu and icon-picker result. In onCreate it injects resources, shared service
 * instances and the extras before the parent's onCreate. It then sets the layout; each
 * setContentView call looks up the views, binds the click listeners, finds the map fragment and
 * runs onPostViews. Menu items are routed to backButton and deleteButton, and request code 1
 * results go to onIconSelected. IntentBuilder_ builds the launching intent with typed saveOption
 * and place extras and starts it from an activity, a platform fragment or a support fragment.
 */
package com.jallatro.trafficcarma.controller.place;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationMapComtechFragment;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.IconService_;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.PlaceService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.FormValidator_;
import com.jallatro.trafficcarma.ui.LocationSelector;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditPlaceDetailsActivity_ extends EditPlaceDetailsActivity implements HasViews, OnViewChangedListener {

  public static final String SAVE_OPTION_EXTRA = "saveOption";

  public static final String PLACE_EXTRA = "place";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is swapped in while init_ runs, so the listener registration inside
    // init_ lands on it. The previous notifier is restored afterwards, and setContentView comes
    // last, so views are bound only after the extras are present.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_edit_place_details);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * Fills every non-view field the parent reads, then the extras, which in turn run onPostExtras.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.confirmPlaceDelete = resources_.getString(R.string.label_place_confirm_delete);
    this.mapPaddingTop = resources_.getDimensionPixelSize(R.dimen.map_padding_top_with_location);
    this.iconService = IconService_.getInstance_(this);
    this.locationService = LocationService_.getInstance_(this);
    this.placeService = PlaceService_.getInstance_(this);
    this.properties = ApplicationProperties_.getInstance_(this);
    this.analytics = AnalyticsWrapper_.getInstance_(this);
    this.toast = ApplicationToast_.getInstance_(this);
    this.validator = FormValidator_.getInstance_(this);
    this.activitySpinner = ActivitySpinner_.getInstance_(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each layout change re-runs onViewChanged, which rebinds the views and calls onPostViews
    // again.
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
    locationSelector = ((LocationSelector) hasViews.internalFindViewById(R.id.locationSelector));
    iconButton = ((ImageButton) hasViews.internalFindViewById(R.id.iconButton));
    nameView = ((EditText) hasViews.internalFindViewById(R.id.nameView));
    saveButton = ((Button) hasViews.internalFindViewById(R.id.saveButton));
    saveAndGoButton = ((Button) hasViews.internalFindViewById(R.id.saveAndGoButton));
    goNowButton = ((Button) hasViews.internalFindViewById(R.id.goNowButton));
    cancelButton = ((Button) hasViews.internalFindViewById(R.id.cancelButton));
    details = ((RelativeLayout) hasViews.internalFindViewById(R.id.details));
    if (saveButton != null) {
      saveButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditPlaceDetailsActivity_.this.saveButton();
        }
      });
    }
    if (iconButton != null) {
      iconButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditPlaceDetailsActivity_.this.iconButton();
        }
      });
    }
    if (saveAndGoButton != null) {
      saveAndGoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditPlaceDetailsActivity_.this.saveAndGoButton();
        }
      });
    }
    if (goNowButton != null) {
      goNowButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditPlaceDetailsActivity_.this.goNowButton();
        }
      });
    }
    if (cancelButton != null) {
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditPlaceDetailsActivity_.this.cancelButton();
        }
      });
    }
    // The map fragment comes from the layout by id through the support fragment manager, so it
    // must already be attached when the content view is set.
    mapFragment = ((ApplicationMapComtechFragment) findSupportFragmentById(R.id.mapFragment));
    onPostViews();
  }

  private androidx.fragment.app.Fragment findSupportFragmentById(int id) {
    androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
    return fragmentManager.findFragmentById(id);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_edit_place_details, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * The Up arrow cancels through backButton. Other items fall through to the parent.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        backButton();
        return true;
      }
      case R.id.deleteButton: {
        deleteButton();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Each key overwrites its default only if present, so without extras saveOption stays false and
   * place stays null, which is add mode. onPostExtras always runs, setting the title either way.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(SAVE_OPTION_EXTRA)) {
        saveOption = ((Boolean) extras_.getSerializable(SAVE_OPTION_EXTRA));
      }
      if (extras_.containsKey(PLACE_EXTRA)) {
        place = ((Place) extras_.getSerializable(PLACE_EXTRA));
      }
    }
    onPostExtras();
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1: {
        // The result code, not the data intent, carries the selected icon.
        onIconSelected(resultCode);
        break;
      }
    }
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;

    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, EditPlaceDetailsActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), EditPlaceDetailsActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), EditPlaceDetailsActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public org.androidannotations.api.builder.PostActivityStarter startForResult(int requestCode) {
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
      return new org.androidannotations.api.builder.PostActivityStarter(context);
    }

    /**
     * Its key matches the one read by injectExtras_, where the value comes back through
     * getSerializable as a Boolean.
     */
    public EditPlaceDetailsActivity_.IntentBuilder_ saveOption(Boolean saveOption) {
      return super.extra(SAVE_OPTION_EXTRA, saveOption);
    }

    /**
     * A place here puts the screen in edit mode, or in save-and-go mode when combined with
     * saveOption.
     */
    public EditPlaceDetailsActivity_.IntentBuilder_ place(Place place) {
      return super.extra(PLACE_EXTRA, place);
    }

  }

}
