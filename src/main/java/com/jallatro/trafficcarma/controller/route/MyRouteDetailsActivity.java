/*
 * Shows the details of one selected route: delay, ETA, travel time, description and title in text
 * views, and its segments in a RecyclerView whose active row follows the user's position.
 * onPostViews creates the view model, subscribes to the selected-route, route-traffic and
 * tracked-route streams, and then requests the last selected route. Once a route arrives, the
 * selected-route observer also subscribes to the location-on-route, segment-incident and
 * announcement streams and starts tracking. The route and traffic fields are shared state read by
 * the refresh helpers, so each update stores its value before redrawing. Location updates run only
 * between onResume and onPause, and row audio and announcements go through the audio player
 * service.
 */
package com.jallatro.trafficcarma.controller.route;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.mapcommon.common.routes.LocationOnRoute;
import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.MyRouteSegment;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.mapcommon.common.routes.Segment;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.dialog.RenameDialogFragment_;
import com.jallatro.trafficcarma.service.ITravelModeObserver;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.RouteInformationViewModelFactory;
import com.jallatro.trafficcarma.service.TestDriveService;
import com.jallatro.trafficcarma.service.TestDriveService_;
import com.jallatro.trafficcarma.service.TravelModeService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.util.GraphicsUtils;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.StringUtils;

import java.util.List;
import java.util.Optional;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The protected fields are filled by the MyRouteDetailsActivity_ subclass before onPostInject and
 * onPostViews run, so this screen only works when that subclass is the class launched.
 */
public class MyRouteDetailsActivity extends ApplicationActivity implements ITravelModeObserver {
	/**
	 * Whether we are monitoring the route or not.
	 */
	protected Boolean monitor;

	/**
	 * screenName serves as the logger name and as the key passed when registering with the map
	 * wrapper in onPostViews.
	 */
	String screenName = MyRouteDetailsActivity.class.getSimpleName();
	Logger log = LoggerFactory.getLogger(screenName);

	protected ActivitySpinner activitySpinner;

	protected ApplicationToast toast;

	protected AudioPlayerService audioPlayerService;

	protected RouteUtils routeUtils;

	protected LocationService locationService;

	protected String via;

	protected String delayDefault;

	protected String delayTemplate;

	protected String descriptionTemplate;

	protected String etaTemplate;

	protected String travelTimeTemplate;

	private RouteInformationViewModel routeInformationViewModel;

	protected RecyclerView segmentRecyclerView;

	protected ApplicationTextView delayView;

	protected ApplicationTextView descriptionView;

	protected ApplicationTextView etaView;

	protected ApplicationTextView travelTimeView;

	protected MyRouteSegmentAdapter segmentAdapter;

	/**
	 * route stays null until the first selection or tracked-route update arrives, so
	 * refreshDescription and refreshTitle skip until then; traffic is passed to RouteUtils as it
	 * stands, null included.
	 */
	private MyRoute route;
	private RouteTraffic traffic;

	/**
	 * An empty Optional changes nothing. Each present route registers the location, incident and
	 * announcement observers with this activity as lifecycle owner, starts tracking, and then
	 * redraws through onSelectedRouteChanged.
	 */
	private Observer<Optional<Route>> mySelectedRouteObserver = new Observer<Optional<Route>>() {
		@Override
		public void onChanged(Optional<Route> route) {
			route.ifPresent(theRoute -> {
				routeInformationViewModel.getNextLocationOnRoute().observe(MyRouteDetailsActivity.this,
						myLocationOnRouteObserver);
				routeInformationViewModel.getNextSegmentUpdate().observe(MyRouteDetailsActivity.this,
						myComtechIncidentsObserver);
				routeInformationViewModel.getNextAnnouncement().observe(MyRouteDetailsActivity.this, myAnnouncementObserver);
				routeInformationViewModel.trackLastRoute();
				onSelectedRouteChanged(theRoute);
			});
		}
	};

	/**
	 * mutate() gives each icon its own drawable state before the white tint, so the tint does not
	 * spread to other users of the same drawable resource; returning true keeps the menu shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			Drawable icon = menu.getItem(i).getIcon();

			if (icon != null) {
				icon.mutate();
				GraphicsUtils.setTint(icon, Color.WHITE);
			}
		}

		return true;
	}

	/**
	 * Runs from the subclass's init_ after the adapter is injected, so segmentAdapter is non-null
	 * here; each row's play request is routed to the private onPlayAudio(String).
	 */
	protected void onPostInject() {
		segmentAdapter.setPlayAudioObserver(url -> onPlayAudio(url));
	}

	/**
	 * Runs from onViewChanged once the views are bound, so segmentRecyclerView and the text views
	 * exist. getLastSelectedRoute is requested last, after the observers and the adapter are in
	 * place.
	 */
	protected void onPostViews() {
		ComtechMapWrapper.INSTANCE.register(this, screenName, null, null);

		// getClass() gives the runtime class, so the factory receives "MyRouteDetailsActivity_"
		// when the subclass is launched, which is not the same as screenName.
		routeInformationViewModel = ViewModelProviders.of(this,
				new RouteInformationViewModelFactory(getApplication(), this.getClass().getSimpleName()))
				.get(RouteInformationViewModel.class);
		routeInformationViewModel.getSelectedRoute().observe(MyRouteDetailsActivity.this, mySelectedRouteObserver);
		routeInformationViewModel.getNextRouteTraffic().observe(MyRouteDetailsActivity.this, myRouteTrafficObserver);
		routeInformationViewModel.getTrackedRouteUpdate().observe(MyRouteDetailsActivity.this, myTrackedRouteObserver);

		// Configure the RecyclerView.
		segmentRecyclerView.setHasFixedSize(true);
		// setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
		// so item updates skip a full relayout.
		segmentRecyclerView.setAdapter(segmentAdapter);

		routeInformationViewModel.getLastSelectedRoute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every exit runs through here: the close button, a status other than ON_ROUTE, and a null
	 * selected route. Each one slides the screen down with no enter animation.
	 */
	@Override
	public void finish() {
		super.finish();

		// Apply animation.
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	/**
	 * Reached from the toolbar's home (close) item.
	 */
	protected void onCancel() {
		finish();
	}

	/**
	 * The cast requires the selected route to be a MyRoute. All five display areas are refreshed,
	 * the adapter takes the new route, and segment 0 is marked active with a full redraw before
	 * tracking is requested.
	 */
	@Override
	public void onSelectedRouteChanged(Route selectedRoute) {
		if (selectedRoute == null)
			finish();

		this.route = (MyRoute) selectedRoute;

		refreshDelay();
		refreshDescription();
		refreshEta();
		refreshTitle();
		refreshTravelTime();

		// Update the segment list.
		segmentAdapter.setRoute(selectedRoute, false);
		// The first segment stays active until a location-on-route update moves it; the adapter
		// compares positions by value, so this matches row 0.
		segmentAdapter.setActivePosition(new Integer(0), true);
		routeInformationViewModel.trackLastRoute();

	}

	/**
	 * Location updates are started here and stopped in onPause, so they only run while the screen
	 * is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		locationService.startUpdates();
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationService.stopUpdates();
	}

	/**
	 * Reached from the edit menu item; a long toast reports that renaming is not available.
	 */
	protected void onEdit() {
		new RenameDialogFragment_().setTitle(this, R.string.label_rename_route_title);
		Toast.makeText(this, "Edit route name not available yet for Comtech", Toast.LENGTH_LONG).show();
	}

	protected void onPlayAudio() {
		if (route == null)
			return;
	}

	/**
	 * Save route on long click.
	 */
	public void SaveRoute() {
		// Without a route this does nothing. Otherwise each route point's latitude and longitude
		// is added in order as a waypoint to a fresh test-drive builder, the builder is handed to
		// the test drive service, and onBackgrounded is called on that service.
		if (route != null) {
			// Build a new test drive builder based on the current route.
			TestDriveService.Builder builder = TestDriveService.Builder.getNewBuilder();
			route.points.forEach(wayPoint -> {
				builder.addWayPoint(wayPoint.getLatitude(), wayPoint.getLongitude());
			});

			// Initialize the test drive service with the new builder.
			TestDriveService_ testDriveService_ = TestDriveService_.getInstance_(this);
			testDriveService_.intialize(builder);

			testDriveService_.onBackgrounded();

			// Inform something happened.
			Toast.makeText(this, "Route saved to Firebase", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works as a toggle. While anything is playing, a tap pauses it, whichever URL was tapped.
	 * Otherwise a null or empty URL is ignored and any other URL starts playback.
	 */
	private void onPlayAudio(String url) {
		if (audioPlayerService.isPlaying()) {
			// Pause the player.
			audioPlayerService.pause();
		} else if (!StringUtils.isNullOrEmpty(url)) {
			// Start playing the specified audio.
			audioPlayerService.playUrl(url);
		}
	}

	/**
	 * The check compares the ON_ROUTE constant with the given status, so any other status, null
	 * included, closes the screen.
	 */
	@Override
	public void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus routeDriveStatus) {
		// Check for exit condition.
		if (!TravelModeService.RouteDriveStatus.ON_ROUTE.equals(routeDriveStatus))
			finish();
	}

	/**
	 * traffic is stored before the redraw because the three refresh helpers read the field;
	 * description and title do not depend on traffic, so they are left alone.
	 */
	@Override
	public void onRouteTrafficChanged(RouteTraffic traffic) {
		this.traffic = traffic;

		refreshDelay();
		refreshEta();
		refreshTravelTime();
	}

	/**
	 * A null or not-found location gives a null position, which clears the active row so that no
	 * row is dimmed as passed. The list scrolls only when the index differs from the current one:
	 * with active row 2 and new index 5, row 5 is scrolled to the top, while an equal index only
	 * redraws. The cast assumes the RecyclerView has a LinearLayoutManager.
	 */
	@Override
	public void onLocationOnRouteChanged(com.jallatro.trafficcarma.data.route.LocationOnRoute locationOnRoute) {
		// Set the active position and scroll it into view if mismatch.
		Integer position = locationOnRoute != null && locationOnRoute.found() ? locationOnRoute.getSegmentIndex()
				: null;
		if (position != null && !position.equals(segmentAdapter.getActivePosition()))
			((LinearLayoutManager) segmentRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
		segmentAdapter.setActivePosition(position, true);
	}

	/**
	 * Swaps in the tracked route and its segments without touching the text views or the title. A
	 * location, when present, is converted to the app's data LocationOnRoute and applied as a live
	 * update would be.
	 */
	private void onRefreshRoute(MyRoute route, LocationOnRoute locationOnRoute) {
		this.route = route;

		// Update the segment list.
		segmentAdapter.setRoute(route, false);

		// Update the active position.
		if (locationOnRoute != null)
			onLocationOnRouteChanged(new com.jallatro.trafficcarma.data.route.LocationOnRoute(locationOnRoute));
	}

	/**
	 * Empty Optionals are ignored; a present pair passes its route and location to onRefreshRoute.
	 */
	private Observer<Optional<Pair<MyRoute, LocationOnRoute>>> myTrackedRouteObserver = new Observer<Optional<Pair<MyRoute, LocationOnRoute>>>() {

		@Override
		public void onChanged(Optional<Pair<MyRoute, LocationOnRoute>> trackedRoute) {
			trackedRoute.ifPresent(pair -> {
				onRefreshRoute(pair.getFirst(), pair.getSecond());
			});
		}

	};

	/**
	 * The player is chosen by file type. If any URI path ends with "tts", the whole list goes to
	 * playTTSfiles; otherwise, if any ends with "aac", it goes to playAACfiles; otherwise nothing
	 * plays. For [a.tts, b.aac] the TTS path wins, and the triple's two functions are passed
	 * through unchanged.
	 */
	private Observer<Optional<Triple<List<Uri>, Function0<Unit>, Function0<Unit>>>> myAnnouncementObserver = new Observer<Optional<Triple<List<Uri>, Function0<Unit>, Function0<Unit>>>>() {
		@Override
		public void onChanged(Optional<Triple<List<Uri>, Function0<Unit>, Function0<Unit>>> announcement) {
			// Check for announcement.
			announcement.ifPresent(announcementTriple -> {
				// Start playback.
				if (0 < announcementTriple.getFirst().stream().filter(url -> url.getPath().endsWith("tts")).count())
					audioPlayerService.playTTSfiles(announcementTriple.getFirst(), announcementTriple.getSecond(),
							announcementTriple.getThird());
				else if (0 < announcementTriple.getFirst().stream().filter(url -> url.getPath().endsWith("aac"))
						.count())
					audioPlayerService.playAACfiles(announcementTriple.getFirst(), announcementTriple.getSecond(),
							announcementTriple.getThird());
			});
		}
	};

	// DataObserver for getNextLocationOnRoute
	private Observer<Optional<LocationOnRoute>> myLocationOnRouteObserver = new Observer<Optional<LocationOnRoute>>() {
		@Override
		public void onChanged(Optional<LocationOnRoute> locationOnRoute) {
			// The map library's LocationOnRoute is converted to the app's data type before the
			// shared handler applies it.
			locationOnRoute.ifPresent(loc -> {
				log.debug(String.format("LocationOnRoute updated, segment: %d", loc.segmentIndex));
				onLocationOnRouteChanged(new com.jallatro.trafficcarma.data.route.LocationOnRoute(loc));
			});
		}
	};

	// DataObserver for getting callback for the traffic event updates along the route
	private Observer<Optional<Pair<RouteTraffic, LocationOnRoute>>> myRouteTrafficObserver = new Observer<Optional<Pair<RouteTraffic, LocationOnRoute>>>() {
		// Only the traffic half of the pair is used; the location half is ignored here.
		@Override
		public void onChanged(Optional<Pair<RouteTraffic, LocationOnRoute>> routeTrafficOnRoute) {
			routeTrafficOnRoute.ifPresent(pair -> {
				log.debug(String.format("RouteTraffic updated, status: %s", pair.getFirst().status));
				onRouteTrafficChanged(pair.getFirst());
			});
		}
	};

	// Comtech - DataObserver for route segment that has incident updates
	private Observer<Optional<MyRouteSegment>> myComtechIncidentsObserver = new Observer<Optional<MyRouteSegment>>() {
		// Each present segment update carries a fresh incident list for one segment and is handed
		// to onComtechIncidentsUpdate.
		@Override
		public void onChanged(Optional<MyRouteSegment> routeSegmentUpdate) {
			routeSegmentUpdate.ifPresent(segment -> {
				log.debug(String.format("Incidents updated, segment no: %d, number of incidents: %d %s",
						segment.getManeuverID(), segment.incidentCount, segment.description));
				onComtechIncidentsUpdate(segment);
			});
		}
	};

	/**
	 * The color comes from the traffic status. replaceAll swaps every run of non-digits for
	 * delayTemplate, so with template T the string "12 min" becomes "12T"; as a regex replacement,
	 * a $1 in the template would insert the matched run. A null string reaches setHtml unchanged.
	 */
	private void refreshDelay() {
		int delayColor = routeUtils.getStatusColor(this.traffic);

		String delay = routeUtils.getDelayString(this.traffic, delayDefault);
		if (delay != null)
			delay = delay.replaceAll("([\\D]+)", delayTemplate);

		delayView.setHtml(delay);
		delayView.setTextColor(delayColor);
	}

	/**
	 * Fills descriptionTemplate with the route description and then the end address's name or
	 * address, in that order.
	 */
	private void refreshDescription() {
		if (route == null)
			return;

		String endString = route.endAddress.getNameOrAddress();

		String description = String.format(descriptionTemplate, route.description, endString);
		descriptionView.setHtml(description);
	}

	/**
	 * Only a non-null ETA string is wrapped in etaTemplate; null is passed on as it stands.
	 */
	private void refreshEta() {
		String eta = routeUtils.getEtaString(traffic);
		if (eta != null)
			eta = String.format(etaTemplate, eta);

		etaView.setHtml(eta);
	}

	private void refreshTitle() {
		if (route == null)
			return;

		setTitle(route.getNameOrDescription());
	}

	/**
	 * Same digit-keeping replacement as refreshDelay, using travelTimeTemplate, with the same
	 * status color.
	 */
	private void refreshTravelTime() {
		int travelTimeColor = routeUtils.getStatusColor(this.traffic);

		String travelTime = routeUtils.getTravelTimeString(this.traffic);
		if (travelTime != null)
			travelTime = travelTime.replaceAll("([\\D]+)", travelTimeTemplate);

		travelTimeView.setHtml(travelTime);
		travelTimeView.setTextColor(travelTimeColor);
	}

	/**
	 * The segment's maneuver ID is used directly as the adapter position, so it must equal the
	 * segment's index in the list; ID 3 updates item 3. A null item leaves everything unchanged.
	 * Otherwise the incident list is replaced, incidentCount is recomputed from it, and only that
	 * row is redrawn.
	 */
	private void onComtechIncidentsUpdate(MyRouteSegment segUpdate) {
		log.debug(
				String.format("onComtechIncidentsUpdate %d of %d total segs",
						segUpdate.getManeuverID(), segmentAdapter.getItemCount()));
		// Overwrite the incidents of the matching segment with the updated ones
		Segment theSegment = segmentAdapter.getItem(segUpdate.getManeuverID());
		log.debug(
				String.format("Attempting to update incidents on [%d]%s with segment %s", segUpdate.getManeuverID(),
						theSegment != null ? theSegment.description : null, segUpdate.description));
		if (theSegment != null) {
			theSegment.incidents = segUpdate.incidents;
			theSegment.incidentCount = theSegment.incidents.size();
			log.debug("Updated incidents on segment " + theSegment.description);

			// Notify the change only for the updated segment
			segmentAdapter.notifyItemChanged(segUpdate.getManeuverID());
		}
	}

	/**
	 * Called from onViewChanged once the toolbar view is found. The toolbar becomes the action
	 * bar, and the close icon is shown as the home button, whose selection reaches onCancel.
	 */
	protected void setToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.icon_close_white);
		}
	}
}
