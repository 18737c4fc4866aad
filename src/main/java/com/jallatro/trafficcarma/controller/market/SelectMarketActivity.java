/*
 * Screen for choosing the market: with the switch on, the market follows the location and marketId
 * is null; with it off, marketId is the market picked in the list. afterInject copies the stored
 * override into marketId and the adapter selection, so preferences, marketService, marketAdapter
 * and divider must be set before it runs, and afterViews needs the views. updateData reads the
 * switch and adapter into marketId, and updateView shows marketId on screen. onDestroy saves the
 * choice as the override, using -1 for automatic, and refreshes the service.
 */
package com.jallatro.trafficcarma.controller.market;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.data.market.Market;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.ui.ApplicationSwitch;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.DividerItemDecoration;
import com.jallatro.trafficcarma.util.ApplicationPreferences;
import com.jallatro.trafficcarma.util.collection.IdentityList;

public class SelectMarketActivity extends ApplicationActivity {

    protected Toolbar toolbar;

    protected ApplicationTextView selectLocationLabel;

    protected ApplicationSwitch autoLocationSwitch;

    protected View listContainer;

    protected RecyclerView recycler;

    ApplicationPreferences preferences;

    MarketService marketService;

    MarketAdapter marketAdapter;

    protected LinearLayoutManager linearLayoutManager;
    protected DividerItemDecoration verticalDivider;

    protected int lockSize;

    protected int darken;

    protected Drawable divider;

    protected Drawable lock;

    private Integer marketId;

    protected void afterInject(){
        linearLayoutManager = new LinearLayoutManager(this);
        // divider must already be loaded here, because it is handed to the decoration.
        verticalDivider = new DividerItemDecoration(1, divider);

        // -1 means no override: the market follows the current location
        int marketIdOverride = preferences.getMarketIdOverride();
        if(marketIdOverride == -1){
            marketId = null;
            marketAdapter.setSelectedMarketId(marketService.getCurrentMarketId());
        } else{
            marketId = marketIdOverride;
            marketAdapter.setSelectedMarketId(marketIdOverride);
        }

    }

    protected void afterViews(){
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        recycler.setAdapter(marketAdapter);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addItemDecoration(verticalDivider);
        // Sets the switch, the label's lock icon, the list shading and the selected row to match
        // marketId.
        updateView();
    }

    @Override
    public void onDestroy() {
        // updateData runs first so that a row picked in the list without any later switch change
        // is still saved.
        updateData();
        // Example: switch on gives marketId null, stored as -1; switch off with market 7 selected
        // stores 7.
        preferences.setMarketIdOverride(marketId == null ? -1 : marketId);
        marketService.refresh(true);
        super.onDestroy();
    }

    protected void autoLocationSwitch(){
        updateData();
        updateView();
    }

    private void updateView(){
        if(marketId == null){
            autoLocationSwitch.setChecked(true);
            // In automatic mode the label gets the lock icon, the list container is darkened, and
            // the selection is forced to the closest market.
            selectLocationLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, lock, null);
            listContainer.setClickable(true);
            listContainer.setBackgroundColor(darken);

            Market marketClosest = marketService.getClosestMarket();
            // If there is no closest market, the adapter keeps its earlier selection and the list
            // is not scrolled.
            if(marketClosest != null){
                marketAdapter.setSelectedMarketId(marketClosest.id);
                int index = marketService.getCurrent().indexOf(marketClosest);
                linearLayoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
        else{
            autoLocationSwitch.setChecked(false);
            selectLocationLabel.setCompoundDrawablesRelative(null, null, null, null);
            listContainer.setClickable(false);
            listContainer.setBackgroundColor(0);

            // Looks up the fixed market by id; an id that is not in the list gives null, and the
            // selection and scroll stay as they were.
            Market market = (Market) ((IdentityList) marketService.getCurrent()).getById(marketId);
            if(market != null){
                marketAdapter.setSelectedMarketId(market.id);
                int index = marketService.getCurrent().indexOf(market);
                linearLayoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
    }

    private void updateData(){
        // With the switch off, the adapter's selected id becomes the fixed market, and it is null
        // if no row is selected.
        marketId = autoLocationSwitch.isChecked() ? null : marketAdapter.getSelectedMarketId();
    }
}
