/*
 * Obtains map layer descriptions through a MapTileSourceHandler and keeps the latest Overlay for
 * each layer type. Construction registers the loader with the network status monitor and starts a
 * request. At most one handler is referenced in tileUrlTask: a new request cancels the old one,
 * and completion, error, cancel or timeout clears the reference, with errors and timeouts kept in
 * lastError. addLayer stores each layer by its type string and notifies the listener. When network
 * logging is on, it also logs the layer URL. A network that becomes available triggers a fresh
 * request.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.network.NetworkListener;

/*******************************************************************************
 * This class is responsible for requesting the Map Layer
 *
 ******************************************************************************/
public class MapLayerLoader implements NetworkListener, RequestStatusListener {
    /**
     * Never null; the constructor rejects a null listener.
     */
    private StateListener2 listener;

    private MapTileSourceHandler tileUrlTask;
		private Overlay baseMapLayer;
		private Overlay routeLayer;
		private Overlay trafficLayer;
		private Overlay routeSelector1Layer;
		private Overlay routeSelector2Layer;
		private Overlay routeSelector3Layer;
		private Overlay satelliteLayer;
		private Overlay hybridLayer;

    /**
     * Set on error or timeout and not cleared when a later request completes, so it may describe
     * an older failure.
     */
    private NBException lastError;

    public MapLayerLoader(StateListener2 listener, com.jalnetec.nb.LogBase logger) {
        super();
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        this.listener = listener;
        // All layer fields are still null at this point, so the ensureLayers call below always
        // starts a request.
        NetworkStatusMonitor session = InternalManager.getInstance().getStore();
        session.addListener(this);
        ensureLayers();
    }

    // Ensure the layers have been retrieved
    private void ensureLayers() {
        // Satellite and hybrid layers are not part of this check, so missing only those does not
        // trigger a request.
        if ((baseMapLayer == null) || (routeLayer == null)
                || (trafficLayer == null) || (routeSelector1Layer == null)
                || (routeSelector2Layer == null)
                || (routeSelector3Layer == null) ) {
            requestTileUrl();
        }
    }
    
    private boolean isRouteSelector(String type){
    	// Matches exactly the three selector type strings that setRouteSelectorLayer sorts into
    	// its slots.
    	if (type.equals("routeselector1")
    			|| type.equals("routeselector2")
    			|| type.equals("routeselector3")){
    		return true;
    	}
    	return false;
    }
    
    /* Setters section */
		private void setBaseMapLayer(Overlay baseMapLayer) {
			this.baseMapLayer = baseMapLayer;
		}

		private void setRouteLayer(Overlay routeLayer) {
			this.routeLayer = routeLayer;
		}

		private void setTrafficLayer(Overlay trafficLayer) {
			this.trafficLayer = trafficLayer;
		}
		
		private void setHybridLayer(Overlay hybridLayer){
			this.hybridLayer = hybridLayer;			
		}
		
		private void setSatelliteLayer(Overlay satelliteLayer){
			this.satelliteLayer = satelliteLayer;
		}

		private void setRouteSelectorLayer(Overlay selectorLayer) {
			// A non-null layer fills only the slot matching its type, and an unrecognised type
			// changes nothing. Null clears all three selector slots at once.
			if (selectorLayer != null) {
				String selectorId = selectorLayer.getType();
				if (selectorId.equals("routeselector1")) {
					routeSelector1Layer = selectorLayer;
				} else if (selectorId.equals("routeselector2")) {
					routeSelector2Layer = selectorLayer;
				} else if (selectorId.equals("routeselector3")) {
					routeSelector3Layer = selectorLayer;
				}
			} else { // clear layers
				routeSelector1Layer = null;
				routeSelector2Layer = null;
				routeSelector3Layer = null;
			}
		}
		
		/* Getters section */ 
		Overlay getBaseMapLayer() {
			return baseMapLayer;
		}
		
		Overlay getSatelliteLayer(){
			return satelliteLayer;
		}
		
		Overlay getHybridLayer(){
			return hybridLayer;
		}

		Overlay getRouteLayer() {
			return routeLayer;
		}

		Overlay getTrafficLayer() {
			return trafficLayer;
		}

		Overlay getRouteSelector1Layer() {
			return routeSelector1Layer;
		}

		Overlay getRouteSelector2Layer() {
			return routeSelector2Layer;
		}

		Overlay getRouteSelector3Layer() {
			return routeSelector3Layer;
		}
		
		/* clears all the layers */
		public void clearLayers(){
			setBaseMapLayer(null);
			setRouteLayer(null);
			setTrafficLayer(null);
			setHybridLayer(null);
			setSatelliteLayer(null);
			// Null here clears all three route-selector slots, not just one.
			setRouteSelectorLayer(null);
		}
		
		/** resets and reloads the layers */
		public void reset(){
			// After clearing, the check in ensureLayers always finds empty slots, so reset always
			// issues a new request.
			clearLayers();
			ensureLayers();
		}

    NBException getLastError() {
        return lastError;
    }

    public void requestTileUrl() {
        // First cancel the previous request if any
        if (tileUrlTask != null) {
            tileUrlTask.cancel();
        }
        tileUrlTask = new MapTileSourceHandler(this);
        tileUrlTask.start();
    }

    // implementation of request status listener

    @Override
    public void onRequestCancelled(LocationRequestCallback request) {
        tileUrlTask = null;
    }

    @Override
    public void onRequestProgress(LocationRequestCallback request, int percent) {
        // ignored
    }

    @Override
    public void onRequestError(LocationRequestCallback request, NBException exception) {
        tileUrlTask = null;
        lastError = exception;
        DebugLog2.logExceptionLevel(exception, 268435456L, (byte) 2);

    }
    @Override
    public void onRequestCompleted(LocationRequestCallback request, com.jalnetec.tps.TpsNode result) {
        tileUrlTask = null;
    }

    // implementation of NetworkListener
    @Override
    public void onNetworkChanged() {
        // ignore
    }

    @Override
    public void onNetworkAvailable() {
        // Requests unconditionally, even when every layer is already held.
        requestTileUrl();
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback request) {
        tileUrlTask = null;
        // Timeouts are recorded with error code 4101 so getLastError reports them like other
        // failures.
        lastError = new NBException(4101, "Map tile source url timeout");
        DebugLog2.logMessage("Timeout when requesting tile map url", 268435456L, (byte) 2);
    }

		/**
		 * Type strings map to callbacks: base_map, satellite and hybrid call onPending, route
		 * calls onActive, traffic calls onIdle, and the selectors call onFailed. For example,
		 * "routeselector2" is stored in routeSelector2Layer and passed to onFailed. Other types
		 * are ignored, and satellite and hybrid URLs are never logged.
		 */
		void addLayer(Overlay layer) {
			// printing the URL information to Log
			if (layer.getType().equals("base_map")) {
				setBaseMapLayer(layer);
                listener.onPending(layer);
				if (LogFlags.networkEnabled) {
					ConfigLog.writeDtsReply((byte) 0, baseMapLayer.getUrl());
				}
			} else if (layer.getType().equals("route")) {
				setRouteLayer(layer);
                listener.onActive(layer);
                if (LogFlags.networkEnabled) {
					ConfigLog.writeDtsReply((byte) 2, routeLayer.getUrl());
				}
			} else if (layer.getType().equals("traffic")) {
				setTrafficLayer(layer);
                listener.onIdle(layer);
                if (LogFlags.networkEnabled) {
					ConfigLog.writeDtsReply((byte) 1, trafficLayer.getUrl());
				}
			} else if (layer.getType().equals("satellite")) {
				setSatelliteLayer(layer);
                listener.onPending(layer);
			} else if (layer.getType().equals("hybrid")) {
				setHybridLayer(layer);
                listener.onPending(layer);
			} else if (isRouteSelector(layer.getType())){
				setRouteSelectorLayer(layer);
                listener.onFailed(layer);
                if (LogFlags.networkEnabled) {
					ConfigLog.writeDtsReply((byte) 8,
							layer.getUrl());
				}
			}			
		}
}
