/*
 * Adds an edit mode to the segment list in which taps grow or shrink a contiguous selection by one
 * segment at its ends. Outside edit mode, taps keep their SegmentAdapter behaviour. setEditing
 * rebinds every row so the selection highlight appears or vanishes together.
 */
package com.jallatro.trafficcarma.controller.route;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.mapcommon.common.routes.Segment;

public class KeyRouteSegmentAdapter extends SegmentAdapter
{
    private boolean isEditing;

    @Override
    public SegmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        var holder = super.onCreateViewHolder(parent, viewType);
        holder.segmentView.setBackgroundColor(Color.WHITE);
        return holder;
    }

    @Override
    public void onBindViewHolder(SegmentAdapter.ViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        var data = getItem(position);
        // Selection is shown only while editing; segments keep their selected flag outside edit
        // mode.
        holder.segmentView.setSelected(isEditing && data.selected);
    }

    @Override
    protected void onSegmentClick(Segment segment)
    {
        if (!isEditing)
        {
            super.onSegmentClick(segment);
            return;
        }

        var position = getPosition(segment);
        // A segment no longer in the list is ignored.
        if (position == RecyclerView.NO_POSITION) { return; }

        if (segment.selected)
        {
            onSegmentUnselect(segment, position);
        }
        else
        {
            onSegmentSelect(segment, position);
        }
    }

    private void onSegmentSelect(Segment segment, int position)
    {
        var previous = getItem(position - 1);
        var next = getItem(position + 1);

        // A neighbour counted as null is treated as unselected, so only a segment touching the
        // selection can join it. Example: with 3 to 5 selected, tapping 6 selects it, while
        // tapping 8 does nothing.
        var isSelected = (previous != null && previous.selected)
                || (next != null && next.selected);
        if (!isSelected) { return; }

        segment.selected = true;
        notifyItemChanged(position);
    }

    private void onSegmentUnselect(Segment segment, int position)
    {
        var previous = getItem(position - 1);
        var next = getItem(position + 1);

        // Only a segment at one end of the selection may be unselected.
        var isUnselected = (previous != null && previous.selected)
                != (next != null && next.selected);
        // With 3 to 5 selected, tapping 5 (only 4 selected beside it) unselects it, and tapping 4
        // (both sides selected) does nothing. A lone selected segment has neither neighbour
        // selected, so it stays selected.
        if (!isUnselected) { return; }

        segment.selected = false;
        notifyItemChanged(position);
    }

    public void setEditing(boolean value)
    {
        // Skips the full rebind when the mode does not change.
        if (isEditing == value) { return; }

        isEditing = value;
        notifyDataSetChanged();
    }
}
