/*
 * Shows the user's named places as a grid or list of tiles, with a single "add place" tile
 * standing in when the list is empty. init subscribes the adapter to the place and icon services,
 * and every service change reloads the list unless a place is selected. Clicks and long clicks
 * reach the adapter through each item view, whose tag holds the place id. In selectable mode, a
 * long press selects a tile, and later taps change or clear the selection. The selection dims
 * every other tile to 25% alpha, and dragging reorders the list by adjacent swaps.
 */
package com.jallatro.trafficcarma.controller.place;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.iface.IItemTouchHelperAdapter;
import com.jallatro.trafficcarma.data.iface.place.IPlaceClickObserver;
import com.jallatro.trafficcarma.data.iface.place.IPlaceSelectionObserver;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.IconService;
import com.jallatro.trafficcarma.service.PlaceService;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.ObjectUtils;
import com.jallatro.trafficcarma.util.collection.IdentityList;
import com.jallatro.trafficcarma.util.collection.WeakCollection;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.ViewHolder> implements
    IApplicationServiceObserver,
    View.OnClickListener,
    View.OnLongClickListener,
    IItemTouchHelperAdapter {

    /**
     * Assigned by PlaceAdapter_ before init runs; used to resolve the tile colours.
     */
    protected Context context;

    /**
     * Both services must be set before init, which registers this adapter as their observer.
     */
    protected PlaceService placeService;
    protected IconService iconService;

    /**
     * The list being shown, taken from the place service. A data change replaces it only while
     * nothing is selected; ids resolve to places through getById.
     */
    protected IdentityList<Integer, Place> places;

    /**
     * Constructed with LinkedHashSet as the collection type; click and selection observers are
     * kept apart.
     */
    private WeakCollection<IPlaceClickObserver> placeClickObservers = new WeakCollection<>(LinkedHashSet.class);
    private WeakCollection<IPlaceSelectionObserver> placeSelectionObservers = new WeakCollection<>(LinkedHashSet.class);

    /**
     * Id of the selected place, or null. While it is non-null, other tiles are dimmed and service
     * updates do not replace the list.
     */
    private Integer selection;
    private boolean isSelectable;

    /**
     * Every view that a ViewHolder ever created, so onRefreshViews can re-apply alpha without a
     * full rebind; entries are only added.
     */
    private final Set<View> itemViews = new HashSet<>();

    public class ViewHolder extends RecyclerView.ViewHolder {

        ApplicationTextView tile;

        /**
         * Registers the view for alpha refreshes and routes its clicks to the adapter;
         * onBindViewHolder sets the tag that those handlers read.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemViews.add(itemView);
            tile = itemView.findViewById(R.id.tile);
            itemView.setOnClickListener(PlaceAdapter.this);
            itemView.setOnLongClickListener(PlaceAdapter.this);
        }

        /**
         * Place tiles get white text and tint on the standard background; every bind re-applies a
         * style because a recycled holder may still carry the other one.
         */
        public void applyStandardStyle() {
            int color = ContextCompat.getColor(context, R.color.white);

            itemView.setBackgroundResource(R.drawable.bg_item_tile);
            tile.setCompoundDrawablesRelativeTint(color);
            tile.setTextColor(color);
        }

        /**
         * Used only for the "add place" tile: blue on the inverse background.
         */
        public void applyInverseStyle() {
            int color = ContextCompat.getColor(context, R.color.blue);

            itemView.setBackgroundResource(R.drawable.bg_item_tile_inverse);
            tile.setCompoundDrawablesRelativeTint(color);
            tile.setTextColor(color);
        }

    }

    /**
     * Calls onServiceDataChanged directly so the first list loads without waiting for a service
     * event.
     */
    protected void init() {
        this.placeService.addObserver(this);
        this.iconService.addObserver(this);
        this.onServiceDataChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_place_tile, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, int i) {
        // With an empty list, getItemCount still reports 1, so position 0 falls to the "add place"
        // branch.
        if (this.places.size() > 0) {
            vh.applyStandardStyle();

            Place place = this.places.get(i);

            String label = place.getNameOrAddress();

            // The place id stored here is what onClick, onLongClick and onRefreshViews read back.
            vh.itemView.setTag(place.id);
            vh.tile.setText(label);

            // For example, with selection 7, a tile for place 3 gets 0.25 while place 7, or any
            // tile when nothing is selected, gets 1.
            if (this.selection != null && !this.selection.equals(place.getId()))
                vh.itemView.setAlpha(0.25f);
            else
                vh.itemView.setAlpha(1f);

            // Clear any previous icon while the place icon loads.
            vh.tile.setCompoundDrawablesRelative(null, null, null, null);

            // The icon arrives asynchronously and becomes the top drawable; on error the default
            // place icon is used instead.
            this.iconService.getBitmapById(place.iconId).subscribe(icon -> {
                Resources res = vh.itemView.getContext().getResources();
                BitmapDrawable d = new BitmapDrawable(res, icon);

                vh.tile.setCompoundDrawablesRelativeWithIntrinsicBounds(null, d, null, null);
            }, error -> {
                vh.tile.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_place, 0, 0);
            });
        } else {
            vh.applyInverseStyle();

            vh.itemView.setAlpha(1f);
            // A null tag marks this as the add tile: clicks then pass a null place, and
            // onRefreshViews skips it.
            vh.itemView.setTag(null);
            vh.tile.setText(R.string.label_add_place);
            vh.tile.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.add, 0, 0);
        }
    }

    /**
     * Re-applies the same dimming rule as onBindViewHolder to the tracked views, skipping add
     * tiles.
     */
    private void onRefreshViews() {
        for (View view : this.itemViews) {
            if (view.getTag() == null)
                continue;

            Integer placeId = ((Integer)view.getTag());

            if (this.selection != null && !this.selection.equals(placeId))
                view.setAlpha(0.25f);
            else
                view.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        // The add tile has no tag, so click observers receive null for it.
        Place place = (v.getTag() != null) ? this.places.getById((Integer) v.getTag()) : null;

        // In selection mode, tapping the selected tile clears the selection and tapping another
        // tile moves it there; otherwise the tap goes to the click observers.
        if (this.isSelectable && this.selection != null)
            this.setSelection(ObjectUtils.equals(this.selection, place.id) ? null : place);
        else
            this.notifyPlaceClickObservers(place);
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press starts selection only on place tiles and returns true to consume the event.
        if (this.isSelectable && v.getTag() != null) {
            Place place = this.places.getById((Integer) v.getTag());
            this.setSelection(place);
            return true;
        }

        return false;
    }

    /**
     * First drops a selection whose place the service no longer lists; setSelection(null) also
     * notifies selection observers. Only after that check does the early return below keep the
     * list frozen.
     */
    @Override
    public void onServiceDataChanged() {
        // Make sure the currently selected place still exists.
        if (this.selection != null && this.placeService.getCurrentNamedPlaces().getById(this.selection) == null) {
            this.setSelection(null);
        }

        // Prevent places list from changing if user has single place selected.
        if(this.selection != null)
            return;

        // Replaces the list and rebinds every tile.
        this.places = this.placeService.getCurrentNamedPlaces();

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always make sure there is at least 1 item (the add place button).
        return Math.max(this.places.size(), 1);
    }

    /**
     * Resolves the stored id against the list currently shown.
     */
    public Place getSelection() {
        return this.selection != null ? this.places.getById(this.selection) : null;
    }

    /**
     * Changing the mode clears the selection without notifying selection observers, then restores
     * tile alpha.
     */
    public void setSelectable(boolean selectable) {
        if (selectable != this.isSelectable) {
            this.isSelectable = selectable;
            this.selection = null;

            onRefreshViews();
        }
    }

    /**
     * Ignored unless selectable. Ids are compared with ObjectUtils.equals, so reselecting the same
     * place or clearing an empty selection notifies nobody.
     */
    public void setSelection(Place place) {
        if (!this.isSelectable)
            return;

        Integer id = place != null ? place.getId() : null;

        if (ObjectUtils.equals(id, this.selection))
            return;

        this.selection = id;

        this.onRefreshViews();
        this.notifyPlaceSelectionObservers();
    }

    public IdentityList<Integer, Place> getPlaces() {
        return this.places;
    }

    public void addPlaceClickObserver(IPlaceClickObserver observer) {
        this.placeClickObservers.add(observer);
    }

    public void removePlaceClickObserver(IPlaceClickObserver observer) {
        this.placeClickObservers.remove(observer);
    }

    private void notifyPlaceClickObservers(Place place) {
        for (IPlaceClickObserver observer : this.placeClickObservers)
            observer.onPlaceClick(place);
    }

    public void addPlaceSelectionObserver(IPlaceSelectionObserver observer) {
        this.placeSelectionObservers.add(observer);
    }

    public void removePlaceSelectionObserver(IPlaceSelectionObserver observer) {
        this.placeSelectionObservers.remove(observer);
    }

    private void notifyPlaceSelectionObservers() {
        // Observers get the resolved Place, or null when the selection was cleared.
        Place place = this.selection != null ? this.places.getById(this.selection) : null;

        for (IPlaceSelectionObserver observer : this.placeSelectionObservers)
            observer.onPlaceSelectionChanged(place);
    }

    // region IItemTouchHelperAdapter Methods

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves one item by swapping neighbours; for example, from 1 to 4 the swaps are (1,2),
        // (2,3), (3,4), so the item lands at 4 and items 2 to 4 each shift up one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.places, i, (i + 1));
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.places, i, (i - 1));
            }
        }

        // A single move notification matches the shifted order produced by the swaps.
        this.notifyItemMoved(fromPosition, toPosition);

        // Always reports success; PlacesAdapter sets its orderChanged flag from this result.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    // endregion
}
