/*
 * Displays the currently selected route as a card and keeps it in step with travel-mode events as
 * an ITravelModeObserver. The card shows the title, icon, delay, distance, ETA, travel time,
 * incident badge and status colour. Three fields hold the state: route, traffic and driveStatus. A
 * new route reloads traffic and drive status from TravelModeService and refreshes everything,
 * while traffic and drive-status events refresh only the views that depend on them. The views,
 * templates and services are protected fields that the refresh methods use without null checks, so
 * they must be assigned before any callback arrives.
 */
package com.jallatro.trafficcarma.controller.route;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.RouteTraffic;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationFragment;
import com.jallatro.trafficcarma.data.route.KeyRouteCommon;
import com.jallatro.trafficcarma.data.route.LocationOnRoute;
import com.jallatro.trafficcarma.service.CachedImageService;
import com.jallatro.trafficcarma.service.ITravelModeObserver;
import com.jallatro.trafficcarma.service.IconService;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.MyRouteService;
import com.jallatro.trafficcarma.service.TravelModeService;
import com.jallatro.trafficcarma.service.audio.AudioPlayerService;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.GraphicsUtils;
import com.jallatro.trafficcarma.util.RouteUtils;

public class SelectedRouteFragment
    extends ApplicationFragment
    implements ITravelModeObserver
{
    protected int iconTint;

    protected View statusView;
    protected ApplicationTextView titleView;
    protected TextView descriptionView;
    protected TextView distanceView;
    protected ApplicationTextView delayView;
    protected ApplicationTextView etaView;
    protected ApplicationTextView travelTimeView;
    protected ImageView iconView;
    protected View incidentView;
    protected TextView incidentBadgeView;

    protected String keyRouteTitleTemplate;
    protected String myRouteTitleTemplate;
    protected String travelTimeTemplate;
    protected String delayTemplate;
    protected String distanceTemplate;
    protected String etaTemplate;
    protected String delayDefault;
    protected String descriptionTemplate;
    protected String offRouteTravelTime;
    protected String clickForRoutes;

    protected AudioPlayerService audioPlayerService;
    protected CachedImageService imageService;
    protected IconService iconService;
    protected MyRouteService myRouteService;
    protected KeyRoutePairService keyRoutePairService;
    protected RouteUtils routeUtils;
    protected TravelModeService travelModeService;

    private Route route;
    private RouteTraffic traffic;

    protected int offRouteStatus;

    private TravelModeService.RouteDriveStatus driveStatus;

    public SelectedRouteFragment() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reports off-route only for a MyRoute whose last known drive status is OFF_ROUTE. A key
     * route, no route, or no status yet all give false.
     */
    private boolean isOffRoute() {
        if (route == null || !(route instanceof MyRoute) || driveStatus == null) {
            return false;
        }

        return driveStatus == TravelModeService.RouteDriveStatus.OFF_ROUTE;
    }

    protected void onToggleAudio() {
        // This acts as a toggle: if something is playing it is paused. Otherwise a MyRoute plays a
        // report URL built from the current traffic, and any other route plays its own
        // audioReportUrl. With no route nothing starts.
        if (audioPlayerService.isPlaying()) {
            audioPlayerService.pause();
        } else if (route != null){
            if (route instanceof MyRoute) {
                audioPlayerService.playUrl(myRouteService.getAudioUrl((MyRoute)route, traffic));
            } else {
                audioPlayerService.playUrl(route.audioReportUrl);
            }
        }
    }

    @Override
    public void onLocationOnRouteChanged(LocationOnRoute locationOnRoute) {}

    @Override
    public void onSelectedRouteChanged(Route selectedRoute) {
        // Playback is paused only when the route identity changes, so re-selecting the same route
        // keeps its report playing.
        if (routeUtils.idNotEquals(this.route, selectedRoute)) {
            audioPlayerService.pause();
        }

        this.route = selectedRoute;
        // Traffic and drive status are re-read from the service rather than kept, because the
        // stored values belonged to the previous route.
        this.traffic = travelModeService.getCurrentTraffic();
        this.driveStatus = travelModeService.getCurrentDriveStatus();

        refreshDelay();
        refreshDescription();
        refreshDistance();
        refreshEta();
        refreshIcon();
        refreshIncidents();
        refreshStatus();
        refreshTravelTime();
        refreshTitle();
    }

    @Override
    public void onRouteDriveStatusChanged(TravelModeService.RouteDriveStatus driveStatus) {
        // Drive status only matters for a MyRoute. For key routes or no route the event is dropped
        // and driveStatus keeps its old value.
        if (route == null || !(route instanceof MyRoute)) {
            return;
        }

        this.driveStatus = driveStatus;
        refreshDelay();
        refreshDistance();
        refreshEta();
        refreshStatus();
        refreshTravelTime();
        refreshDescription();
    }

    @Override
    public void onRouteTrafficChanged(RouteTraffic traffic) {
        // Traffic is stored even with no route selected, so the next refresh can use it. Title,
        // icon and description are not refreshed because they do not depend on traffic.
        this.traffic = traffic;
        refreshDelay();
        refreshDistance();
        refreshEta();
        refreshIncidents();
        refreshStatus();
        refreshTravelTime();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The listener is not stored. Calling this before the fragment's view exists, or after it
        // is destroyed, does nothing.
        View view = getView();

        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    private void refreshDelay() {
        String delayText = null;

        if (traffic != null) {
            delayText = routeUtils.getDelayString(traffic, delayDefault);
            if (delayText != null) {
                // Each run of non-digit characters is replaced by delayTemplate. For example, "5
                // min" becomes "5" followed by the template, and "1 h 5 min" gets the template
                // twice. A "$" group reference in the template would insert the replaced text.
                delayText = delayText.replaceAll("([\\D]+)", delayTemplate);
            }
        }

        // The colour is looked up even when traffic is null, so the delay text colour always
        // follows getStatusColor.
        int statusColor = routeUtils.getStatusColor(traffic);

        delayView.setHtml(delayText);
        delayView.setTextColor(statusColor);
    }

    private void refreshDescription() {
        descriptionView.setText(null);
    }

    private void refreshDistance() {
        String distanceText = null;

        if (traffic != null) {
            // The distance text is shown lowercased. With no traffic the view is cleared.
            distanceText = routeUtils.getDistanceString(traffic).toLowerCase();
        }

        distanceView.setText(distanceText);
    }

    private void refreshEta() {
        String etaText = null;

        // ETA is shown only for a MyRoute with traffic; key routes always get an empty ETA.
        // etaTemplate receives a single %s-style argument.
        if (route instanceof MyRoute &&
            traffic != null)
        {
            etaText = routeUtils.getEtaString(traffic);
            if (etaText != null) {
                etaText = String.format(etaTemplate, etaText);
            }
        }

        etaView.setHtml(etaText);
    }

    private void refreshIcon() {
        if (route instanceof MyRoute) {
            MyRoute myRoute = (MyRoute) route;

            // The icon loads asynchronously from the destination's iconId. doFinally applies the
            // tint and shows the view after either the bitmap or the fallback place drawable has
            // been set.
            iconService.getBitmapById(myRoute.endAddress.iconId)
                .doFinally(() -> {
                          iconView.setColorFilter(iconTint);
                          iconView.setVisibility(View.VISIBLE);
                      })
                .subscribe(
                    bitmap -> iconView.setImageBitmap(bitmap),
                    error -> iconView.setImageResource(R.drawable.icon_place)
                );
        } else if (route instanceof KeyRouteCommon) {
            KeyRouteCommon keyRoute = (KeyRouteCommon) route;

            // A key route's icon comes from its URL and is shown untinted. If loading fails, the
            // icon is hidden instead of using a fallback.
            imageService.getByUrl(keyRoute.getIconUrl())
                .subscribe(
                    bitmap -> {
                        iconView.setImageBitmap(bitmap);
                        iconView.setColorFilter(null);
                        iconView.setVisibility(View.VISIBLE);
                    },
                    error -> iconView.setVisibility(View.GONE)
                );
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    private void refreshIncidents() {
        // A null route or null traffic counts as zero incidents, which hides the badge. Otherwise
        // the badge shows the count in decimal.
        int incidentCount = route == null || traffic == null ? 0 : traffic.incidentCount;

        if (incidentCount > 0) {
            incidentBadgeView.setText(Integer.toString(incidentCount));
            incidentView.setVisibility(View.VISIBLE);
        } else {
            incidentView.setVisibility(View.GONE);
        }
    }

    private void refreshStatus() {
        GraphicsUtils.setBackgroundTint(statusView, routeUtils.getStatusColor(traffic));
    }

    private void refreshTitle() {
        String title = null;

        // A MyRoute title formats the destination's name or address. A key route title formats its
        // name and direction value, in that order. Any other route clears the title.
        if (route instanceof MyRoute) {
            String address = ((MyRoute)route).endAddress.getNameOrAddress();
            title = String.format(myRouteTitleTemplate, address);
        } else if (route instanceof KeyRouteCommon) {
            String assocMyRouteName =
                ((KeyRouteCommon)route).getDirection().toValue();

            title = String.format(
                keyRouteTitleTemplate,
                ((KeyRouteCommon)route).name,
                assocMyRouteName
            );
        }

        titleView.setHtml(title);
    }

    private void refreshTravelTime() {
        String travelTimeText = null;

        if (traffic != null) {
            travelTimeText = routeUtils.getTravelTimeString(traffic);
            if (travelTimeText != null) {
                // This uses the same non-digit replacement as refreshDelay, with
                // travelTimeTemplate inserted after each number. With no traffic the view is
                // cleared.
                travelTimeText =
                    travelTimeText.replaceAll("([\\D]+)", travelTimeTemplate);
            }
        }

        travelTimeView.setHtml(travelTimeText);
    }
}
