/*
 * Builds a reverse-geocode query for one position and passes the request's lifecycle callbacks on
 * to a SearchResultListener, always handing over the GeocodeRequestImpl as the request. Cancel,
 * error, timeout and completion each end with context.clear(), while progress leaves the context
 * alone. On completion, a reply with a location node becomes a GeoPoint that is kept for
 * getResult2 and sent through onResult, and a reply without one is reported as an error.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.LatLon;
import com.jalnetec.nb.internal.data.LocationInfo;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.ChildAttribute;
import com.jalnetec.tps.attrio.NumericAttribute;
import com.jalnetec.tps.attrio.TextAttribute;

/**
 * Internal implementation class for reverse geocode requests.
 */
public class ReverseGeocodeHandler extends AbstractRequest
{

    /**
     * Stays null until onRequestCompleted finds a location node.
     */
    private GeoPoint result;

    private SearchResultListener listener;

    private GeocodeParams request;
    private GeocodeRequestImpl context;

    /**
     * Constructor
     * @param pos
     *            position to reverse geocode
     * @param source
     *            request passed back to the callbacks
     * @param listener
     *            callbacks
     */
    ReverseGeocodeHandler(GeocodeParams pos, GeocodeRequestImpl source, SearchResultListener listener)
    {
        this.listener = listener;
        this.request = pos;
        this.context = source;
    }

    @Override
    public void populateQuery(TpsElement root)
    {
        // lets the service know the language of the request
        String locale = request.getLanguage();
        // Language is added only when set, while scale is always sent.
        if (locale != null)
        {
            TextAttribute.put(root, "language", locale);
        }

        NumericAttribute.put( root, "scale", request.getScale() );
        
        // The single position child holds a point built from the request's latitude and longitude.
        TpsElement position = new TpsElement( "position" );
        TextAttribute.put( position, "variant", "point" );
        position.addChild( GeoPoint2.fromLocation(new LatLon(request.getLatitude(), request.getLongitude())) );
        root.addChild( position );
        
        if( request.isAnimated() )
        {
            // the constructor attaches the new element to root
            new TpsElement( "avoid-local-road", root );
        }
        
        // Always added last, after the optional avoid-local-road element.
        root.addChild( new TpsElement( "want-compact-address" ) );
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback source)
    {
        super.onRequestCancelled(source);
        listener.onRequestCancelled(context);
        context.clear();
    }

    @Override
    public void onRequestProgress(LocationRequestCallback source, int progress)
    {
        super.onRequestProgress(source, progress);
        listener.onRequestProgress(progress, context);
    }

    @Override
    public void onRequestError(LocationRequestCallback source, NBException exception)
    {
        super.onRequestError(source, exception);
        listener.onRequestError(exception, context);
        context.clear();
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback source, TpsNode data)
    {
        TpsNode location = ChildAttribute.find( data, "location" );
        if( location != null )
        {
            // onResult runs before onRequestComplete, so the listener has the result when
            // completion is signalled.
            result = new LocationInfo(location).toLocation();
            listener.onResult(new ResultHolder(result), context);
            listener.onRequestComplete(context);
        }
        else
        {
            // nothing found?
            NBException ex = new NBException(2009);
            // Without a location node, the base class and the listener receive the same
            // NBException, and neither onResult nor onRequestComplete is called.
            super.onRequestError(source, ex);
            listener.onRequestError(ex, context);
        }
        // Runs on both branches, so each completion clears the context once.
        context.clear();
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback source)
    {
        super.onRequestTimedOut(source);
        listener.onRequestTimedOut(context);
        context.clear();
    }

    @Override
    protected String getType()
    {
        return "reverse-geocode";
    }

    public GeoPoint getResult2()
    {
        return result;
    }

}
