/*
 * Holds the state of a search query: a language, keyed SearchParams, timestamped locations, a sort
 * key, cache flags, an optional selected place and a country. Parameters are unique by key,
 * because addParam replaces an entry with the same key in place and keeps the order. The
 * refinement constructors take a prior search result's id and copy all of its recognitions. They
 * then add either the new parameter or address fields taken from a chosen location.
 */
package evridor.sdk;

import com.jalnetec.ab.asr.internal.SearchParams;

import java.util.Vector;

public class SearchQuery2
{
  private Vector parameters = new Vector(1);
  private Vector locations = new Vector(1);
  /**
   * Never null: it defaults to "unknown", and setSortKey maps null back to that value.
   */
  private String sortKey = "unknown";
  private boolean forceRefresh = false;
  private boolean cacheOnly = false;
  private LocationFix selectedPlace;
  private String country;
  private String language;
  /**
   * Stays empty unless a refinement constructor copies the prior result's id.
   */
  private String placeId = "";

  public SearchQuery2(String aLanguage)
  {
    this.language = aLanguage;
  }

  /**
   * Adds aParams directly, without the key check. The list is empty at this point, so no duplicate
   * can arise.
   */
  public SearchQuery2(String aLanguage, SearchParams aParams)
  {
    this.language = aLanguage;
    this.parameters.addElement(aParams);
  }

  /**
   * aParams is checked before anything is set. It then replaces any copied recognition that has
   * the same key.
   */
  public SearchQuery2(String aLanguage, SearchResultsInterface aSearchResult, SearchParams aParams)
  {
    if (aParams == null) {
      throw new IllegalArgumentException("Updated data cannot be null");
    }
    this.language = aLanguage;
    this.placeId = aSearchResult.getId();
    addAllParams(aSearchResult);
    addParam(aParams);
  }

  public SearchQuery2(String aLanguage, SearchResultsInterface aSearchResult, com.jalnetec.nb.data.GeoPoint assistLocation)
  {
    if (assistLocation == null) {
      throw new IllegalArgumentException("Selected location cannot be null");
    }
    this.language = aLanguage;
    this.placeId = aSearchResult.getId();
    addAllParams(aSearchResult);
    addAddressParams(aSearchResult, assistLocation);
  }

  /**
   * Fills in the address fields from the previous request's key downward, cumulatively. For
   * example, the key "address-city" adds the postal code, the state and the city, in that order.
   * Any key outside these five address levels adds nothing.
   */
  private void addAddressParams(SearchResultsInterface aSearchResult, com.jalnetec.nb.data.GeoPoint assistLocation) {
    String param = aSearchResult.getRequest().getKey();
    if (param.equals("address-postalcode")) {
      addParam("address-postalcode", assistLocation.getPostalCode());
    }
    else if (param.equals("address-state")) {
      addParam("address-postalcode", assistLocation.getPostalCode());
      addParam("address-state", assistLocation.getState());
    }
    else if (param.equals("address-city")) {
      addParam("address-postalcode", assistLocation.getPostalCode());
      addParam("address-state", assistLocation.getState());
      addParam("address-city", assistLocation.getCity());
    }
    else if (param.equals("address-street")) {
      addParam("address-postalcode", assistLocation.getPostalCode());
      addParam("address-state", assistLocation.getState());
      addParam("address-city", assistLocation.getCity());
      addParam("address-street", assistLocation.getStreet());
    }
    else if (param.equals("address-cross-street")) {
      addParam("address-postalcode", assistLocation.getPostalCode());
      addParam("address-state", assistLocation.getState());
      addParam("address-city", assistLocation.getCity());
      addParam("address-street", assistLocation.getStreet());
      addParam("address-cross-street", assistLocation.getCrossStreet());
    }
  }

  private void addAllParams(RouteRequestInfo params)
  {
    // Copies the recognitions in order through addParam, so for a repeated key the later value is
    // kept at the earlier position.
    int count = params.getRecognitionCount();
    for (int i = 0; i < count; i++)
      addParam(params.getRecognition(i));
  }

  private int indexOfParam(SearchParams aParam)
  {
    return indexOf(aParam.getKey());
  }

  private void addParam(String key, String value)
  {
    SearchParams param = new SearchParams(key);
    param.setText(value);
    addParam(param);
  }

  /**
   * Linear scan by key. It returns -1 when the key is absent, and addParam treats that as an
   * append.
   */
  private int indexOf(String key)
  {
    int count = this.parameters.size();
    for (int i = 0; i < count; i++) {
      if (((SearchParams)this.parameters.elementAt(i)).getKey().equals(key)) {
        return i;
      }
    }
    return -1;
  }

  public void setForceRefresh(boolean refresh)
  {
    this.forceRefresh = refresh;
  }

  public void setCacheOnly(boolean cacheOnly)
  {
    this.cacheOnly = cacheOnly;
  }

  /**
   * mode is stored as the entry's priority, and entries keep the order in which they were added.
   */
  public void addLocation(com.jalnetec.nb.data.GeoPoint location, long timeStamp, int mode)
  {
    this.locations.addElement(new LocationEntry(location, timeStamp, mode));
  }

  /**
   * Example: with [a, b], adding a new param keyed b replaces index 1 and leaves [a, b']. A param
   * keyed c is appended, giving [a, b, c].
   */
  public void addParam(SearchParams param)
  {
    int index = indexOfParam(param);
    if (index == -1)
      this.parameters.addElement(param);
    else
      this.parameters.setElementAt(param, index);
  }

  public void setSortKey(String aSortKey)
  {
    this.sortKey = (aSortKey == null ? "unknown" : aSortKey);
  }

  /**
   * The index runs from 0 to getParamCount() - 1. Outside that range, Vector.elementAt throws
   * ArrayIndexOutOfBoundsException.
   */
  public SearchParams getParam(int index)
  {
    return (SearchParams)this.parameters.elementAt(index);
  }

  public LocationEntry getLocation(int index) {
    return (LocationEntry)this.locations.elementAt(index);
  }

  public void setSelectedPlace(LocationFix selectedPlace)
  {
    this.selectedPlace = selectedPlace;
  }

  public String getCountry()
  {
    return this.country;
  }

  public String getID()
  {
    return this.placeId;
  }

  public String getLanguage()
  {
    return this.language;
  }

  public int getParamCount()
  {
    return this.parameters.size();
  }
  public String getSortKey() {
    return this.sortKey; } 
  public int getLocationCount() { return this.locations.size(); } 
  public LocationFix getSelectedPlace() {
    return this.selectedPlace; } 
  public boolean isForceRefresh() { return this.forceRefresh; } 
  public boolean isCacheOnly() { return this.cacheOnly; } 
  public void setCountry(String country) {
    this.country = country;
  }

  /**
   * One location sample. The constructor converts the timestamp to GPS seconds, so the stored
   * field differs from the value passed in.
   */
  public static class LocationEntry
  {
    public com.jalnetec.nb.data.GeoPoint location;
    public long timestamp;
    public int priority;

    public LocationEntry(com.jalnetec.nb.data.GeoPoint location, long timestamp, int priority)
    {
      this.location = location;
      this.timestamp = GpsTime.toGpsSeconds(timestamp);
      this.priority = priority;
    }
  }
}
