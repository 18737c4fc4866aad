/*
 * Adapts a location network request to a SearchListener. populateQuery writes the RouteResult into
 * the outgoing element, and each request callback forwards to the listener together with the
 * LocationConnection. Cancel, error, timeout and completion are terminal: each ends with clear,
 * which clears the connection and drops both it and the listener. On completion the response is
 * checked for a position, an error code and location tiles, and each is passed on only when
 * present and only if the listener accepts the response.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Vector;

class LocationRequestListener extends AbstractRequest {
    RouteResult routeResult;

    LocationConnection requestConfig;

    SearchListener listener;

    LocationRequestListener(RouteResult routeResult, SearchListener listener,
            LocationConnection requestConfig) {
        this.routeResult = routeResult;
        this.requestConfig = requestConfig;
        this.listener = listener;
    }

    /**
     * Runs last in every terminal callback, after the listener has been told, because it nulls the
     * references that the listener call uses.
     */
    private void clear() {
        requestConfig.clear();
        requestConfig = null;
        listener = null;
    }

    @Override
    public void populateQuery(TpsElement e) {
        RequestXmlHelper.writeRequest(e, routeResult);
    }

    @Override
    protected String getType() {
        return "location";
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback r) {
        if (DebugConfig.networkEnabled) {
            ConfigLog.writeCellIdReplyDefault(25);
        }
        super.onRequestCancelled(r);
        listener.onRequestCancelled(requestConfig);
        clear();
    }

    @Override
    public void onRequestProgress(LocationRequestCallback r, int p) {
        // Progress is not terminal, so the listener and connection are kept for later callbacks.
        super.onRequestProgress(r, p);
        listener.onRequestProgress(p, requestConfig);
    }

    @Override
    public void onRequestError(LocationRequestCallback r, NBException e) {
        if (DebugConfig.networkEnabled) {
            ConfigLog.writeCellIdReplyDefault(e.getErrorCode());
        }
        super.onRequestError(r, e);
        listener.onRequestError(e, requestConfig);
        clear();
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback r, TpsNode response) {
        // Check if we have to do something with the response.
        boolean useLocationSetting = AttrChild.hasValue(response, 
                "use-location-setting");
        // The listener decides from the use-location-setting flag whether the response is
        // processed at all. When it declines, nothing is reported and only clear runs.
        if (listener.shouldRetry(useLocationSetting)) {
            // Records whether onResult was already called, so onResults can be told if a position
            // fix came from this same response.
            boolean onResultIssued = false;
            
            // If we have a "networklocation-position" tag then we can call
            // onResult() with the corresponding PositionFix.
            if (AttrChild.hasValue(response, 
                    "networklocation-position")) {
                PositionFix2 nwLocation = RequestXmlHelper.readLocation(
                        AttrChild.getValue(response, 
                        "networklocation-position")
                );
                
                if (DebugConfig.networkEnabled) {
                    ConfigLog.writeLocationAccuracy(nwLocation);
                }
                listener.onResult(nwLocation, requestConfig);
                onResultIssued = true;
            }
            
            // If we have a "networklocation-error" tag then we can call
            // onRouteError() with the corresponding error code.
            if (AttrChild.hasValue(response, 
                    "networklocation-error")) {
                int errorCode = RequestXmlHelper.readResponseCode(
                        AttrChild.getValue(response, 
                        "networklocation-error")
                );

                if (DebugConfig.networkEnabled) {
                    ConfigLog.writeCellIdReplyDefault(errorCode);
                }
                listener.onRouteError(
                        RequestXmlHelper.readResponseCode(
                                AttrChild.getValue(response, "networklocation-error")
                        ), 
                        requestConfig
                );
            }
            
            AttrChild.hasValue(response, "confidence-value");
            
            // Each location-tile child becomes a TileBundle built from its numeric tile-x and
            // tile-y, cast to int, and its db-fragment attribute, in the order findChild returns
            // them.
            Enumeration tileEnum = response.findChild("location-tile");
            Vector bundles = new Vector();
            while (tileEnum.hasMoreElements()) {
            	TpsNode tileNode = (TpsNode) tileEnum.nextElement();
            	int x = (int) TypedAttrReader.getNumber(tileNode, "tile-x");
            	int y = (int) TypedAttrReader.getNumber(tileNode, "tile-y");
            	bundles.addElement(new TileBundle(x, y, tileNode.getAttr("db-fragment")));
            }
            
            // onResults is skipped when the response held no tiles.
            if (bundles.size() > 0) {
            	listener.onResults(bundles, requestConfig, onResultIssued);
            }                
        }
        clear();
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback r) {
        if (DebugConfig.networkEnabled) {
            ConfigLog.writeCellIdReplyDefault(4101);
        }
        super.onRequestTimedOut(r);
        listener.onRequestTimedOut(requestConfig);
        clear();
    }
}
