/*
 * Screen that lists key route pairs the user has selected or created, lets them be reordered by
 * long-press drag, and offers edit, delete and add actions. The list is reloaded from
 * KeyRoutePairService on every resume, filtered into a fresh IdentityList and handed to
 * EditKeyRoutesAdapter. A drag sets the moved flag, and when the selection is later cleared,
 * onItemSelect writes the adapter's order back to the service and persists it. Edit and add open
 * other screens, while delete calls the service asynchronously and reloads on success.
 */
package com.jallatro.trafficcarma.controller.route;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.data.route.KeyRoutePair;
import com.jallatro.trafficcarma.service.KeyRoutePairService;
import com.jallatro.trafficcarma.util.collection.IdentityList;

import junit.framework.Assert;

public class EditKeyRoutesActivity
	extends EditRoutesActivity
{
	/**
	 * Toast text shown when a deletion fails; it is assigned by the subclass's init before
	 * afterInject runs.
	 */
	protected String deleteRouteError;

	protected KeyRoutePairService      keyRoutePairService;
	protected EditKeyRoutesAdapter     editKeyRoutesAdapter;
	          private ItemTouchHelper        itemTouchHelper;
	          /**
	           * Set by any drag and cleared once the new order has been persisted.
	           */
	          private boolean                moved;
	          /**
	           * The constructor's drag and swipe flags are both 0, but getDragDirs overrides the
	           * drag flags to up and down. Swiping is disabled, so onSwiped does nothing.
	           */
	          protected ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, 0) {
		          @Override
		          public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
			          moved = true;
			          // Returning the adapter's result (always true) lets ItemTouchHelper animate
			          // the row into its new slot.
			          return editKeyRoutesAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		          }

		          @Override
		          public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			          return ItemTouchHelper.DOWN | ItemTouchHelper.UP;
		          }

		          @Override
		          public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		          }

		          @Override
		          public boolean isLongPressDragEnabled() {
			          return true;
		          }

		          @Override
		          public boolean isItemViewSwipeEnabled() {
			          return false;
		          }
	          };

	@Override
	protected void afterInject() {
		super.afterInject();
		// The helper is only created here and is attached in afterViews, once the recycler exists.
		itemTouchHelper = new ItemTouchHelper(simpleCallback);
		// Registers this activity for the adapter's selection changes, which route to onItemSelect
		// below.
		editKeyRoutesAdapter.addItemSelectListener(this);
	}

	@Override
	protected void afterViews() {
		super.afterViews();
		title.setText(R.string.label_marketRoutes);
		addRouteButton.setVisibility(View.VISIBLE);
		addRouteButton.setOnClickListener(view -> addKeyRoutes());
		recycler.setAdapter(editKeyRoutesAdapter);
		recycler.setLayoutManager(linearLayoutManager);
		recycler.addItemDecoration(verticalDivider);
		itemTouchHelper.attachToRecyclerView(recycler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up pairs added or edited in the screens launched from
		// here.
		refreshData();
	}

	@Override
	public void onItemSelect(final RecyclerView.ViewHolder selectedItem) {
		super.onItemSelect(selectedItem);
		// Only a cleared selection matters here; a new selection returns early.
		if (selectedItem != null)
			return;

		// The order is saved once per drag cycle, when the selection is cleared with moved set,
		// rather than on every swap.
		if (moved) {
			Assert.assertNull(selectedItem);
			final IdentityList<String, KeyRoutePair> updatedOrder = editKeyRoutesAdapter.getRoutes();
			((IdentityList) keyRoutePairService.getCurrent()).setOrder(updatedOrder);
			keyRoutePairService.persist();
			moved = false;
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		super.onPrepareActionMode(mode, menu);
		// Custom pairs show menu item 1 and hide item 2; other pairs get the reverse.
		if (editKeyRoutesAdapter.getSelectedItem().isCustom) {
			menu.getItem(1).setVisible(true);
			menu.getItem(2).setVisible(false);
		} else {
			menu.getItem(1).setVisible(false);
			menu.getItem(2).setVisible(true);
		}

		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		editKeyRoutesAdapter.clearSelection();
		super.onDestroyActionMode(mode);
	}

	@Override
	protected void editSelectedItem() {
		// The details screen receives route1's name and id from the selected pair.
		KeyRouteDetailsActivity_
			.intent(this)
			.keyRouteName(editKeyRoutesAdapter.getSelectedItem().route1.name)
			.keyRouteId(editKeyRoutesAdapter.getSelectedItem().route1.id)
			.start();
		overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
		stopSupportActionMode();
	}

	@Override
	protected void deleteSelectedItem() {
		activitySpinner.show();
		// Removes the pair by its name. doFinally hides the spinner on both success and failure,
		// and success also closes the action mode and reloads.
		keyRoutePairService.remove(editKeyRoutesAdapter.getSelectedItem().name)
			.doFinally(() -> activitySpinner.hide())
			.subscribe(() -> {
				stopSupportActionMode();
				refreshData();
			}, error -> {
				toast.error(deleteRouteError);
			});
	}

	@Override
	protected void hideSelectedItem() {
		// Hiding a pair is handled as deleting it.
		deleteSelectedItem();
	}

	private void addKeyRoutes() {
		SelectKeyRoutesActivity_.intent(this).start();
		overridePendingTransition(R.anim.slide_up_dialog, R.anim.hold);
		stopSupportActionMode();
	}

	private void refreshData() {
		final IdentityList<String, KeyRoutePair> selectedRoutesList = new IdentityList<>();
		// Keeps only pairs that are selected or custom, in the service's order. For example, from
		// A (selected), B (neither) and C (custom), the adapter gets A, C.
		for (KeyRoutePair routes : (Iterable<KeyRoutePair>) (IdentityList) keyRoutePairService.getCurrent())
			if (routes.selected || routes.isCustom)
				selectedRoutesList.add(routes);
		editKeyRoutesAdapter.setRoutes(selectedRoutesList);
	}
}
