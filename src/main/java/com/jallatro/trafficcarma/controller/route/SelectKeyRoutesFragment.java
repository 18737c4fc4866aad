/*
 * Shows the key routes of the current market in a grid, lets the user toggle them, and saves the
 * choice before opening the home screen. afterViews fills the market label and builds a
 * KeyRouteArrayAdapter from the non-custom pairs of keyRoutePairService whose market id matches.
 * itemClicked toggles through that adapter and redraws the grid, and continueButton persists the
 * service state, starts HomeActivity_ and finishes the hosting activity.
 */
package com.jallatro.trafficcarma.controller.route;

import android.widget.GridView;

import com.jallatro.trafficcarma.controller.ApplicationFragment;
import com.jallatro.trafficcarma.controller.HomeActivity_;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.route.TwoColorTextView;
import com.jallatro.trafficcarma.util.ApplicationProperties;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectKeyRoutesFragment extends ApplicationFragment {

	Logger log = LoggerFactory.getLogger(SelectKeyRoutesFragment.class);

    protected ActivitySpinner activitySpinner;

    protected ApplicationProperties properties;

    MarketService marketService;

    KeyRouteArrayAdapter keyRouteArrayAdapter;

    TwoColorTextView marketText;

    KeyRoutePairService keyRoutePairService;

    ApplicationToast toast;

    GridView keyRoutesGridView;

    protected void afterViews() {
        // Read once and compared against each pair below; a null current market id matches no
        // pair.
        Integer marketId = marketService.getCurrentMarketId();
        if (marketService.getCurrentMarket() != null)
            marketText
                .setSecondText(" " + marketService.getCurrentMarket().name);

        // The raw cast accepts whatever list getCurrent returns; when it is null or empty, no
        // adapter is created and the grid keeps its previous adapter.
        List<KeyRoutePair> keyRoutes = (List) keyRoutePairService.getCurrent();
        if (keyRoutes != null && !keyRoutes.isEmpty()) {

            List<KeyRoutePair> marketRoutes = new ArrayList<>();
            for (KeyRoutePair pair : keyRoutes) {
                // Custom pairs and pairs from other markets are left out, so the grid shows only
                // key routes of the current market, in list order.
                if (!pair.isCustom && pair.getMarketId().equals(marketId))
                    marketRoutes.add(pair);
            }
            // An exactly sized array is filled in place by toArray, keeping the list order.
            KeyRoutePair[] krp = new KeyRoutePair[marketRoutes.size()];
            marketRoutes.toArray(krp);

            keyRouteArrayAdapter = new KeyRouteArrayAdapter(getActivity(), krp);

            keyRoutesGridView.setAdapter(keyRouteArrayAdapter);
        }
    }

    void itemClicked(int position) {
        // Uses the adapter built in afterViews, so it depends on that adapter having been created.
        keyRouteArrayAdapter.toggle(position);
        // Redraws the visible cells so the toggled state shows without rebuilding the adapter.
        keyRoutesGridView.invalidateViews();
    }

    void continueButton() {
        // Saving happens before the home screen starts, and finish removes this screen so Back
        // does not return to it.
        keyRoutePairService.persist();
        getActivity().startActivity(
            HomeActivity_.intent(getActivity().getBaseContext()).get());
        getActivity().finish();
    }
}
