/*
 * Mutable search result that is filled through setters and read through the PoiData interface.
 * Data pairs are kept in one Vector in insertion order, and duplicates are kept. getDataValue
 * returns the value of the first pair whose key matches case-insensitively. getDataValues collects
 * every pair whose key matches exactly. The boxed rating and distance fields stay null until their
 * setters run.
 */
package evridor.sdk;

import com.jalnetec.nb.data.EventLocation;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.nb.search.SearchExtras;

import java.util.Vector;

@SuppressWarnings("unchecked") 
public class PoiResult implements PoiData {
	private SearchExtras addressInfo;
	
	private EventLocation chain;
	
	private String poiId;
	
	private Float rating;
	
	private byte[] premiumIcon;
	
	/**
	 * A raw Vector, which is why the unchecked warnings are suppressed. Only addDataPair adds to
	 * it, and that method accepts a Pair, so the Pair casts in the getters hold.
	 */
	private Vector dataPairs = new Vector(1);
	
	private Integer distance;
	
	private String tagline;
	
	private boolean rated;
	
	private boolean sponsored;
	
	private boolean enhanced;
	
	private boolean premium;
	
	private SearchExtras categoryInfo;

	public void setPremiumIcon(byte[] premiumIcon) {
		this.premiumIcon = premiumIcon;
	}

	@Override
	public EventLocation getPoiDetails() {
		return this.chain;
	}

	@Override
	public Float getRating() {
		return this.rating;
	}

	@Override
	public Integer getReviewCount() {
		return this.distance;
	}

	@Override
	public SearchExtras getExtrasPayload() {
		return this.categoryInfo;
	} 

	@Override
	public boolean isEnhanced() {
		return this.sponsored;
	}
	
	public void setAddressInfo(SearchExtras addressInfo) {
		this.addressInfo = addressInfo;
	}

	public void setRated(boolean isRated) {
		this.rated = isRated;
	}

	public void setEnhanced(boolean isEnhancedPOI) {
		this.enhanced = isEnhancedPOI;
	}

	public void setPremium(boolean isPremiumPOI) {
		this.premium = isPremiumPOI;
	}

	public void setSponsored(boolean isSponsored) {
		this.sponsored = isSponsored;
	}
      
	/**
	 * The int is autoboxed into the Integer field, which is null until this runs.
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setCategoryInfo(SearchExtras categoryInfo) {
     	this.categoryInfo = categoryInfo;
	}
      
	public void setChain(EventLocation chain) {
		this.chain = chain;
	} 

	@Override
	public Vector getDataValues(String name) {
		// A null name returns an empty vector instead of throwing. The result holds the Pair
		// objects themselves, not their values. Matching here is case-sensitive, unlike
		// getDataValue.
		final Vector v = new Vector(1);
		
		if (name == null)
			return v;
		
		for (int i = 0; i < this.dataPairs.size(); i++) {
			if (name.equals(((Pair)this.dataPairs.elementAt(i)).getKey()))
				v.addElement(this.dataPairs.elementAt(i));
		}
		
		return v;
	}
	
	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	@Override
	public int getDataPairCount() {
		return this.dataPairs.size();
	}

	@Override
	public String getDataValue(String name) {
		int len = this.dataPairs.size();

		for (int i = 0; i < len; i++) {
			final Pair p = (Pair)this.dataPairs.elementAt(i);

			// name may be null: equalsIgnoreCase(null) is false, so the loop finishes and null is
			// returned. Example: with pairs (Phone,1) then (phone,2), getDataValue("PHONE")
			// returns 1.
			if (p.getKey().equalsIgnoreCase(name)) {
				return p.getValue();
			}
		}

		return null;
	}

	@Override
	public String getID() {
		return this.poiId;
	}

	@Override
	public byte[] getPremiumIcon() {
		return this.premiumIcon;
	}

	@Override
	public String getTagline() {
		return this.tagline;
	}
	
	@Override
	public Pair getDataPair(int idx) throws IndexOutOfBoundsException {
		// Vector.elementAt throws ArrayIndexOutOfBoundsException, a subclass of the declared
		// exception, when idx < 0 or idx >= getDataPairCount().
		return (Pair)this.dataPairs.elementAt(idx);
	}

	@Override
	public boolean hasRating() {
		return this.rated;
	}

	@Override
	public boolean isEnhancedPOI() {
		return this.enhanced;
	}

	@Override
	public boolean isPremiumPOI() {
		return this.premium;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
	
     public void addDataPair(Pair newPair) {
     	this.dataPairs.addElement(newPair);
	}

	@Override
	public SearchExtras getExtras() {
		return this.addressInfo;
	}

	public void setID(String poiId) {
		this.poiId = poiId;
	}
}
