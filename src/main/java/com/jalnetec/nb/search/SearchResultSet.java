package com.jalnetec.nb.search;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A search result set.
 */
public interface SearchResultSet {

	/**
	 * The attribute-key of photo URL. 
	 */
	public static final String KEY_PHOTO_URL = "photo-url";
	
	/**
	 * The attribute-key of description for the place. 
	 */
	public static final String KEY_DESCRIPTION = "description";
	
	/**
	 * The attribute-key of payment-method of this place.
	 */
	public static final String KEY_PAYMENT_METHOD = "payment-method";
	
	/**
	 * The attribute-key of atmosphere.
	 */
	public static final String KEY_ATMOSPHERE = "atmosphere";
	
	/**
	 * The attribute-key of features for a place.
	 */
	public static final String KEY_FEATURES = "features";
	
	/**
	 * The attribute-key of reservation type.
	 */
	
	public static final String KEY_RESERVATION = "reservation";
	
	/**
	 * Immutable text and score pair; both fields are final and set only by the constructor.
	 */
	public static class ScoredText{
		public final String text;
		public final float score;
		public ScoredText(String text , float score){
			this.text = text;
			this.score = score;
		}
	}
	/**
	 * Retrieve the attribute value with the key "attr-key".
	 * @param attrKey the attribute key.
	 * @return the attribute value.
	 */
	public String getAttribute(String attrKey);
	
	/**
	 * Raw collection types; this interface does not fix their element types.
	 */
	public ArrayList getItems();
	public int getItemCount();
	
	public int getReviewCount();
	public Vector getReviews();
	public String getID();
}
