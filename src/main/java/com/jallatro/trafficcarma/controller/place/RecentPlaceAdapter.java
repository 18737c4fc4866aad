/*
 * Lists the place service's current unnamed places as tiles that show each address, tagging each
 * tile with the place id. Each onServiceDataChanged replaces the whole list and redraws every
 * item.
 */
package com.jallatro.trafficcarma.controller.place;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.place.Place;

public class RecentPlaceAdapter extends PlaceAdapter {

    @Override
    public RecentPlaceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_recent_places, parent, false);
        return new RecentPlaceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentPlaceAdapter.ViewHolder holder, final int position) {
        Place place = places.get(position);
        holder.tile.setTag(place.id);
        holder.tile.setText(place.address);
    }

    @Override
    public void onServiceDataChanged() {
        places = placeService.getCurrentUnnamedPlaces();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return places.size();
    }
}
