package com.jallatro.trafficcarma.controller.place;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jallatro.trafficcarma.data.iface.place.IPlaceClickObserver;
import com.jallatro.trafficcarma.data.iface.place.IPlaceSelectionObserver;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.ui.DividerItemDecoration;
import com.jallatro.trafficcarma.util.collection.IdentityList;

/**
 * Pager adapter with two fixed pages, each a RecyclerView created in the constructor: a
 * three-column "my places" grid that can be reordered by dragging, and a vertical recent-places
 * list. onPostInject attaches decorations, adapters and layout managers once PlacesAdapter_ has
 * filled the protected fields. Selection, place-list and getter calls go to the page the bound
 * ViewPager is currently showing, and the getters return null when no ViewPager is bound. A flag
 * records whether a drag changed the order of my places, and it is reset whenever the selection is
 * cleared.
 */
public class PlacesAdapter extends PagerAdapter {

    // Page positions.
    private static final int MY_PLACES = 0;
    /**
     * These page positions also match the positions getCount allows, 0 and 1.
     */
    private static final int RECENT_PLACES = 1;

    /**
     * Drag is allowed in all four directions because the page is a grid; the swipe flags passed
     * below are 0.
     */
    private static final int myPlacesMoveDirections =
        ItemTouchHelper.DOWN | ItemTouchHelper.UP |
        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

    protected Context context;

    protected PlaceAdapter myPlacesAdapter;
    protected RecentPlaceAdapter recentPlacesAdapter;

    protected String myPlacesTitle;
    protected String recentPlacesTitle;
    protected int myPlacesDivider;
    protected Drawable recentPlacesDivider;

    private ViewPager viewPager;

    /**
     * Set after a successful drag in my places; only setSelection(null) clears it.
     */
    private boolean orderChanged;

    private ItemTouchHelper.SimpleCallback myPlacesTouchHelperCallback =
        new ItemTouchHelper.SimpleCallback(myPlacesMoveDirections, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // The adapter positions of the dragged and target holders are passed straight to
                // PlaceAdapter.onItemMove.
                boolean moved = myPlacesAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

                if (moved)
                    PlacesAdapter.this.orderChanged = true;

                return moved;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // NO-OP
            }
        };

    /**
     * Created once and reused, so instantiateItem and destroyItem add and remove the same view
     * instances.
     */
    private final RecyclerView myPlacesView;
    private final RecyclerView recentPlacesView;

    public PlacesAdapter(Context context) {
        myPlacesView = new RecyclerView(context);
        recentPlacesView = new RecyclerView(context);
    }

    /**
     * Requires context, both child adapters and both divider values to be assigned. The grid gets
     * dividers in both directions to separate rows and columns, while the list gets vertical ones
     * only.
     */
    protected void onPostInject() {
        this.myPlacesView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.HORIZONTAL, myPlacesDivider));
        this.myPlacesView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL, myPlacesDivider));
        this.myPlacesView.setAdapter(myPlacesAdapter);
        this.myPlacesView.setLayoutManager(new GridLayoutManager(this.context, 3, LinearLayoutManager.VERTICAL, false));

        // Attaches drag handling to the my-places grid only.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(myPlacesTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(myPlacesView);

        this.recentPlacesView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL, recentPlacesDivider));
        this.recentPlacesView.setAdapter(recentPlacesAdapter);
        this.recentPlacesView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));

        // Both pages start in selection mode, so a long press selects a tile.
        this.myPlacesAdapter.setSelectable(true);
        this.recentPlacesAdapter.setSelectable(true);
    }

    /**
     * Returns the page view itself as the page key, which matches the identity check in
     * isViewFromObject.
     */
    @Override public Object instantiateItem(ViewGroup container, int position) {
        switch(position) {
            case RECENT_PLACES:
                container.addView(this.recentPlacesView);
                return this.recentPlacesView;
            case MY_PLACES:
                container.addView(this.myPlacesView);
                return this.myPlacesView;
            default:
                return null;
        }
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        switch(position) {
            case RECENT_PLACES:
                container.removeView(this.recentPlacesView);
                break;
            case MY_PLACES:
                container.removeView(this.myPlacesView);
                break;
            default:
                break;
        }
    }

    /*
    Allows a two way binding between the ViewPager and the adapter.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        // Passing null unbinds the routing, so getSelection and getPlaces then return null.
        this.viewPager = viewPager;

        if (viewPager != null)
            viewPager.setAdapter(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case RECENT_PLACES:
                return recentPlacesTitle;
            case MY_PLACES:
                return myPlacesTitle;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    // The currently selected place.
    public Place getSelection() {
        if (this.viewPager != null) {
            switch (this.viewPager.getCurrentItem()) {
                case MY_PLACES:
                    return this.myPlacesAdapter.getSelection();
                case RECENT_PLACES:
                    return this.recentPlacesAdapter.getSelection();
            }
        }

        return null;
    }

    // Sets the selected place.
    public void setSelection(Place place) {
        if (this.viewPager != null) {
            switch (this.viewPager.getCurrentItem()) {
                case MY_PLACES:
                    if (this.myPlacesAdapter.getSelection() != place)
                        this.myPlacesAdapter.setSelection(place);
                    if (this.recentPlacesAdapter.getSelection() != null)
                        this.recentPlacesAdapter.setSelection(null);
                    break;
                case RECENT_PLACES:
                    if (this.myPlacesAdapter.getSelection() != null)
                        this.myPlacesAdapter.setSelection(null);
                    if (this.recentPlacesAdapter.getSelection() != place)
                        this.recentPlacesAdapter.setSelection(place);
            }
        }

        // Clearing the selection also resets the reorder flag, even when no ViewPager is bound.
        if (place == null)
            this.orderChanged = false;
    }

    public boolean orderChanged() {
        return this.orderChanged;
    }

    // The current list of places, either recent or my places.
    public IdentityList<Integer, Place> getPlaces() {
        if (this.viewPager != null) {
            switch (this.viewPager.getCurrentItem()) {
                case MY_PLACES:
                    return this.myPlacesAdapter.getPlaces();
                case RECENT_PLACES:
                    return this.recentPlacesAdapter.getPlaces();
            }
        }
        return null;
    }

    /**
     * Registered on both child adapters, so events from either page reach the observer.
     */
    public void addPlaceClickObserver(IPlaceClickObserver observer) {
        this.myPlacesAdapter.addPlaceClickObserver(observer);
        this.recentPlacesAdapter.addPlaceClickObserver(observer);
    }

    public void removePlaceClickObserver(IPlaceClickObserver observer) {
        this.myPlacesAdapter.removePlaceClickObserver(observer);
        this.recentPlacesAdapter.removePlaceClickObserver(observer);
    }

    public void addPlaceSelectionObserver(IPlaceSelectionObserver observer) {
        this.myPlacesAdapter.addPlaceSelectionObserver(observer);
        this.recentPlacesAdapter.addPlaceSelectionObserver(observer);
    }

    public void removePlaceSelectionObserver(IPlaceSelectionObserver observer) {
        this.myPlacesAdapter.removePlaceSelectionObserver(observer);
        this.recentPlacesAdapter.removePlaceSelectionObserver(observer);
    }
}
