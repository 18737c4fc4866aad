/*
 * Holds one search hit, with descriptive strings, a rating, a location, reviews, an image, a
 * SearchFilter of key/value Pairs, extra Pairs and RequestInfo categories. equals compares these
 * field by field, checking filters, pairs and categories position by position. hashCode uses only
 * url, name and type, which equals also checks. copy builds a deep copy by calling copy on each
 * nested object and rebuilding the filter as a SimpleSearchFilter. searchInfo and image are left
 * out of equals, hashCode and copy.
 */
package com.jalnetec.nb.data;

import com.evridor.common.data.Rating;

import com.jalnetec.nb.internal.data.SimpleSearchFilter;
import com.jalnetec.nb.search.SearchFilter;

import java.util.Vector;

import evridor.sdk.PlaceEventCookie;

public class SearchResult2 {
    private String url;
    private String name;
    private String type;
    private SearchFilter searchFilter;
    /**
     * Both vectors start empty, but setCategories can replace categories with any Vector,
     * including null, which getCategoryCount treats as 0.
     */
    private Vector pairs = new Vector();
    private Vector categories = new Vector();
    private EventLocation location;
    /**
     * Opaque caller data that is neither compared nor copied.
     */
    private Object searchInfo = null;
    private Rating rating;
    private DateRecord reviews;
    private PlaceEventCookie image;

    public void setCategories(Vector categories) {
        this.categories = categories;
    }

     public void setLocation(EventLocation location) {
         this.location = location;
     }

      public void setReviews(DateRecord reviews) {
         this.reviews = reviews;
     }

    public void setRating(Rating rating) {
        this.rating = rating;
    }


    public void setSearchFilter(SearchFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    public void setImage(PlaceEventCookie image) {
    	this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * With no filter yet, the given object itself is stored, so later changes to it show here.
     * Otherwise, its entries are added to the existing filter through addFilters.
     */
    public void mergeSearchFilter(SearchFilter filter) {
    	if(searchFilter==null) {
    		searchFilter = filter;
    	} else {
    		searchFilter.addFilters(filter);
    	}
    }

    public void addPair(Pair pair) {
    	pairs.addElement(pair);
    }

    public void addCategory(RequestInfo cat) {
    	categories.addElement(cat);
    }

    /**
     * Delegates to the search filter, so a filter must have been set or merged first.
     */
    public Pair getFilterAt(int index) throws IndexOutOfBoundsException {
    	return searchFilter.getFilter(index);
    }

    public Pair getPairAt(int index) throws IndexOutOfBoundsException {
		return (Pair)pairs.elementAt(index);
    }

    public RequestInfo getCategoryAt(int index) throws IndexOutOfBoundsException {
		return (RequestInfo)categories.elementAt(index);
    }

    /**
     * Filters and pairs are compared by key and value at each index, so the same entries in a
     * different order make two results unequal. Categories are compared with RequestInfo.equals,
     * also by position.
     */
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }

        SearchResult2 searchResult = (SearchResult2) obj;

        if (url == null && searchResult.url != null) {
            return false;
        }

        if (url != null && !url.equals(searchResult.url)) {
            return false;
        }

        if (name == null && searchResult.name != null) {
            return false;
        }

        if (name != null && !name.equals(searchResult.name)) {
            return false;
        }

        if (type == null && searchResult.type != null) {
            return false;
        }

        if (type != null && !type.equals(searchResult.type)) {
            return false;
        }

        if (rating == null && searchResult.rating != null) {
        	return false;
        }

        if (rating != null && !rating.equals(searchResult.rating)) {
        	return false;
        }

        if (location == null && searchResult.location != null) {
        	return false;
        }

        if (location != null && !location.equals(searchResult.location)) {
        	return false;
        }

        if (searchFilter == null && searchResult.searchFilter != null) {
        	return false;
        }

        // getFilterCount counts a missing filter as 0 entries.
        if (getFilterCount() != searchResult.getFilterCount()) {
        	return false;
        }

        if (getPairCount() != searchResult.getPairCount()) {
        	return false;
        }

        if (reviews == null && searchResult.reviews != null) {
        	return false;
        }

        if (reviews != null && !reviews.equals(searchResult.reviews)) {
        	return false;
        }

        if (categories == null && searchResult.categories != null) {
        	return false;
        }

        if (categories.size() != searchResult.categories.size()) {
        	return false;
        }

        for (int index = 0; index < getFilterCount(); index++) {
        	if (!searchResult.searchFilter.getFilter(index).getKey().equals(searchFilter.getFilter(index).getKey())
        			|| !searchResult.searchFilter.getFilter(index).getValue().equals(searchFilter.getFilter(index).getValue())) {
        		return false;
        	}
        }

        for (int index = 0; index < getPairCount(); index++) {
        	if (!searchResult.getPairAt(index).getKey().equals(getPairAt(index).getKey())
        			|| !searchResult.getPairAt(index).getValue().equals(getPairAt(index).getValue())) {
        		return false;
        	}
        }

        for (int index = 0; index < getCategoryCount(); index++) {
        	if (!searchResult.getCategoryAt(index).equals(getCategoryAt(index))) {
        		return false;
        	}
        }

        return true;
    }


    /**
     * Uses only url, name and type. equals checks all three, so equal results get equal hashes.
     */
    public int hashCode() {
        int h = url != null ? url.hashCode() : 0;
        h = 31 * h + (name != null ? name.hashCode() : 0);
        return 31 * h + (type != null ? type.hashCode() : 0);
    }

    public int getCategoryCount() {
    	return categories != null ? categories.size() : 0;
    }

	public String getFilter(String key) {
		return searchFilter != null ? searchFilter.getValue(key) : null;
	}

	public int getFilterCount() {
		return searchFilter != null ? searchFilter.getFilterCount() : 0;
	}

	/**
	 * Needs a rating to be set; hasRating reports whether one is.
	 */
	public String getMPAARating() {
		return rating.getMPAARating(); 
	}

	public String getName() {
		return name;
	}

	public int getPairCount() {
		return pairs != null ? pairs.size() : 0;
	}

	/**
	 * Scans the pairs in order and returns the value of the first pair whose key matches, or null
	 * if none does.
	 */
	public String getPairValue(String key) {
		int size = pairs.size();
		for (int i = 0; i < size; i++) {
			Pair p = (Pair)pairs.elementAt(i);
			if (p.getKey().equals(key)) {
				return p.getValue();
			}
		}
		return null;
	}

	public int getRatingStar() {
		return rating.getStar(); 
	}

	public Object getSearchInfo() {
		return searchInfo;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public boolean hasRating() {
		return rating != null;
	}

	public void setSearchInfo( Object obj ) {
		searchInfo = obj;
	}

    public EventLocation getLocation() {
		return location;

	}
    
    public SearchFilter getSearchFilter(){
    	return searchFilter;
    }

    public void setName( String name ) {
    	this.name = name;
    }

    public void setUrl( String url ) {
    	this.url = url;
    }
    
	/**
	 * image and searchInfo stay null in the returned copy.
	 */
	public synchronized SearchResult2 copy() {
		SearchResult2 ret = new SearchResult2();
		ret.url = url;
		ret.name = name;
		ret.type = type;
                if (rating != null) {
                    ret.rating = rating.copy();
                }
                if (location != null) {
                    ret.location = location.copy();
                }
		if ( searchFilter != null ) {
    		// The new filter keeps the source's result style and holds a copy of each filter Pair,
    		// so edits to the copy leave this result's filter unchanged.
    		ret.searchFilter = new SimpleSearchFilter( searchFilter.getResultStyle() );
    		for ( int i = 0; i < searchFilter.getFilterCount(); i++ ) {
    			ret.searchFilter.addFilter( getFilterAt( i ).copy() );
    		}
		}
		// Goes through addPair and addCategory, so the copy's fresh vectors receive copies of the
		// elements in the same order.
		for ( int i = 0; i < getPairCount(); i++ ) {
			ret.addPair( getPairAt( i ).copy() );
		}
		for ( int i = 0; i < getCategoryCount(); i++ ) {
			ret.addCategory( getCategoryAt( i ).copy() );
		}
		if ( reviews != null ) {
		    ret.reviews = reviews.copy();
		}
		return ret;
	}

    public DateRecord getReviews() {
        return reviews;
    }

	public Vector getCategories() {
		return categories;
	}

	public PlaceEventCookie getImage() {
		return image;
	}

}
