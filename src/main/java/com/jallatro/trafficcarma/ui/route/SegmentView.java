/*
 * Row layout for one route segment: description, travel time, delay, status color, and an
 * expandable list of incident entries. bind stores the segment and runs every refresh method, each
 * of which reads that segment and routeUtils. The view fields, text templates and routeUtils must
 * therefore be assigned before bind; SegmentView_ assigns them. A tap on the row goes to the
 * segment observer, and a tap on an incident entry goes to the audio observer with that incident's
 * report URL. If the matching observer is unset, the tap does nothing.
 */
package com.jallatro.trafficcarma.ui.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.mapcommon.common.routes.Segment;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.iface.route.ISegmentObserver;
import com.jallatro.trafficcarma.data.iface.util.IPlayAudio;
import com.jallatro.trafficcarma.util.CollectionUtils;
import com.jallatro.trafficcarma.util.GraphicsUtils;
import com.jallatro.trafficcarma.util.RouteUtils;
import com.jallatro.trafficcarma.util.StringUtils;

import java.util.List;

public class SegmentView extends RelativeLayout {

  protected String delayTemplate;
  protected ViewGroup incidentLayout;
  protected String multipleIncidentsTemplate;
  protected String noIncidents;
  protected String singleIncident;

  protected View statusView;
  protected TextView delayView;
  protected TextView descriptionView;
  protected View iconView;
  protected TextView incidentView;
  protected ImageView toggleView;
  protected TextView travelTimeView;

  private IPlayAudio playAudioObserver;
  private Segment segment;
  private ISegmentObserver segmentObserver;

  protected RouteUtils routeUtils;

  public SegmentView(Context context) {
    this(context, null);
  }

  public SegmentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SegmentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // The background and click listener are set here, so every instance is clickable before a
    // segment is bound; onClick ignores taps until bind supplies one.
    setBackgroundResource(R.drawable.bg_segment);
    setOnClickListener(v -> onClick(v));
  }

  private void onClick(View view) {
    if (segmentObserver != null && segment != null)
      segmentObserver.onSegmentClick(segment);
  }

  private void onPlayAudio(String url) {
    // Null or empty URLs are dropped, so tapping an incident that has no audio report does
    // nothing.
    if (playAudioObserver != null && !StringUtils.isNullOrEmpty(url)) {
      playAudioObserver.playAudioReport(url);
    }
  }

  private void inflate(Incident incident) {
    // With attachToRoot false, inflate returns the entry's own TextView (the cast relies on this)
    // and uses incidentLayout only for layout params; the entry is added explicitly below.
    TextView v = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_segment_incident, incidentLayout, false);
    // The lambda captures this incident, so each entry plays its own report.
    v.setOnClickListener(s -> onPlayAudio(incident.audioReportUrl));
    v.setText(incident.description);
    incidentLayout.addView(v);
  }

  /**
   * A null argument fails at the latest in refreshDescription, which reads the segment's fields
   * directly.
   */
  public void bind(Segment segmentRouteAlert) {
    segment = segmentRouteAlert;
    refreshDelay();
    refreshDescription();
    refreshIncidents();
    refreshStatus();
    refreshTravelTime();
  }

  public void collapse() {
    incidentLayout.setVisibility(View.GONE);
    toggleView.setImageResource(R.drawable.icon_expand);
  }

  public void expand() {
    incidentLayout.setVisibility(View.VISIBLE);
    toggleView.setImageResource(R.drawable.icon_collapse);
  }

  public void refreshDelay() {
    int statusColor = routeUtils.getStatusColor(segment);
    String delay = routeUtils.getDelayString(segment);
    // The template is applied only to a non-empty delay; a null or empty delay is shown unchanged,
    // without the template's surrounding text.
    String delayText = !StringUtils.isNullOrEmpty(delay) ? String.format(delayTemplate, delay) : delay;
    delayView.setText(delayText);
    delayView.setTextColor(statusColor);
  }

  public void refreshDescription() {
    String description = segment.description;
    descriptionView.setText(description);
  }

  public void refreshIncidents() {
    String incidentText;
    // Entries from an earlier bind are removed first, so rebinding a reused row does not stack old
    // incidents.
    incidentLayout.removeAllViews();
    List<Incident> incidents = segment.incidents;
    // With no incidents, the list is collapsed and the icon and toggle are hidden, leaving nothing
    // to expand.
    if (CollectionUtils.isEmpty(incidents)) {
      collapse();
      iconView.setVisibility(View.GONE);
      incidentText = noIncidents;
      incidentView.setText(incidentText);
      toggleView.setVisibility(GONE);
    }
    else {
      for (Incident incident : incidents)
        inflate(incident);

      // Exactly one incident uses the fixed singular text; any other count, for example 3, is
      // formatted into multipleIncidentsTemplate. This branch leaves the expanded or collapsed
      // state as it was, so a reused row keeps its last toggle state.
      incidentText = incidents.size() != 1 ? String.format(multipleIncidentsTemplate, incidents.size()) : singleIncident;
      iconView.setVisibility(View.VISIBLE);
      incidentView.setText(incidentText);
      toggleView.setVisibility(VISIBLE);
    }
  }

  public void refreshStatus() {
    int statusColor = routeUtils.getStatusColor(segment);
    // The same status color used for the delay text tints the status indicator.
    GraphicsUtils.setBackgroundTint(statusView, statusColor);
  }

  public void refreshTravelTime() {
    String travelTime = routeUtils.getTravelTimeString(segment);
    travelTimeView.setText(travelTime);
  }

  public void setPlayAudioObserver(IPlayAudio playAudioObserver) {
    this.playAudioObserver = playAudioObserver;
  }

  public void setSegmentObserver(ISegmentObserver segmentObserver) {
    this.segmentObserver = segmentObserver;
  }

  @Override
  public void setSelected(boolean selected) {
    // Only statusView takes the selected state; super is not called, so the row itself never
    // reports being selected.
    statusView.setSelected(selected);
  }
}
