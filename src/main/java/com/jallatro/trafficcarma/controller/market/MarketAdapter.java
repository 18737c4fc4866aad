/*
 * Shows the current markets as rows in a RecyclerView and tracks one selected market id, drawing
 * the selected row as white text on blue and all others as black text on white. The list is read
 * from the service in afterInject, so service and the three colors must be set before that call.
 * The adapter itself is the click listener for every row: each row view carries its market id as a
 * tag, and onClick reads it back to change the selection and redraw the rows.
 */
package com.jallatro.trafficcarma.controller.market;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.market.Market;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.util.ObjectUtils;

import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.ViewHolder> implements View.OnClickListener{

    MarketService service;

    protected int white;
    protected int black;
    protected int blue;

    private List<Market> markets;
    private Integer selectedMarketId;

    /**
     * Stores the list the service returns; until this runs, markets is null and getItemCount
     * reports zero.
     */
    protected void afterInject(){
        markets = service.getCurrent();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ApplicationTextView textView;

        public ViewHolder(View v) {
            super(v);
            view = (FrameLayout)v.findViewById(R.id.item);
            textView = (ApplicationTextView)v.findViewById(R.id.textView);
        }
    }

    public MarketAdapter(){
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_select_market, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Market market = markets.get(position);
        // Views are recycled, so the tag and listener are set again on every bind; the shared
        // onClick then knows which market was tapped.
        holder.view.setTag(market.id);
        holder.view.setOnClickListener(this);
        holder.textView.setText(market.name);
        // Both branches set text and background colors, so a recycled view never keeps the
        // selected colors of the row it showed before.
        if(ObjectUtils.equals(market.id, selectedMarketId)){
            holder.textView.setTextColor(white);
            holder.view.setBackgroundColor(blue);
        } else{
            holder.textView.setTextColor(black);
            holder.view.setBackgroundColor(white);
        }

    }

    @Override
    public int getItemCount() {
        return markets == null ? 0 : markets.size();
    }

    @Override
    public void onClick(View v) {
        Integer marketId = (Integer) v.getTag();
        if(!ObjectUtils.equals(marketId, selectedMarketId)){
            selectedMarketId = marketId;
            // Every row is redrawn because both the old and the new selected rows change colors.
            notifyDataSetChanged();
        }
    }

    public Integer getSelectedMarketId() {
        return selectedMarketId;
    }

    public void setSelectedMarketId(Integer selectedMarketId) {
        // A redraw only happens when the id actually changes.
        if(!ObjectUtils.equals(selectedMarketId, this.selectedMarketId)){
            this.selectedMarketId = selectedMarketId;
            notifyDataSetChanged();
        }
    }
}
