/*
 * Base screen for pickers that show items as tiles in a three-column grid, with a title and a
 * cancel action that finishes without setting a result. Subclasses set the views and dividerSize
 * before onPostViews, install a SelectTileAdapter, and handle clicks in onClick by reading the
 * item back from the clicked view's tag.
 */
package com.jallatro.trafficcarma.controller.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.data.IIdentifiable;
import com.jallatro.trafficcarma.ui.DividerItemDecoration;
import com.jallatro.trafficcarma.util.collection.IdentityList;

public abstract class TilePickerActivity extends ApplicationActivity implements View.OnClickListener {

    private static final int NUM_COLUMNS = 3;

    protected TextView titleView;

    protected VerticalGridView gridView;

    protected int dividerSize;

    protected void onPostViews() {
        // Fixed size tells the RecyclerView that adapter changes do not alter the grid's own
        // bounds.
        gridView.setHasFixedSize(true);
        // The column count is set on both the leanback grid and the GridLayoutManager so that the
        // two agree.
        gridView.setNumColumns(NUM_COLUMNS);
        gridView.setLayoutManager(new GridLayoutManager(this, NUM_COLUMNS));
        // Adds two divider decorations of the same pixel size, which differ only in their first
        // argument.
        gridView.addItemDecoration(new DividerItemDecoration(1, dividerSize));
        gridView.addItemDecoration(new DividerItemDecoration(0, dividerSize));
    }

    protected void cancelButton() {
        finish();
    }

    protected void setAdapter(SelectTileAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * Adapter over an IdentityList of IIdentifiable items. Every item view gets the activity as
     * its click listener and the bound item as its tag.
     */
    protected abstract class SelectTileAdapter<I, T extends IIdentifiable<I>> extends RecyclerView.Adapter<SelectTileAdapter<I, T>.TileViewHolder> {

        private IdentityList<I, T> data;

        public class TileViewHolder extends RecyclerView.ViewHolder {
            protected final TextView tile;

            public TileViewHolder(View itemView) {
                super(itemView);
                tile = itemView.findViewById(R.id.tile);
            }
        }

        @Override
        public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place_tile, parent, false);
            // Clicks go to the activity's onClick, which each subclass implements.
            v.setOnClickListener(TilePickerActivity.this);
            return new TileViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TileViewHolder holder, int position) {
            IIdentifiable item = getItem(position);
            // This tag is what a subclass's onClick casts back to its item type.
            holder.itemView.setTag(item);
        }

        public T getItem(int position) {
            // Before setData is called, getItem returns null and getItemCount returns 0, so the
            // grid stays empty.
            return data != null ? data.get(position) : null;
        }

        @Override
        public int getItemCount() {
            return data != null ? data.size() : 0;
        }

        public void setData(IdentityList<I, T> data) {
            this.data = data;
            // A full refresh: every tile is bound again, with no per-item diffing.
            notifyDataSetChanged();
        }

    }
}
