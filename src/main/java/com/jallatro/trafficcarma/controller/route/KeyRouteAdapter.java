/*
 * Lists key route pairs for the current market, keeping only pairs that are selected or custom.
 * After injection it registers with the pair service and reloads from it on each data-change
 * callback. Every row view reports selection and long clicks back to this adapter. Binding
 * highlights whichever route of a pair matches the service's selected key route.
 */
package com.jallatro.trafficcarma.controller.route;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.route.KeyRoute;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.ui.route.KeyRouteView;
import com.jallatro.trafficcarma.ui.route.KeyRouteView_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

@EBean
public class KeyRouteAdapter
    extends RouteAdapter<KeyRouteAdapter.ViewHolder>
    implements IApplicationServiceObserver
{
    /**
     * Null until the first non-null setKeyRoutes call; getItemCount treats null as empty.
     */
    private List<KeyRoutePair> keyRoutePairs;

    @Bean
    protected KeyRoutePairService service;

    @Bean
    MarketService marketService;

    @AfterInject
    protected void afterInject() {
        service.addObserver(this);
        // The raw List cast passes the service's current list unchecked. Its elements are read as
        // KeyRoutePair when filtered.
        setKeyRoutes((List) service.getCurrent());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public KeyRouteView keyRouteView;

        public ViewHolder(KeyRouteView keyRouteView) {
            super(keyRouteView);
            this.keyRouteView = keyRouteView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        KeyRouteView keyRouteView = KeyRouteView_.build(parent.getContext());
        // Observers are attached once when a view is created, not on each bind, so a recycled view
        // does not collect duplicates.
        keyRouteView.addRouteSelectionObserver(this);
        keyRouteView.addRouteLongClickObserver(this);
        return new ViewHolder(keyRouteView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeyRoutePair keyRoutePair = keyRoutePairs.get(position);
        holder.keyRouteView.setKeyRoutePair(keyRoutePair);

        KeyRoute selectedRoute = service.getSelectedKeyRoute();

        // Either route of the pair may match. Otherwise the highlight is cleared, because holders
        // are reused.
        if (
                selectedRoute != null
                && (
                        selectedRoute.id.equals(keyRoutePair.route1.id)
                        || selectedRoute.id.equals(keyRoutePair.route2.id)
                )
        )
           holder.keyRouteView.setHighlightedRouteId(selectedRoute.id);
        else
            holder.keyRouteView.setHighlightedRouteId(null);
    }

    @Override
    public int getItemCount() {
        if (keyRoutePairs == null)
            return 0;

        return keyRoutePairs.size();
    }

    public List<KeyRoutePair> getKeyRoutes() { return keyRoutePairs; }

    public void setKeyRoutes(List<KeyRoutePair> keyRoutePairs) {
        // A null list keeps the previous rows and sends no notification.
        if (keyRoutePairs == null)
            return;

        List<KeyRoutePair> filteredRoutes = new ArrayList<>();

        // keep selected or custom pairs of the current market only
        for (KeyRoutePair krp : keyRoutePairs)
            if ((krp.selected || krp.isCustom)
                    && krp.getMarketId().equals(marketService.getCurrentMarketId()))
                filteredRoutes.add(krp);

        this.keyRoutePairs = filteredRoutes;
        notifyDataSetChanged();
    }

    @Override
    public void onServiceDataChanged() {
        setKeyRoutes((List) service.getCurrent());
    }
}
