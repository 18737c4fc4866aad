/*
 * Shows the key routes as a horizontal list under a label naming the current market, with a
 * progress bar while no key route pairs are loaded and a handle image that follows the container
 * state. KeyRouteBottomPopup_ fills in the views, strings and services, then calls afterViews.
 * afterViews wires the list, registers this view with RouteAdapter and keyRoutePairObserver with
 * the pair service, and calls refreshView; onDetachedFromWindow removes both registrations.
 */
package com.jallatro.trafficcarma.ui.bottompopup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.market.SelectMarketActivity_;
import com.jallatro.trafficcarma.controller.route.EditKeyRoutesActivity_;
import com.jallatro.trafficcarma.controller.route.KeyRouteAdapter;
import com.jallatro.trafficcarma.controller.route.RouteAdapter;
import com.jallatro.trafficcarma.data.iface.IApplicationServiceObserver;
import com.jallatro.trafficcarma.data.iface.route.IRouteSelectionObserver;
import com.jallatro.trafficcarma.data.market.Market;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.service.MarketService;
import com.jallatro.trafficcarma.ui.ApplicationTextView;
import com.jallatro.trafficcarma.ui.DividerItemDecoration;

public class KeyRouteBottomPopup extends BottomPopup implements IRouteSelectionObserver {

    /**
     * Set, with the two services below, in KeyRouteBottomPopup_.injectExtras_ during construction;
     * afterViews, updateRoutesLabel and onRouteSelected use them without null checks.
     */
    protected KeyRouteAdapter  keyRouteAdapter;
    protected KeyRoutePairService keyRoutePairService;
    protected MarketService marketService;

    protected Drawable routeDivider;
    /**
     * Format string passed to String.format with the current market's name as its only argument;
     * updateRoutesLabel sets the result as HTML.
     */
    protected String keyRoutesLabel;
    protected String routesTo;

    protected ImageView handleImage;
    protected ApplicationTextView routesLabel;
    private LinearLayoutManager routesLayoutManager;
    protected ProgressBar routesProgressBar;
    protected RecyclerView routesRecyclerView;
    /**
     * Hides the progress bar when the key route pair service reports a change. refreshView also
     * hides it when key route pairs are already loaded.
     */
    private IApplicationServiceObserver keyRoutePairObserver = () -> {
        hideProgressBar();
        // Also refreshes the label, because a change in key route pairs can make both the pair
        // list and the market list non-empty for the first time.
        updateRoutesLabel();
    };


    public KeyRouteBottomPopup(Context context) {
        super(context);
    }

    public KeyRouteBottomPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyRouteBottomPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyRouteBottomPopup(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    protected void afterViews()
    {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(LinearLayoutManager.HORIZONTAL, routeDivider);
        routesRecyclerView.setHasFixedSize(true);
        routesRecyclerView.addItemDecoration(dividerItemDecoration);
        routesLayoutManager = new LinearLayoutManager(getContext());
        routesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        routesRecyclerView.setLayoutManager(routesLayoutManager);
        // Static registration that enables onRouteSelected; onDetachedFromWindow removes it again.
        RouteAdapter.addRouteSelectionObserver(this);
        routesRecyclerView.setAdapter(keyRouteAdapter);
        routesLabel.setText(R.string.label_marketRoutes);
        // Registered before refreshView, so pairs that finish loading after this call can still
        // hide the progress bar through the observer.
        keyRoutePairService.addObserver(keyRoutePairObserver);

        // Brings the progress bar, label and handle image in line with what the services hold
        // right now, without waiting for an observer call.
        refreshView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes both registrations made in afterViews; each add there needs this matching remove.
        RouteAdapter.removeRouteSelectionObserver(this);
        keyRoutePairService.removeObserver(keyRoutePairObserver);
    }

    /**
     * State 4 shows logo_up and 3 shows logo_down; other values leave the image as it is.
     * handleImage is null when the layout has no such id, hence the early return.
     */
    private void setHandleImage(int state) {
        if (handleImage == null) {
            return;
        }
        switch (state) {
            case 4:
                handleImage.setImageResource(R.drawable.logo_up);
                break;

            case 3:
                handleImage.setImageResource(R.drawable.logo_down);
                break;
        }
    }

    @Override
    protected void onContainerStateChanged(int container) {
        setHandleImage(container);
    }

    private void updateRoutesLabel() {
        // If either list is empty, the label keeps its previous text. getById can give null, which
        // the next check covers.
        if (!keyRoutePairService.getCurrent().isEmpty() && !marketService.getCurrent().isEmpty()) {
            Market currentMarket = marketService.getCurrent().getById(marketService.getCurrentMarketId());
            if (routesLabel != null && currentMarket != null) {
                routesLabel.setHtml(String.format(keyRoutesLabel, currentMarket.name));
            }
        }
    }

    @Override
    void showPopupStack(boolean show) {
        // Key route popup does not do a popup stack...
    }

    private void showProgressBar() {
        routesProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the surrounding views
        // keep their positions when loading ends.
        routesProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the progress bar while no key route pairs are loaded, and hides it otherwise.
     */
    public void refreshView(){
        if (keyRoutePairService.getCurrent().isEmpty()) {
            showProgressBar();
        } else {
            hideProgressBar();
        }
        updateRoutesLabel();
        // Sets the handle image from the present container state, which covers the first display
        // before any onContainerStateChanged call.
        setHandleImage(getContainerState());
    }

    /**
     * Click target for the handle image, wired in KeyRouteBottomPopup_.onViewChanged; each tap
     * toggles the container state.
     */
    protected void handleImage() {
        toggleContainerState();
    }

    void routesLabel() {
        SelectMarketActivity_
                .intent(getContext())
                .start();
    }

    void editRoutesButton() {
        EditKeyRoutesActivity_
                .intent(getContext())
                .start();
    }

    @Override
    public void onRouteSelected(Route route) {
        // Rebinds all items of keyRouteAdapter so the list reflects the newly selected route.
        keyRouteAdapter.notifyDataSetChanged();
    }
}
