/*
 * Screen listing the user's routes from RouteInformationViewModel in EditMyRoutesAdapter. The view
 * model is created in afterViews, and its current-routes LiveData is observed for this activity's
 * lifecycle. onResume asks it for the last requested routes, and each present result is cast to
 * Route and passed to the adapter. Edit and delete only show a toast.
 */
package com.jallatro.trafficcarma.controller.route;

import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jallatro.mapcommon.common.routes.MyRoute;
import com.jallatro.mapcommon.common.routes.Route;
import com.jallatro.trafficcarma.service.RouteInformationViewModel;
import com.jallatro.trafficcarma.service.RouteInformationViewModelFactory;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class EditMyRoutesActivity
	extends EditRoutesActivity
{
	protected EditMyRoutesAdapter      editMyRoutesAdapter;

	protected String routesTo;
	private RouteInformationViewModel myComtechRoutesModelView;
	/**
	 * An empty Optional leaves the adapter's current list unchanged.
	 */
	private Observer<Optional<List<MyRoute>>> myRouteObserver = new Observer<Optional<List<MyRoute>>>() {
		@Override
		public void onChanged(Optional<List<MyRoute>> myRoutes) {
			myRoutes.ifPresent(
				routes -> refreshData(routes.stream().map(route -> (Route)route).collect(Collectors.toList()))
			);
		}
	};

	@Override
	protected void afterInject() {
		super.afterInject();
		editMyRoutesAdapter.addItemSelectListener(this);

	}

	@Override
	protected void afterViews() {
		super.afterViews();
		// The factory receives the application and this class's simple name.
		myComtechRoutesModelView =  ViewModelProviders.of(this,
					new RouteInformationViewModelFactory(getApplication(),getClass().getSimpleName()))
					.get(RouteInformationViewModel.class);
		// Observing with this activity as owner stops delivery once it is destroyed.
		myComtechRoutesModelView.getCurrentRoutes().observe(this,myRouteObserver);
		recycler.setAdapter(editMyRoutesAdapter);
		recycler.setLayoutManager(linearLayoutManager);
		recycler.addItemDecoration(verticalDivider);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This relies on afterViews having already created the view model. Results arrive through
		// myRouteObserver rather than a return value.
		myComtechRoutesModelView.getLastRequestedRoutes();
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		super.onPrepareActionMode(actionMode, menu);
		// Item 1 is always shown and item 2 always hidden, whatever is selected.
		menu.getItem(1).setVisible(true);
		menu.getItem(2).setVisible(false);
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		editMyRoutesAdapter.clearSelection();
		super.onDestroyActionMode(mode);
	}

	@Override
	protected void editSelectedItem() {
		// The action mode is closed before the message is shown.
		stopSupportActionMode();
		// for now disable comtech routes editing
		Toast.makeText(this, "Edit Routes not supported yet for Comtech", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void deleteSelectedItem() {
		// Unlike editSelectedItem, this leaves the action mode open.
		Toast.makeText(this, "Delete routes not supported yet for Comtech", Toast.LENGTH_LONG).show();
	}

	private void refreshData(List<Route> routes) {
		editMyRoutesAdapter.setRoutes(routes);
	}
}
