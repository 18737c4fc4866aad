/*
 * Shows the icons held by IconService in a tile grid and returns the chosen icon through the
 * result code. Each tile's bitmap loads asynchronously by icon id, and a built-in placeholder
 * appears when the id is null or the load fails. The grid is filled once when the views are bound,
 * and again whenever the service reports a change while it is registered as an observer.
 */
package com.jallatro.trafficcarma.controller.picker;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.place.Icon;
import com.jallatro.trafficcarma.service.IconService;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import java.util.HashMap;
import java.util.Map;

public class IconPickerActivity extends TilePickerActivity implements IApplicationServiceObserver {

    private SelectTileAdapter<Integer, Icon> iconAdapter;

    protected IconService iconService;

    @Override
    protected void onPostViews() {
        super.onPostViews();

        setTitle(R.string.picker_icon);
        gridView.setAdapter(iconAdapter = new SelectTileAdapter<Integer, Icon>() {
            // Icon id each holder is currently bound to, so a late load for an earlier id is ignored.
            private final Map<TileViewHolder, Integer> boundIds = new HashMap<>();

            @Override
            public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TileViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // With zero padding and zero text size, the tile shows only its drawable.
                holder.tile.setCompoundDrawablePadding(0);
                holder.tile.setTextSize(0);
                return holder;
            }

            @Override
            public void onBindViewHolder(TileViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

                Icon icon = getItem(position);
                Integer id = icon.id;
                boundIds.put(holder, id);
                if (id != null) {
                    // Clearing the drawables first keeps a recycled holder from showing the
                    // previous item's icon while the new bitmap loads.
                    holder.tile.setCompoundDrawablesRelative(null, null, null, null);
                    iconService.getBitmapById(id).subscribe(
                            bitmap -> {
                                // Example: a holder bound to id 4 is rebound to id 7 before icon 4
                                // arrives. boundIds now maps the holder to 7, so the late bitmap
                                // for 4 is dropped. Rebinding to a null id likewise makes any
                                // earlier load miss.
                                if (!id.equals(boundIds.get(holder))) {
                                    return;
                                }
                                Resources res = getResources();
                                BitmapDrawable dr = new BitmapDrawable(res, bitmap);
                                holder.tile.setCompoundDrawablesRelativeWithIntrinsicBounds(null, dr, null, null);
                            },
                            e -> {
                                // The placeholder replaces the drawable only if the failed load
                                // still matches the holder's current id.
                                if (id.equals(boundIds.get(holder))) {
                                    holder.tile.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_place, 0, 0);
                                }
                            });
                } else {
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
        // Because the observer is removed on pause, service changes reach the grid only between
        // onResume and onPause.
        iconService.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        iconService.addObserver(this);
    }

    @Override
    public void onClick(View view) {
        Icon icon = (Icon)view.getTag();
        // the result code carries the icon id offset by one
        setResult(icon.id + 1);
        finish();
    }

    @Override
    public void onServiceDataChanged() {
        // The service's current list is cast unchecked to an IdentityList of icons; the adapter
        // keeps this reference and redraws every tile.
        IdentityList<Integer, Icon> iconList = (IdentityList) iconService.getCurrent();
        iconAdapter.setData(iconList);
    }
}
