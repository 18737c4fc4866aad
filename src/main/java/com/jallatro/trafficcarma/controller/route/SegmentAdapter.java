/*
 * Shows the segments of one Route as SegmentViews and lets a segment that has incidents expand or
 * collapse when clicked. Expansion state is a set of positions that onBindViewHolder applies each
 * time a row is bound. Clicks and audio requests come from each view through callbacks set when
 * its holder is created, and audio requests go on to one optional IPlayAudio observer.
 */
package com.jallatro.trafficcarma.controller.route;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.mapcommon.common.routes.Segment;
import com.jallatro.trafficcarma.data.iface.util.IPlayAudio;
import com.jallatro.trafficcarma.ui.route.SegmentView;
import com.jallatro.trafficcarma.ui.route.SegmentView_;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("unused")
public abstract class SegmentAdapter extends RecyclerView.Adapter<SegmentAdapter.ViewHolder> {

	private Route route;

	/**
	 * Expansion is keyed by list index, not by segment. It is cleared when setRoute
	 * swaps in a route with another id; a refresh of the same route keeps it.
	 */
	private final Set<Integer> expandedPositions = new HashSet<>();

	private IPlayAudio playAudioObserver;

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Callbacks are set once per view; recycled views keep them, and only the bound segment
		// changes.
		final SegmentView view = SegmentView_.build(parent.getContext());
		view.setPlayAudioObserver(this::onPlayAudio);
		view.setSegmentObserver(this::onSegmentClick);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// Every bind calls either expand or collapse, so a recycled view never keeps the previous
		// row's state.
		holder.segmentView.bind(getItem(position));
		if (expandedPositions.contains(position))
			holder.segmentView.expand();
		else
			holder.segmentView.collapse();
	}

	private void onPlayAudio(@NonNull String playAudioIds) {
		if (playAudioObserver != null)
			playAudioObserver.playAudioReport(playAudioIds);
	}

	protected void onSegmentClick(@NonNull Segment segment) {
		// Only segments that have incidents can be expanded
		int position = getPosition(segment);
		// indexOf relies on Segment equality; a segment not in the current route, or no route at
		// all, gives -1 and the click is ignored.
		if (position == -1)
			return;

		// Collapsing needs no incident check, so an expanded row always collapses. Example: a
		// collapsed row with incidentCount null or 0 stays unchanged, while one with 2 is added
		// and rebound as expanded.
		if (expandedPositions.contains(position)) {
			expandedPositions.remove(position);
			notifyItemChanged(position);
		} else if (segment.incidentCount != null && segment.incidentCount != 0) {
			expandedPositions.add(position);
			notifyItemChanged(position);
		}
	}

	@Nullable
	public Segment getItem(int position) {
		// Assumes a route is set; positions outside 0 to size minus one return null.
		if (position < 0 || position >= route.segments.size())
			return null;
		else
			return route.segments.get(position);
	}

	@Override
	public int getItemCount() {
		// Without a route the list is empty, so RecyclerView binds no rows before setRoute.
		return route != null ? route.segments.size() : 0;
	}

	public int getPosition(Segment segment) {
		return route != null && route.segments != null ? route.segments.indexOf(segment) : -1;
	}

	public void setPlayAudioObserver(IPlayAudio playAudioObserver) {
		this.playAudioObserver = playAudioObserver;
	}

	public void setRoute(Route route, boolean notify) {
		// Example: refreshing route id 7 with a new Route object whose id is also 7 keeps the
		// expanded positions, while switching to id 8, or to or from null, clears them.
		if (route == null || this.route == null || !Objects.equals(route.id, this.route.id))
			expandedPositions.clear();
		this.route = route;
		// With notify false the adapter already points at the new route, but the caller must
		// trigger the refresh itself.
		if (notify)
			notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		protected final SegmentView segmentView;

		private ViewHolder(@NonNull SegmentView segmentView) {
			super(segmentView);
			this.segmentView = segmentView;
		}
	}
}
