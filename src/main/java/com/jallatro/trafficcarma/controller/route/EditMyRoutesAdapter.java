/*
 * Holds an ordered list of routes for a recycler and shows each by name. It marks one route as
 * selected by its id rather than its position, so the mark follows the route through drag moves.
 * The touch-helper callbacks reorder the list by adjacent swaps and remove rows by index, each
 * followed by the matching change notification.
 */
package com.jallatro.trafficcarma.controller.route;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.SelectableItemAdapter;
import com.jallatro.trafficcarma.data.iface.IItemTouchHelperAdapter;
import com.jallatro.trafficcarma.ui.ApplicationTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditMyRoutesAdapter
    extends SelectableItemAdapter<Route, EditMyRoutesAdapter.ViewHolder>
    implements
        IItemTouchHelperAdapter
{
    /**
     * The adapter's own list: setRoutes copies into it, while getRoutes hands out this live list.
     */
    private List<Route> routes = new ArrayList<>();
    /**
     * Null when nothing is selected.
     */
    private Integer selectedItemId;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ApplicationTextView textView;

        public ViewHolder(ViewGroup parent) {
            super(parent);
            textView = parent.findViewById(R.id.textView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());
        ViewGroup view = (ViewGroup) inflator.inflate(R.layout.item_edit_myroutes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Route route = routes.get(position);

        // Holders are recycled, so the flag is set in both branches to clear a mark left by an
        // earlier route.
        if (selectedItemId != null && selectedItemId.equals(route.id))
            holder.itemView.setSelected(true);
        else
            holder.itemView.setSelected(false);

        holder.textView.setText(route.name);
    }

    @Override
    public int getItemCount() { return routes.size(); }

    public List<Route> getRoutes() { return routes; }

    public void setRoutes(List<Route> routes) {
        // Clears and refills in place, so the list object itself never changes.
        this.routes.clear();
        this.routes.addAll(routes);
        notifyDataSetChanged();
    }

    @Override
    public Route getSelectedItem() {
        // Linear search by id. It also returns null when the selected route is no longer in the
        // list, for example after it was dismissed.
        return selectedItemId == null
                ? null
                : routes.stream().filter(r -> selectedItemId.equals(r.id)).findFirst().orElse(null);
    }

    @Override
    protected boolean containsSelectedItem(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null || selectedItemId == null)
            return false;
        else
            return selectedItemId.equals(routes.get(viewHolder.getAdapterPosition()).id);
    }

    @Override
    protected void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        // Recorded before the base call, so getSelectedItem already returns the new route while
        // the base class handles the selection.
        selectedItemId = viewHolder == null ? null : routes.get(viewHolder.getAdapterPosition()).id;
        super.onItemSelect(viewHolder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps move one item and shift the rest. Moving 1 to 3 swaps (1,2) then (2,3),
        // so A,B,C,D becomes A,C,D,B, which is the single move that notifyItemMoved reports.
        if (fromPosition < toPosition) {
            for (int i =fromPosition; i < toPosition; i++) {
                Collections.swap(routes, i, i+1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(routes, i, i-1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // selectedItemId is left as is, so removing the selected route leaves getSelectedItem
        // returning null.
        routes.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean isSelectable() { return true; }
}
