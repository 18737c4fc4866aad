/*
 * Holds a place reference in one of two forms, a Place2 or a primary/secondary text pair; the
 * constructor used picks the form and leaves the other form's fields null.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Place2;

/**
 * {@link PlaceReference} represents a place reference.
 * It can be either converted from a {@link com.jalnetec.nb.data.Place2} or a text string.
 *
 */
public class PlaceReference {
	private Place2 place;
	private String primaryText;
	private String secondaryText;

	public PlaceReference(Place2 place) {
		this.place = place;
	}

	public PlaceReference(String primaryText, String secondaryText) {
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
	}

	public String getSecondaryText() {
		return secondaryText;
	}

	public String getPrimaryText() {
		return primaryText;
	}

	public Place2 getPlace() {
		return place;
	}

	public void setPlace(Place2 place) {
		this.place = place;
		this.primaryText = null;
		this.secondaryText = null;
	}

	/**
	 * Clears the place but keeps any primary text, so the two text setters can be called in either
	 * order.
	 */
	public void setSecondaryText(String secondaryText) {
		this.secondaryText = secondaryText;
		this.place = null;
	}

	public void setPrimaryText(String primaryText) {
		this.primaryText = primaryText;
		this.place = null;
	}
}
