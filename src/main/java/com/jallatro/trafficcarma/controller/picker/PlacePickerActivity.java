/*
 * Shows the named places from PlaceService as tiles with a name and an icon, and returns the
 * chosen place through the result code. Icons come from IconService asynchronously. Each pending
 * load is kept per tile view so that a rebind or onDestroy can cancel it. The grid is filled when
 * the views are bound and refreshed on service changes while the observer is registered.
 */
package com.jallatro.trafficcarma.controller.picker;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.service.IconService;
import com.jallatro.trafficcarma.service.PlaceService;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

public class PlacePickerActivity extends TilePickerActivity implements IApplicationServiceObserver {

    private SelectTileAdapter<Integer, Place> placeAdapter;

    protected IconService iconService;

    protected PlaceService placeService;

    /**
     * Holds at most one load per tile view; an entry is replaced on rebind, and all entries are
     * disposed in onDestroy.
     */
    private final Map<View, Disposable> iconLoads = new HashMap<>();

    @Override
    protected void onPostViews() {
        super.onPostViews();

        setTitle(R.string.picker_place);
        gridView.setAdapter(placeAdapter = new SelectTileAdapter<Integer, Place>() {
            @Override
            public void onBindViewHolder(TileViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

                Place place = getItem(position);
                String name = place.name;
                Integer iconId = place.iconId;
                holder.tile.setText(name);
                // Example: a tile shows place A with icon 3 and is then rebound to place B. The
                // load for icon 3 is disposed here, so only B's result can set the drawable.
                Disposable previous = iconLoads.remove(holder.tile);
                if (previous != null) {
                    previous.dispose();
                }
                if (iconId != null) {
                    // Cleared so the recycled tile shows no old icon while the new one loads.
                    holder.tile.setCompoundDrawablesRelative(null, null, null, null);
                    Disposable load = iconService.getBitmapById(iconId).subscribe(
                            bitmap -> {
                                Resources res = getResources();
                                BitmapDrawable dr = new BitmapDrawable(res, bitmap);
                                holder.tile.setCompoundDrawablesRelativeWithIntrinsicBounds(null, dr, null, null);
                            },
                            e -> holder.tile.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_place, 0, 0));
                    iconLoads.put(holder.tile, load);
                } else {
                    // A place with no icon gets the built-in placeholder directly, with no load to
                    // track.
                    holder.tile.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_place, 0, 0);
                }
            }
        });

        // Fills the grid once here, because the observer is only registered in onResume.
        onServiceDataChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        placeService.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        placeService.addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so that no pending load calls back into the tiles
        // afterwards.
        for (Disposable load : iconLoads.values()) {
            load.dispose();
        }
        iconLoads.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Place place = (Place)view.getTag();
        // the result code carries the place id offset by one
        setResult(place.id + 1);
        finish();
    }

    @Override
    public void onServiceDataChanged() {
        // Only named places are listed; the adapter keeps this list reference and redraws every
        // tile.
        IdentityList<Integer, Place> placeList = placeService.getCurrentNamedPlaces();
        placeAdapter.setData(placeList);
    }
}
