package com.jallatro.trafficcarma.controller.route;

import com.jallatro.trafficcarma.ui.route.SegmentView;
import com.jallatro.trafficcarma.util.ObjectUtils;

/**
 * Marks one position as active and dims the rows before it.
 */
public class MyRouteSegmentAdapter
		extends SegmentAdapter {
	private Integer activePosition;

	@Override
	public void onBindViewHolder(SegmentAdapter.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		holder.segmentView.setActivated(ObjectUtils.equals(activePosition, Integer.valueOf(position)));
		SegmentView segmentView = holder.segmentView;
		// Rows before the active one are drawn at half opacity: with active 3, rows 0 to 2 are at
		// 0.5. With no active position, every row stays fully opaque.
		segmentView.setAlpha(activePosition != null && activePosition > position ? .5f : 1f);
	}

	/**
	 * Determine the active position.
	 *
	 * @param position The index to mark active, null for unknown.
	 * @param notify   Request item change notifications.
	 */
	public void setActivePosition(Integer position, boolean notify) {
		// When notify is set, the whole list redraws even if the position is unchanged.
		if (ObjectUtils.equals(activePosition, position)) {
			if (notify)
				notifyDataSetChanged();
		} else {
			activePosition = position;

			if (notify)
				notifyDataSetChanged();
		}
	}

	/**
	 * Retrieve the active position.
	 *
	 * @return The active position.
	 */
	public Integer getActivePosition() {
		return activePosition;
	}
}
