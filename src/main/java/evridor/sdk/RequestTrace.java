/*
 * Keeps a request's context, address and point of interest, and copies their values into the
 * context's named recognition fields. It also builds a timing string from recorded events. Each
 * event is appended as "TYPE:data:msec" with a comma between events, so recordRequestSent(5) then
 * recordEndOfInput(9) gives "ARQ::5,EOI::9".
 */
package evridor.sdk;

import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.SearchResult;

public class RequestTrace
{
    /**
     * Must be set by one of the set...Context methods before any field is filled, because setField
     * reads it.
     */
    private RouteRequestInfo context;
    private GeoPoint address;
    private SearchResult poi;
    private StringBuffer trace = new StringBuffer();
    private String sourceName = "unknown";

    private void appendEvent(String type, String data, long msec)
    {
        // A comma is added only between events, never before the first.
        if (trace.length() > 0)
            trace.append(",");
        trace.append(type);
        trace.append(":");
        trace.append(data);
        trace.append(":");
        trace.append(String.valueOf(msec));
        
    }

    private void addAddressFields(GeoPoint addr)
    {
        if (addr != null)
        {
            setField("address-postalcode", addr.getPostalCode());
            setField("address-state", addr.getState());
            setField("address-city", addr.getCity());
            setField("address-street", addr.getStreet());
            setField("address-cross-street", addr.getCrossStreet());
        }
    }

    /**
     * Replaces the text of the first recognition whose name matches exactly. With no match nothing
     * changes, and a null context makes this throw.
     */
    private void setField(String name, String value)
    {
        int count = context.getRecognitionCount();
        for (int i = 0; i < count; i++)
        {
            if (context.getRecognition(i).getName().equals(name))
            {
                context.getRecognition(i).clearContent();
                context.getRecognition(i).setText(value);
                return;
            }
        }
    }
    
    public void setPoiContext(SearchResultsInterface searchListRef, SearchResult poiRef)
    {
    	// The context is assigned before the fields are filled, because setField writes into it.
    	// Both the airport and local-search-poi fields get the entity name.
    	context = searchListRef;
    	poi = poiRef;
    	// set built-in fields
        if (poi != null)
        {
            if (poi.getEntity() != null)
            {
                setField("airport", poi.getEntity().getName());
                setField("local-search-poi", poi.getEntity().getName());
            }
        }
    }
    
    public void setAddressContext(RouteRequestInfo aContext, GeoPoint addr)
    {
        context = aContext;
        address = addr;
        // A null address is stored but fills no fields. Otherwise the five address parts are
        // copied into their named fields.
        addAddressFields(addr);
    }
    
    public void setPoiContextFor(RouteRequestInfo aContext, SearchResult poiRef)
    {
    	context = aContext;
    	poi = poiRef;
    	// set built-in fields
        if (poi != null)
        {
            if (poi.getEntity() != null)
            {
                setField("airport", poi.getEntity().getName());
                setField("local-search-poi", poi.getEntity().getName());
            }
        }
    }
    
    /**
     * Null is stored as "unknown", so getEngine never returns null.
     */
    public void setSourceName(String name)
    {
        sourceName = name==null?"unknown":name;
    }
    
    public void recordBeginStream(String type, long msec)
    {
        appendEvent("BOS", type, msec);
    }
    
    public void setAddressContextFor(SearchResultsInterface aContext, GeoPoint addr)
    {
        context = aContext;
        address = addr;
        // Same steps as setAddressContext, taking the context as a SearchResultsInterface.
        addAddressFields(addr);
    }
    
    public void recordEndStream(String type, long msec)
    {
        appendEvent("EOS", type, msec);
    }
    
    public void recordDataSegmentQueued(String type, long msec)
    {
        appendEvent("DSQ", type, msec);
    }
    
    public void recordDataSegmentReceived(String type, long msec)
    {
        appendEvent("DSR", type, msec);
    }
    
    public void recordRequestSent(long msec)
    {
        appendEvent("ARQ", "", msec);
    }
    
    public void recordRequestReceived(long msec)
    {
        appendEvent("ARR", "", msec);
    }
    
    public void recordEndOfInput(long msec)
    {
        appendEvent("EOI", "", msec);
    }

    public String getEngine()
    {
        return sourceName;
    }
    
    public RouteRequestInfo getAsrParams()
    {
        return context;
    }
    
    public GeoPoint getAddress()
    {
        return address;
    }
    
    public SearchResult getPoi()
    {
        return poi;
    }
    
    public String getTiming()
    {
        // Returns the accumulated events, or an empty string when none have been recorded.
        return trace.toString();
    }
    
}
