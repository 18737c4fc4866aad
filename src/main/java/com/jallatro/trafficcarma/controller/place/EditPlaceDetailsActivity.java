/*
 * Screen for adding a new place, editing a stored one, or, when saveOption is set, confirming a
 * place and handing it back to the caller so it can be travelled to. A null place means add mode;
 * otherwise the screen edits that place, and the location can't be changed. Extras arrive first,
 * then onPostViews sets up the widgets and waits for the map before placing it. Picks from the
 * LocationSelector come back through onLocationChanged, which redraws the single pin. Save builds
 * a fresh Place and creates or updates it through PlaceService, while go() returns the place with
 * RESULT_OK.
 */
package com.jallatro.trafficcarma.controller.place;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.jallatro.comtechmap.ComtechMapWrapper;
import com.jallatro.comtechmap.adapters.ComtechExtensionsKt;
import com.jallatro.comtechmap.drawmap.PinsKt;
import com.jallatro.trafficcarma.R;
import com.jallatro.trafficcarma.controller.ApplicationActivity;
import com.jallatro.trafficcarma.controller.ApplicationMapComtechFragment;
import com.jallatro.trafficcarma.controller.dialog.ConfirmationDialogFragment;
import com.jallatro.trafficcarma.controller.dialog.ConfirmationDialogFragment_;
import com.jallatro.trafficcarma.controller.picker.IconPickerActivity_;
import com.jallatro.trafficcarma.data.iface.ILocationChangedObserver;
import com.jallatro.trafficcarma.data.place.Place;
import com.jallatro.trafficcarma.data.place.google.Address;
import com.jallatro.trafficcarma.service.IconService;
import com.jallatro.trafficcarma.service.LocationService;
import com.jallatro.trafficcarma.service.PlaceService;
import com.jallatro.trafficcarma.ui.ActivitySpinner;
import com.jallatro.trafficcarma.ui.ApplicationToast;
import com.jallatro.trafficcarma.ui.FormValidator;
import com.jallatro.trafficcarma.ui.LocationSelector;
import com.jallatro.trafficcarma.ui.map.MapDisplayUtilsKt;
import com.jallatro.trafficcarma.util.ApplicationProperties;
import com.jallatro.trafficcarma.util.collection.IdentityList;
import com.jallatro.trafficcarma.util.monitoring.AnalyticsWrapper;

public class EditPlaceDetailsActivity extends ApplicationActivity implements ILocationChangedObserver {

	/**
	 * Request code for the icon picker; onActivityResult in the subclass matches the literal 1, so
	 * both must stay equal.
	 */
	private static final int REQUEST_SELECT_ICON = 1;

	/**
	 * @extra
	 */
	protected Boolean saveOption = false;

	/**
	 * @extra
	 */
	protected Place place;

	protected void onPostExtras() {
		// Runs once extras are injected, so the title reflects whether a place was passed in.
		setTitle(place != null ? R.string.edit_place_details_title_edit : R.string.edit_place_details_title_add);
	}

	/**
	 * Message shown in the delete confirmation dialog.
	 */
	protected String confirmPlaceDelete;

	protected IconService iconService;

	protected LocationService locationService;

	protected PlaceService placeService;

	protected ApplicationProperties properties;

	protected int mapPaddingTop;

	/**
	 * @view
	 */
	protected Toolbar toolbar;

	protected AnalyticsWrapper analytics;

	protected ApplicationToast toast;

	protected FormValidator validator;

	/**
	 * @view
	 */
	protected LocationSelector locationSelector;

	/**
	 * @view
	 */
	protected ImageButton iconButton;

	/**
	 * @view
	 */
	protected EditText nameView;

	/**
	 * @view
	 */
	protected Button saveButton;

	/**
	 * @view
	 */
	protected Button saveAndGoButton;

	/**
	 * @view
	 */
	protected Button goNowButton;

	/**
	 * @view
	 */
	protected Button cancelButton;

	/**
	 * @view
	 */
	protected RelativeLayout details;

	protected ApplicationMapComtechFragment mapFragment;

	protected ActivitySpinner activitySpinner;

	/**
	 * Relies on place and saveOption already being set, because it chooses between add and edit
	 * behaviour. The map is positioned last, once it reports ready.
	 */
	protected void onPostViews() {
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		// Registers this activity so every location the selector resolves moves the map pin.
		locationSelector.addLocationChangedObserver(this);
		if (place != null) {
			locationSelector.setEnabled(false);
			locationSelector.setShowCurrentLocation(false);
		} else {
			// Only in add mode does the location button fly the map to the device's current
			// position.
			locationSelector.setLocationButtonOnClickListener(v -> locationService.getCurrentLocation().subscribe(l ->
					ComtechMapWrapper.INSTANCE.animateTo(l, 1000, 1f, null, null, false, null)));
		}
		onInitializeIcon();
		onInitializeName();
		if (saveOption) {
			details.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			saveAndGoButton.setVisibility(View.VISIBLE);
			goNowButton.setVisibility(View.VISIBLE);
		}
		onInitializeLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Add mode focuses the location field first. Edit mode focuses the name, except in the
		// save-and-go flow, where focus goes to the toolbar so no field is active.
		if (place == null) {
			locationSelector.requestFocus();
		} else {
			if (saveOption) {
				toolbar.requestFocus();
			} else {
				nameView.requestFocus();
			}
		}
	}

	/**
	 * The button's tag carries the chosen icon id, which saveButton and saveAndGoButton read back
	 * as an Integer. It is 0 when adding. If the bitmap can't be loaded, the default place icon is
	 * shown instead.
	 */
	private void onInitializeIcon() {
		int iconId = place != null ? place.iconId : 0;
		iconService.getBitmapById(iconId).subscribe(b -> iconButton.setImageBitmap(b),
				e -> iconButton.setImageResource(R.drawable.icon_place));
		iconButton.setTag(iconId);
	}

	private void onInitializeName() {
		if (place != null) {
			// The hint is only set from a non-empty name.
			if (!TextUtils.isEmpty(place.name)) {
				nameView.setHint(place.name);
			}
			nameView.setText(place.name);
		}
	}

	private void onInitializeLocation() {
		mapFragment.waitForMapReady().subscribe(this::initMap);
	}

	/**
	 * In edit mode the stored address text is shown at once, then replaced by a reverse lookup of
	 * the stored coordinates. The first result is used; if the list is empty, null or the lookup
	 * fails, an Address holding just the stored latitude and longitude is used instead. In add
	 * mode the map simply moves to the current location at the configured default zoom.
	 */
	private void initMap() {
		if (place != null) {
			final Address placeAddress = new Address();
			placeAddress.latitude = place.latitude;
			placeAddress.longitude = place.longitude;
			locationSelector.setText(place.address);
			locationService.getAddressListFromLocation(place.latitude, place.longitude).subscribe(l -> {
				if (l != null && !l.isEmpty()) {
					locationSelector.setAddress(l.get(0));
				} else {
					locationSelector.setAddress(placeAddress);
				}
			}, e -> locationSelector.setAddress(placeAddress));
		} else {
			locationService.getCurrentLocation().subscribe(l -> ComtechMapWrapper.INSTANCE.moveTo(l,
					properties.getFloatProperty("defaultMapZoom"),
					null,
					null,
					null));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delete only makes sense for an existing place outside the save-and-go flow.
		if (place == null || saveOption) {
			menu.removeItem(R.id.deleteButton);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	protected void backButton() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * A dismissal marked as cancelled does nothing. doFinally hides the spinner on both success
	 * and failure, and the screen closes only after a successful delete.
	 */
	protected void deleteButton() {
		final ConfirmationDialogFragment f = new ConfirmationDialogFragment_();
		f.setMessage(confirmPlaceDelete);
		f.setOnDismissListener(di -> {
			if (f.isCanceled()) {
				return;
			}
			activitySpinner.show();
			placeService.delete(place).doFinally(() ->
					activitySpinner.hide()).subscribe(() -> {
				toast.info(R.string.toast_place_deleted);
				analytics.recordEvent(R.string.delete_place);
				finish();
			}, e -> toast.error(R.string.toast_place_deletion_failed));
		});
		f.show(getSupportFragmentManager(), "ConfirmDeleteDialog");
	}

	/**
	 * The address is checked before the name, and the first failure returns, so only one
	 * validation error is raised per press. Coordinates come from the selector's resolved address
	 * rather than its text.
	 */
	protected void saveButton() {
		if (!validator.validateAddress(locationSelector)) {
			return;
		}
		if (!validator.validateName(nameView)) {
			return;
		}
		Place p = new Place();
		p.address = locationSelector.getText();
		p.latitude = locationSelector.getAddress().getLatitude();
		p.longitude = locationSelector.getAddress().getLongitude();
		p.name = nameView.getText().toString();
		p.iconId = (Integer) iconButton.getTag();
		activitySpinner.show();
		// A new Place is built instead of changing the passed one. On update, id and poiId are
		// copied across so the existing record is the one replaced. On failure the screen stays
		// open and the input is kept.
		if (place == null) {
			placeService.create(p).doFinally(() -> activitySpinner.hide()).subscribe(id -> {
				toast.info(R.string.toast_place_created);
				analytics.recordEvent(R.string.add_place);
				finish();
			}, e -> toast.error(R.string.toast_place_creation_failed));
		} else {
			p.id = place.id;
			p.poiId = place.poiId;
			placeService.update(p).doFinally(() -> activitySpinner.hide()).subscribe(() -> {
				toast.info(R.string.toast_place_updated);
				finish();
			}, e -> toast.error(R.string.toast_place_update_failed));
		}
	}

	protected void iconButton() {
		startActivityForResult(IconPickerActivity_.intent(this).get(), REQUEST_SELECT_ICON);
	}

	/**
	 * Works in two steps. The first press reveals the name and icon details and swaps go-now for
	 * cancel. The second press validates the name, writes name and icon into the passed place,
	 * starts the update, and calls go() without waiting for it to complete; an update error only
	 * shows a toast.
	 */
	protected void saveAndGoButton() {
		if (details.getVisibility() == View.GONE) {
			details.setVisibility(View.VISIBLE);
			goNowButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			if (!validator.validateName(nameView)) {
				return;
			}
			place.name = nameView.getText().toString();
			place.iconId = (Integer) iconButton.getTag();
			placeService.update(place).subscribe(() -> {
			}, e -> toast.error(R.string.toast_place_update_failed));
			go();
		}
	}

	protected void goNowButton() {
		go();
	}

	/**
	 * Undoes the first step of saveAndGoButton and brings back the reduced form.
	 */
	protected void cancelButton() {
		details.setVisibility(View.GONE);
		goNowButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * The picker's result code encodes the choice: 0 leaves the icon as it is, and any other value
	 * minus one is the icon id, so result 5 selects icon 4. The tag is updated even when the id
	 * isn't in the current icon list; in that case the displayed image stays unchanged.
	 */
	protected void onIconSelected(int iconId) {
		if (iconId != 0) {
			iconId--;
			if (((IdentityList) iconService.getCurrent()).getById(iconId) != null) {
				iconButton.setImageDrawable(null);
				iconService.getBitmapById(iconId).subscribe(b -> iconButton.setImageBitmap(b),
						e -> iconButton.setImageResource(R.drawable.icon_place));
			}
			iconButton.setTag(iconId);
		}
	}

	@Override
	public void onLocationChanged() {
		// A selector without a resolved address leaves the map untouched.
		Address address = locationSelector.getAddress();
		if (address != null) {
			double mapLatitude = address.getLatitude();
			double mapLongitude = address.getLongitude();
			MapDisplayUtilsKt.setContext(this);

			// The "default" pins are cleared before the new one is cached, so only the latest
			// location is marked. The map then recentres on it at the default zoom.
			ComtechMapWrapper.INSTANCE.ClearPins("default", true);
			ComtechMapWrapper.INSTANCE.CachePin("default", () ->
					PinsKt.addPin(0, mapLatitude, mapLongitude, MapDisplayUtilsKt.getRoute_start()));

			Location location = ComtechExtensionsKt.init(new Location(""), mapLatitude, mapLongitude);
			ComtechMapWrapper.INSTANCE.moveTo(location, properties.getFloatProperty("defaultMapZoom"), null, null, null);
		}
	}

	/**
	 * Returns the place under the "place" key. Coming from saveAndGoButton, it carries the edited
	 * name and icon.
	 */
	private void go() {
		Intent intent = new Intent();
		intent.putExtra("place", place);
		setResult(RESULT_OK, intent);
		finish();
	}
}
