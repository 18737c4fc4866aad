/*
 * An address entry made of an autocomplete text field and a current-location button. Typing clears
 * the chosen address and, once the text is long enough, asks LocationService for geocoded matches
 * to show in the dropdown. Picking a match or using the button sets the address and notifies
 * observers. setText raises settingText so text set by code does not clear the address.
 * onPostViews must run after the views are bound and before the user types.
 */
package com.jallatro.trafficcarma.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jallatro.trafficcarma.data.iface.ILocationChangedObserver;
import com.jallatro.trafficcarma.data.place.google.Address;
import com.jallatro.trafficcarma.service.LocationService;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Address field with geocoded suggestions and a button that fills in the current location's
 * address. Observers hear of every change of the chosen address.
 */
public class LocationSelector extends LinearLayout implements TextWatcher {
    protected ApplicationAutoCompleteTextView addressTextField;
    protected ImageButton locationButton;
    protected LocationService locationService;
    protected ApplicationToast toast;
    /**
     * Shown as an error toast when a location lookup fails or finds nothing.
     */
    protected String noAddressFoundString;

    private Address address;
    /**
     * Runs parallel to the adapter's entries: a dropdown position indexes this list.
     */
    private List<Address> suggestions = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OnClickListener locationButtonOnClickListener;
    /**
     * True only while setText runs, so that afterTextChanged ignores the change.
     */
    private boolean settingText;
    private final List<ILocationChangedObserver> observers = new ArrayList<>();

    public LocationSelector(Context context) {
        super(context);
    }

    public LocationSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LocationSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void onPostViews() {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        addressTextField.setAdapter(adapter);
        addressTextField.addTextChangedListener(this);
        addressTextField.setOnItemClickListener((parent, view, position, id) -> {
            // The position is only used if the current suggestions list has an entry for it.
            if (position < suggestions.size()) setAddress(suggestions.get(position));
        });
    }

    /**
     * A listener set through setLocationButtonOnClickListener replaces the default lookup. The
     * default takes the first address found for the current location. The text is set before the
     * address, so the watcher does not clear it again.
     */
    protected void locationButton() {
        if (locationButtonOnClickListener != null) {
            locationButtonOnClickListener.onClick(locationButton);
            return;
        }
        // Results are observed on the main thread because they touch views. An empty list and an
        // error both show the same toast.
        locationService.getAddressListForCurrentLocation().observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            if (list.isEmpty()) {
                toast.errorOnFail(noAddressFoundString);
            } else {
                setText(list.get(0).formattedAddress);
                setAddress(list.get(0));
            }
        }, e -> toast.errorOnFail(noAddressFoundString));
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (settingText) return;
        // Typing drops the chosen address until a suggestion is picked.
        if (address != null) setAddress(null);
        String name = s.toString().trim();
        // The minimum length is at least 1 even if the field's threshold is 0 or less. For
        // example, with a threshold of 2, typing "A" starts no lookup, while "Ab" does.
        if (name.length() < Math.max(1, addressTextField.getThreshold())) return;
        // Each qualifying change starts its own lookup, and earlier lookups keep running.
        locationService.getAddressListFromLocationName(name).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            // An answer is dropped if the text has changed since its lookup started, so a slow
            // reply for older text cannot replace newer suggestions.
            if (!name.equals(getText().trim())) return;
            suggestions = list;
            adapter.clear();
            for (Address a : list) adapter.add(a.formattedAddress);
            // filter(null) refreshes the dropdown.
            adapter.getFilter().filter(null); // the field filtered the list while it was empty: show the new suggestions
        }, e -> {
            // A failed lookup clears the suggestions only if it is still for the current text.
            if (!name.equals(getText().trim())) return;
            suggestions = new ArrayList<>();
            adapter.clear();
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public String getText() {
        return addressTextField.getText().toString();
    }

    /**
     * Passing false to setText stops the field from filtering and opening the dropdown.
     * settingText also keeps the chosen address from being cleared.
     */
    public void setText(String text) {
        settingText = true;
        addressTextField.setText(text, false);
        settingText = false;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Observers are notified on every call, even for the same address or null. The loop runs over
     * a copy, so an observer may register others while it runs.
     */
    public void setAddress(Address address) {
        this.address = address;
        for (ILocationChangedObserver observer : new ArrayList<>(observers)) observer.onLocationChanged();
    }

    public void setError(String error) {
        addressTextField.setError(error);
    }

    public void setHint(String hint) {
        addressTextField.setHint(hint);
    }

    /**
     * The text is cleared without triggering the watcher, so only setAddress notifies observers,
     * once.
     */
    public void clear() {
        setText("");
        setAddress(null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child views are enabled or disabled with the layout itself, since disabling the
        // layout alone does not stop them from taking input.
        addressTextField.setEnabled(enabled);
        locationButton.setEnabled(enabled);
    }

    public void addLocationChangedObserver(ILocationChangedObserver observer) {
        observers.add(observer);
    }

    public void setLocationButtonOnClickListener(OnClickListener listener) {
        locationButtonOnClickListener = listener;
    }

    public void setShowCurrentLocation(boolean show) {
        locationButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
