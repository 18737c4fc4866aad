/*
 * Subclass of MyRouteDriveFragment that sets up its fields, views and click handlers before the
 * parent's logic runs. onCreate makes this fragment's own notifier current while init_ registers
 * it and fills dimension and service fields from the activity, then restores the previous
 * notifier. onCreateView keeps the parent's view or inflates the drive layout, and onViewCreated
 * fires the notifier so onViewChanged binds views, listeners and child fragments before calling
 * afterViews and onPostViews. onDestroyView drops the view references, and three overrides hand
 * parent methods to the UI thread.
 */
package com.jallatro.trafficcarma.controller;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.help.ToolTipController_;
import com.jallatro.trafficcarma.controller.route.OffRouteFragment;
import com.jallatro.trafficcarma.controller.route.RouteMapFragment;
import com.jallatro.trafficcarma.controller.route.SelectedRouteFragment;
import com.jallatro.trafficcarma.service.IncidentService_;
import com.jallatro.trafficcarma.service.LocationService_;
import com.jallatro.trafficcarma.service.TravelModeService_;
import com.jallatro.trafficcarma.ui.ActivitySpinner_;
import com.jallatro.trafficcarma.ui.ApplicationImageButton;
import com.jallatro.trafficcarma.ui.ApplicationToast_;
import com.jallatro.trafficcarma.ui.PlusMinusView;
import com.jallatro.trafficcarma.ui.bottompopup.BottomPopupLayout;
import com.jallatro.trafficcarma.util.ApplicationPreferences_;
import com.jallatro.trafficcarma.util.ApplicationProperties_;
import com.jallatro.trafficcarma.util.MapUtils_;
import com.jallatro.trafficcarma.util.RouteUtils_;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyRouteDriveFragment_
  extends MyRouteDriveFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Root view held from onCreateView until onDestroyView; internalFindViewById searches only
   * inside it.
   */
  private View contentView_;
  /**
   * Owned by this fragment and made current only during onCreate, so the registration in init_
   * binds this fragment to it and not to another component's notifier.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier hands back the notifier that was current, and it is restored after
    // super.onCreate so later components do not register on this fragment's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so the dimension and service fields are already set when
    // the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Gives null before onCreateView or after onDestroyView, which is why every lookup in
    // onViewChanged is checked for null before a listener is attached.
    return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the parent wins; only a null result leads to inflating the drive layout,
    // unattached because the framework adds the returned view to container itself.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_drive, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these after the view is destroyed stops the fragment from holding the old view tree
    // while it lives on without a view.
    contentView_ = null;
    plusMinusView = null;
    currentLocationButton = null;
    incidentFilterConstructionButton = null;
    bottomPopup = null;
    saveLastRouteButton = null;
    mapContainer = null;
    bottomSheetSpacerStart = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Needs an attached activity; getActivity is called at each step, and init_ only runs from
    // onCreate.
    Resources resources_ = this.getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.mapPaddingTop = resources_.getDimensionPixelSize(R.dimen.map_padding_top);
    this.mapPaddingTopWithRoute = resources_.getDimensionPixelSize(R.dimen.map_padding_top_with_route);
    this.preferences = ApplicationPreferences_.getInstance_(getActivity());
    this.toast = com.jallatro.trafficcarma.ui.ApplicationToast_.getInstance_(getActivity());
    this.properties = com.jallatro.trafficcarma.util.ApplicationProperties_.getInstance_(getActivity());
    this.routeUtils = RouteUtils_.getInstance_(getActivity());
    this.travelModeService = TravelModeService_.getInstance_(getActivity());
    this.activitySpinner = com.jallatro.trafficcarma.ui.ActivitySpinner_.getInstance_(getActivity());
    this.incidentService = IncidentService_.getInstance_(getActivity());
    this.locationService = LocationService_.getInstance_(getActivity());
    this.applicationPreferences = ApplicationPreferences_.getInstance_(getActivity());
    this.plusMinusTip = ToolTipController_.getInstance_(getActivity());
    this.placesTip = ToolTipController_.getInstance_(getActivity());
    this.analytics = AnalyticsWrapper_.getInstance_(getActivity());
    this.audioPlayerService = com.jallatro.trafficcarma.service.audio.AudioPlayerService_.getInstance_(getActivity());
    this.mapUtils = MapUtils_.getInstance_(getActivity());
    this.routeUtils = RouteUtils_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Firing the notifier runs onViewChanged on this fragment, because init_ registered it while
    // onViewChangedNotifier_ was current.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * build gives the MyRouteDriveFragment_ subclass, so a fragment made this way gets the wiring
   * above and not the bare parent.
   */
  public static MyRouteDriveFragment_.FragmentBuilder_ builder() {
    return new MyRouteDriveFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup goes through internalFindViewById, so it searches contentView_ and gives null
    // for an id the layout lacks.
    plusMinusView = ((PlusMinusView) hasViews.internalFindViewById(R.id.plusMinusView));
    currentLocationButton = hasViews.internalFindViewById(R.id.currentLocationButton);
    incidentFilterConstructionButton = ((ApplicationImageButton) hasViews.internalFindViewById(R.id.incidentFilterConstructionButton));
    bottomPopup = ((BottomPopupLayout) hasViews.internalFindViewById(R.id.bottomPopup));
    saveLastRouteButton = ((ApplicationImageButton) hasViews.internalFindViewById(R.id.saveLastRouteButton));
    mapContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.mapContainer));
    bottomSheetSpacerStart = ((View) hasViews.internalFindViewById(R.id.bottomSheetSpacerStart));
    View view_reportIncidentButton = hasViews.internalFindViewById(R.id.reportIncidentButton);
    View view_handle = hasViews.internalFindViewById(R.id.handle);
    // A listener is attached only when the view exists; each click calls the parent's matching
    // method.
    if (currentLocationButton!= null) {
      currentLocationButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyRouteDriveFragment_.this.currentLocationButton();
        }

      }
      );
    }
    if (view_reportIncidentButton!= null) {
      view_reportIncidentButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyRouteDriveFragment_.this.reportIncidentButton();
        }

      }
      );
    }
    if (saveLastRouteButton!= null) {
      saveLastRouteButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyRouteDriveFragment_.this.saveLastRouteButton();
        }

      }
      );
    }
    if (view_handle!= null) {
      view_handle.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          MyRouteDriveFragment_.this.handle();
        }

      }
      );
    }
    // Child fragments declared under these ids are found through the child fragment manager once
    // the view exists; a missing id leaves the field null.
    selectedRouteFragment = ((SelectedRouteFragment) getChildFragmentManager().findFragmentById(R.id.selectedRouteFragment));
    offRouteFragment = ((OffRouteFragment) getChildFragmentManager().findFragmentById(R.id.offRouteFragment));
    locationSelectorFragment = ((LocationSelectorFragment) getChildFragmentManager().findFragmentById(R.id.locationSelectorFragment));
    mapFragment = ((RouteMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment));
    // afterViews and then onPostViews run only after every view field and child fragment field
    // above has been assigned.
    afterViews();
    onPostViews();
  }

  @Override
  protected void expandBottomSheetWithDelay() {
    // The parent's expandBottomSheetWithDelay runs on the UI thread 1000 ms after this call, not
    // at once.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MyRouteDriveFragment_.super.expandBottomSheetWithDelay();
      }
    }, 1000);
  }

  @Override
  protected void showToolTips() {
    // Same 1000 ms hand-off to the UI thread for the parent's showToolTips.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MyRouteDriveFragment_.super.showToolTips();
      }
    }, 1000);
  }

  @Override
  protected void gotoJustDrive() {
    // A delay of 0 still passes the parent's gotoJustDrive through UiThreadExecutor to the UI
    // thread instead of calling it directly.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MyRouteDriveFragment_.super.gotoJustDrive();
      }
    }, 0);
  }

  public static class FragmentBuilder_
      extends FragmentBuilder <FragmentBuilder_, MyRouteDriveFragment>
  {


    @Override
    public MyRouteDriveFragment build() {
      // The builder's args bundle becomes the fragment's arguments before it is returned.
      MyRouteDriveFragment_ fragment_ = new MyRouteDriveFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
