/*
 * Adapts an AbstractSearchResult to the SingleSearchInformation interface, turning its native
 * records into POI or FuelPOI, ProxMatchContent, EventSummary and ResultDescription objects. The
 * constructor casts its Object argument, so any other type fails there with ClassCastException.
 * getPOI, getResultCount and hasMoreResults log through NbiEventLogger when tracing is on, with
 * byte 0 before the work and byte 1 after; getPOI logs its index on entry, the other two log their
 * result on exit.
 */
package evridor.sdk;

import com.evridor.common.data.EventSummary;
import com.evridor.common.data.FuelPOI;
import com.evridor.common.data.POI;
import com.evridor.common.data.ProxMatchContent;
import com.evridor.common.data.ResultDescription;
import com.evridor.search.singlesearch.SingleSearchInformation;
import com.jalnetec.nb.data.Detail;
import com.jalnetec.nb.data.PlaceNearby;
import com.jalnetec.nb.data.ProxmatchEvent;
import com.jalnetec.nb.data.SearchResponse;
import com.jalnetec.nb.data.SearchResult;

public class SingleSearchInfoImpl
  implements SingleSearchInformation
{
  private AbstractSearchResult nativeResult;

  public SingleSearchInfoImpl(Object singleSearch)
  {
    this.nativeResult = ((AbstractSearchResult)singleSearch);
  }

  public Object getInternalObject() {
    return this.nativeResult;
  }

  public POI getPOI(int listIndex) throws IndexOutOfBoundsException
  {
    if (com.evridor.common.internal.SdkConfig.traceEnabled) {
      com.evridor.common.internal.NbiEventLogger.logApiCall((byte)0, "SingleSearchInformationImpl.getPOI()", 
        listIndex + "");
    }
    Detail detail = this.nativeResult.getSecondResult();
    // The second result is kept as cheapest-gas detail only when its category code equals "r"
    // ignoring case; a missing detail or category makes it null.
    if ((detail == null) || (detail.getCategory() == null) || (!detail.getCategory().getCode().equalsIgnoreCase("r"))) {
      detail = null;
    }
    // An out-of-range listIndex is left to getPoi to reject.
    SearchResult sr = this.nativeResult.getPoi(listIndex);
    POI poi;
    // PlaceNearby results become a FuelPOI given that detail, which may be null; every other
    // result becomes a plain POI.
    if ((sr instanceof PlaceNearby)) {
      poi = new FuelPOI(sr);
      ((FuelPOI)poi).setCheapestGas(detail);
    }
    else {
      poi = new POI(sr);
    }
    if (com.evridor.common.internal.SdkConfig.traceEnabled) {
      com.evridor.common.internal.NbiEventLogger.logApiCall((byte)1, "SingleSearchInformationImpl.getPOI()", "");
    }
    return poi;
  }

  public ProxMatchContent getProxMatchContent(int index) throws IndexOutOfBoundsException
  {
    // Unlike getPOI, no tracing is done; the index goes straight to the native result.
    ProxmatchEvent event = this.nativeResult.getProxMatchContentAt(index);
    return new ProxMatchContent(event);
  }

  public int getProxMatchContentCount()
  {
    return this.nativeResult.getProxMatchContentCount();
  }

  public EventSummary getProxMatchSummary(int index) throws IndexOutOfBoundsException
  {
    SearchResponse result = this.nativeResult.getProxMatchSummaryAt(index);
    return new EventSummary(result);
  }

  public int getProxMatchSummaryCount()
  {
    return this.nativeResult.getProxMatchSummaryCount();
  }

  public int getResultCount()
  {
    if (com.evridor.common.internal.SdkConfig.traceEnabled) {
      com.evridor.common.internal.NbiEventLogger.logApiCall(
        (byte)0, "SingleSearchInformationImpl.getResultCount()", "");
    }
    int resultCount = this.nativeResult.getResultCount();
    if (com.evridor.common.internal.SdkConfig.traceEnabled) {
      com.evridor.common.internal.NbiEventLogger.logApiCall(
        (byte)1, "SingleSearchInformationImpl.getResultCount()", resultCount + "");
    }
    return resultCount;
  }

  public ResultDescription getResultDescription()
  {
    com.jalnetec.nb.data.ResultDescription descriptionData = this.nativeResult.getResultDescription();
    // Returns null when the native result has no description instead of wrapping null.
    return descriptionData != null ? new ResultDescription(descriptionData) : null;
  }

  public boolean hasMoreResults()
  {
    if (com.evridor.common.internal.SdkConfig.traceEnabled) {
      com.evridor.common.internal.NbiEventLogger.logApiCall((byte)0, "SingleSearchInformationImpl.hasMoreResults()", "");
    }
    boolean result = this.nativeResult.hasMoreResults();
    if (com.evridor.common.internal.SdkConfig.traceEnabled) {
      com.evridor.common.internal.NbiEventLogger.logApiCall(
        (byte)1, "SingleSearchInformationImpl.hasMoreResults()", result + "");
    }
    return result;
  }

  public Object getRawObject() {
    // Returns the native result's data object, whereas getInternalObject returns the wrapped
    // result itself.
    return this.nativeResult.getData();
  }
}
