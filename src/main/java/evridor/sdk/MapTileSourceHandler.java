/*
 * Drives the "maptile-source" server request and turns its reply into map layers. When the query
 * is built, it optionally adds screen, language and map-kind fields and registers a fixed set of
 * default tile sources from MapInfoStore. When the reply arrives, each url-args-template under
 * each maptile-source node becomes a new Overlay for the loader. Status callbacks run the base
 * class handling first and then forward to the same loader object, which serves as both status
 * listener and layer sink.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;

/**
 * Handles the "maptile-source" request and passes the received tile layers to a {@link MapLayerLoader}.
 */
public class MapTileSourceHandler extends AbstractRequest {        
    private MapLayerLoader tileSourceSink;
    private RequestStatusListener delegate;
    
    /**
     * The one argument fills both fields, so this assignment compiles only because MapLayerLoader
     * is also a RequestStatusListener.
     */
    public MapTileSourceHandler(MapLayerLoader layerLoader) {
        this.delegate = layerLoader;
        this.tileSourceSink = layerLoader;
    }

    /**
     * Looks up eight named sources in the shared store; addLayer skips any that come back null
     * instead of failing.
     */
    private void addDefaultLayers() {
        MapInfoStore mgr = MapInfoStore.getInstance();
        addLayer(mgr.getTileSource("base_map"));
        addLayer(mgr.getTileSource("traffic"));
        addLayer(mgr.getTileSource("route"));
        addLayer(mgr.getTileSource("satellite"));
        addLayer(mgr.getTileSource("hybrid"));
        addLayer(mgr.getTileSource("routeselector1"));
        addLayer(mgr.getTileSource("routeselector2"));
        addLayer(mgr.getTileSource("routeselector3"));
    }

    /**
     * Enables a Overlay and adds it to the layer loader. <br>
     * <br>
     *
     * @param layer
     *            The Overlay to add, ignored if null.
     */
    private void addLayer(Overlay layer) {

        // The layer is enabled before it is handed over, so the loader receives it already
        // switched on.
        if (layer != null) {
            layer.setEnabled(true);            
            tileSourceSink.addLayer(layer);
        }
    }

    @Override
    public void populateQuery(TpsElement pQuery) {
        if (LogFlags.networkEnabled) {
            ConfigLog.writeDtsRequest();
        }
        
        // Extra fields are sent only when feature 23 is on; the three screen values come from
        // integer properties 28, 29 and 30.
        if (InternalManager.getInstance().isEnabled(23)) {
            TypedAttrReader.setUint(pQuery, "screen-width", InternalManager.getInstance().getIntProperty(28));
            TypedAttrReader.setUint(pQuery, "screen-height", InternalManager.getInstance().getIntProperty(29));
            TypedAttrReader.setUint(pQuery, "screen-resolution", InternalManager.getInstance().getIntProperty(30));
            ResourceSource settings = InternalManager.getInstance().getSettings();
            // Falls back to "en-US" only when there is no settings object at all.
            String lang = settings != null ? settings.getName(31) : "en-US";
            pQuery.setAttr("language", lang);
            String maptileAttr=null;
            // Feature 38 picks the child element name, and it also makes tile-store-template
            // mandatory when the reply is parsed.
            if(InternalManager.getInstance().isEnabled(38))
                maptileAttr="want-shared-maps";
            else
                maptileAttr="want-extended-maps";
            pQuery.addChild(new TpsElement(maptileAttr));
        }
        // Runs on every query build, whatever feature 23 says, so the default layers reach the
        // loader as soon as the query is built.
        addDefaultLayers();
    }

    @Override
    public void onRequestCancelled(LocationRequestCallback pRequest) {
        // Base handling runs first and the loader is told afterwards; progress, error and timeout
        // follow the same order.
        super.onRequestCancelled(pRequest);
        delegate.onRequestCancelled(pRequest);
    }

    @Override
    public void onRequestProgress(LocationRequestCallback pRequest, int pPercentage) {
        super.onRequestProgress(pRequest, pPercentage);
        delegate.onRequestProgress(pRequest, pPercentage);
    }

    @Override
    public void onRequestError(LocationRequestCallback pRequest, NBException pZe) {
        super.onRequestError(pRequest, pZe);
        delegate.onRequestError(pRequest, pZe);
    }

    @Override
    public void onRequestCompleted(LocationRequestCallback pRequest, TpsNode pReply) {
        
        Enumeration tps = pReply.findChild("maptile-source");

        while (tps.hasMoreElements()) {
            TpsNode reply = (TpsNode) tps.nextElement();

            String urlbase ; // The url base

            // the source is internal when the internal-source child is present
            boolean internalSource = AttrChild.get(reply, "internal-source") != null;

            // Stays empty when the source has no url child, so its templates are then used exactly
            // as sent.
            urlbase = "";
            TpsNode uNode = AttrChild.get(reply, "url");
            if (uNode != null) {
                urlbase = AttrStrings.readString(uNode, "value");
            }
            
            // extract the host part of urlbase; the result is not used further
            {
                String srcUrl = urlbase;
                String reg = "//";
                int i = srcUrl.indexOf(reg);
                
                if (i != -1) {
                    srcUrl =  srcUrl.substring(i + 2);
                }                
                
                i = srcUrl.indexOf(':');
                
                if (i != -1) {
                    srcUrl = srcUrl.substring(0, i);
                }          
            }

            // Read once per source and shared by all of that source's templates.
            String generation = AttrStrings.readString(reply, "gen");
            String projection = AttrStrings.readString(reply, "projection");

            Enumeration templates = reply.findChild("url-args-template");

            while (templates.hasMoreElements()) {

                TpsNode child = (TpsNode) templates.nextElement();

                String template = urlbase + AttrStrings.getString(child, "template");
                // Each numeric attribute defaults to 0 when absent and is read as unsigned, then
                // narrowed to int.
                int minLod = child.hasAttr("min-zoom") ? (int) TypedAttrReader.getUint(child, "min-zoom") : 0;
                int maxLod = child.hasAttr("max-zoom") ? (int) TypedAttrReader.getUint(child, "max-zoom") : 0;
                int cacheTTL = child.hasAttr("cache-id") ? (int) TypedAttrReader.getUint(child, "cache-id") : 0;
                int scale = child.hasAttr("tile-size") ? (int) TypedAttrReader.getUint(child, "tile-size") : 0;
                String tss = "";

                if (InternalManager.getInstance().isEnabled(38)) {

                    if (child.hasAttr("tile-store-template")) {

                        tss = AttrStrings.getString(child, "tile-store-template");
                    } else {
                        // A missing store template aborts parsing. The error goes through
                        // onRequestError to the base class and the loader, the remaining templates
                        // and sources are dropped, and layers already added stay in place.
                        onRequestError(pRequest, new NBException(4003, "Server reply doesn't contain /'tile-store-template/' element."));
                        return;
                    }
                }

                Overlay tileSrc = new Overlay(AttrStrings.getString(child,
                                                                                 "type"),
                                                              template,
                                                              tss,
                                                              generation,
                                                              projection,
                                                              internalSource,
                                                              minLod,
                                                              maxLod,
                                                              cacheTTL,
                                                              "",
                                                              "",
                                                              scale);
                
                // The loader is notified once per template, with this handler as the request, so a
                // reply with no templates produces no completion call.
                delegate.onRequestCompleted(this, pReply);
                tileSourceSink.addLayer(tileSrc);                                                              
            }
        }
    }

    @Override
    public void onRequestTimedOut(LocationRequestCallback pRequest) {
        super.onRequestTimedOut(pRequest);
        delegate.onRequestTimedOut(pRequest);
    }

    @Override
    protected String getType() {
        // This is the same name that onRequestCompleted searches for in the reply.
        return "maptile-source";
    }

}
