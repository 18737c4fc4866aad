/*
 * Sends a metadata-source query and turns the reply into a new MetadataManager. populateQuery
 * writes screen attributes and one wanted-content node for each region entry. The reply reaches
 * onRequestCompleted, which parses content sources, tile templates and datasets into seven tables,
 * one per data type. It also builds a city list from type-0 datasets, with sizes taken from the
 * type-3 dataset of the same id, and only then notifies the wrapped listener. The other callbacks
 * go to the superclass first and then to the wrapped listener, and logging of the request and the
 * parsed cache runs only when network debugging is on.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.ProjectionInfo;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.LongAttrReader;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Metadata source request that wraps the original listener, so that the response is parsed into a
 * MetadataManager before the wrapped listener receives it.
 */
public class MapMetadataSource extends AbstractRequest {
  /**
   * Wrapped listener; it receives every callback after this class has handled it, and
   * onRequestCompleted reaches it only after parsing.
   */
  protected RequestStatusListener listener;
  /**
   * Region request whose name, zoom values, enabled flag and entries shape the query.
   */
  protected RegionInfo request;
  /**
   * Result of the latest parse; null until a response arrives, and replaced on each parse.
   */
  protected MetadataManager cache;

  /**
    * Creates a new metadata source request that forwards the request callbacks to the given listener.
    * @param request the regions request related to this metadata request.
    * @param listener the listener to be notified on the request callbacks.
    */
  protected MapMetadataSource(final RegionInfo request,
                           final RequestStatusListener listener) {
    this.request = request;
    this.listener = listener;
  }

  /**
    * Parses the metadata response into the metadata cache.
    * @param request the original LocationRequestCallback.
    * @param response the tps response.
    */
  private void parseResponse(final LocationRequestCallback request,
                             final TpsNode response) {
    byte dataType;
    String baseUrl;
    String country;

    // Assigned before parsing starts, so if parsing throws, getCache still returns this partly
    // filled manager.
    cache = new MetadataManager();
    final Enumeration eSources = response.findChild("content-source");
    final TpsNode cityDisplay = AttrChild.getChild(response,
          "city-summary-display");
    String cityDisplayVersion = "";

    // The version is set only when the response has a city-summary-display child.
    if (cityDisplay != null) {
      cityDisplayVersion = AttrStrings.getString(cityDisplay,
            "value");
      cache.setVersion(cityDisplayVersion);
    }

    // With no content-source children, no per-type tables, city order or cities are set on the
    // manager.
    if (eSources != null) {
      // Indexed by data type, 0 to 6; a type code outside this range throws here, and the
      // exception is reported as error 66 by onRequestCompleted.
      final Hashtable[] cacheMetaData = new Hashtable[7];

      for (byte i = 0; i < 7; i++) {
        cacheMetaData[i] = new Hashtable();
        cache.setContentSources(cacheMetaData[i], i);
      }

      final Vector cityOrder = new Vector();
      final Hashtable cities = new Hashtable();

      while (eSources.hasMoreElements()) {
        baseUrl = "";

        final TpsNode node = (TpsNode) eSources.nextElement();

        // Only the presence of the internal-source child counts; its content is not read.
        boolean internal = AttrChild.hasChild(node,
              "internal-source");

        final TpsNode url = AttrChild.getChild(node,
              "url");

        if (url != null) {
          baseUrl = AttrStrings.getString(url, "value");
        }

        String generation = AttrStrings.getString(node,
              "gen");

        country = AttrStrings.getString(node, "country");

        // The "projection" attribute of the source becomes its manifest URL at the setManifestUrl
        // call below.
        String manifestV2 = AttrStrings.getString(node,
              "projection");

        final Enumeration templates = node.findChild("url-args-template");

        if (templates != null) {
          while (templates.hasMoreElements()) {
            final TpsNode template = (TpsNode) templates.nextElement();
            final String template_type = AttrStrings.getString(template,
                  "type");
            final String template_template = AttrStrings.getString(template,
                  "template");
            // Numeric attributes are narrowed to int, so any fractional part is dropped.
            final int template_tileSize = (int) TypedAttrReader.getNumber(template,
                  "tile-size");
            final int template_minZoomLevel = (int) TypedAttrReader.getNumber(template,
                  "min-zoom");
            final int template_maxZoomLevel = (int) TypedAttrReader.getNumber(template,
                  "max-zoom");
            final int template_mapCacheId = (int) TypedAttrReader.getNumber(template,
                  "cache-id");

            // Going to process the metadata dataset
            final Enumeration metadatas = template.findChild("metadata");

            if (metadatas != null) {
              while (metadatas.hasMoreElements()) {
                final TpsNode metadata = (TpsNode) metadatas.nextElement();
                final MetadataManager.DatasetInfo info = new MetadataManager.DatasetInfo();
                info.setId(AttrStrings.getRawString(metadata,
                                         "id"));
                info.setSize((int) TypedAttrReader.getNumber(metadata,
                              "size"));
                // The original size starts equal to the parsed size.
                info.setOriginalSize(info.getSize());
                info.setDisplayName(AttrStrings.getString(metadata,
                                                  "display-name"));
                info.setManifestVersion(AttrStrings.getRawString(metadata,
                                                      "manifest-version"));

                final TpsNode box = AttrChild.getChild(metadata,
                                                          "box");

                if (box != null) {
                  final Enumeration points = box.findChild("point");

                  if (points != null) {
                    while (points.hasMoreElements()) {
                      final TpsNode point = (TpsNode) points.nextElement();

                      // The first point fills point1 while its latitude is still 0.0; every later
                      // point overwrites point2, so with three points point2 ends up as the third
                      // one.
                      if (info.getPoint1Lat() == 0.0) {
                        info.setPoint1(LongAttrReader.getValue(point,
                                                        "lat"),
                                       LongAttrReader.getValue(point,
                                                        "lon"));
                      } else {
                        info.setPoint2(LongAttrReader.getValue(point,
                                                        "lat"),
                                       LongAttrReader.getValue(point,
                                                        "lon"));
                      }
                    }
                  }
                }

                final TpsNode projection = AttrChild.getChild(metadata,
                                                                 "projection-parameters");

                if (projection != null) {
                  // projection parameters are read as transverse mercator
                  ProjectionParams pp = new ProjectionParams(
                        "transverse-mercator", projection);
                  info.setBoundary(pp);
                }

                if (AttrChild.hasChild(metadata,
                                "force-delete")) {
                  // Force-deleted datasets are still stored in the per-type tables, but they never
                  // become cities.
                  info.setForceDelete(true);
                }

                final MetadataManager.TileSourceInfo tileSource = new MetadataManager.TileSourceInfo();
                tileSource.setType(template_type);
                tileSource.setTemplate(template_template);
                tileSource.setTileSize(template_tileSize);
                tileSource.setMinZoom(template_minZoomLevel);
                tileSource.setMaxZoom(template_maxZoomLevel);
                tileSource.setCacheId(template_mapCacheId);
                tileSource.setDatasetInfo(info);

                MetadataManager.ContentSource source = new MetadataManager.ContentSource();
                source.setInternalSource(internal);
                source.setBaseUrl(baseUrl);
                source.setGeneration(generation);
                source.setCountry(country);
                source.setManifestUrl(manifestV2);
                source.setTileSource(tileSource);

                dataType = WantedContent.fromName(template_type);

                source.setDataType(dataType);
                // Keyed by dataset id within its type, so a later dataset with the same id and
                // type replaces the earlier one.
                cacheMetaData[dataType].put(info.getId(),
                                            source);

                // Only type-0 datasets that are not force-deleted become cities.
                if (dataType == 0) {
                  if (!info.isForceDelete()) {
                    // Here is where we will build and store the city view

                    final com.jalnetec.nb.data.BoundingBox bounders = new com.jalnetec.nb.data.BoundingBox(
                          new com.evridor.common.data.Coordinates(info.getPoint1Lat(),
                                info.getPoint1Lon()),
                          new com.evridor.common.data.Coordinates(info.getPoint2Lat(),
                                info.getPoint2Lon()));
                    // Center is the midpoint of the two box corners, e.g. corners (40, -75) and
                    // (42, -73) give (41, -74).
                    final com.jalnetec.nb.data.GeoPoint center = new com.jalnetec.nb.data.GeoPoint(
                          (info.getPoint1Lat() + info.getPoint2Lat()) / 2.0,
                          (info.getPoint1Lon() + info.getPoint2Lon()) / 2.0);
                    final CityInfo city = new CityInfo(info.getId(),
                                                       info.getManifestVersion(),
                                                       info.getSize(),
                                                       info.getDisplayName(),
                                                       bounders, center);

                    // The order keeps the response order of city datasets; the table gives a
                    // lookup by id.
                    cityOrder.addElement(city.getCityId());
                    cities.put(city.getCityId(), city);
                  }
                }
              }
            }
          }
        }
      }

      // Translate the cityOrder vector into an array
      final String[] cityOrderArray = new String[cityOrder.size()];

      cityOrder.copyInto(cityOrderArray);
      // The city order is set before the size lookups below, so the order is already stored even
      // if a lookup throws.
      cache.setCityOrder(cityOrderArray);

      // Each city takes its base size and data source (manifest version) from the type-3 dataset with the
      // same id. That entry must exist, or the lookup returns null and the call below throws.
      for (int i = 0; i < cityOrderArray.length; i++) {
        final CityInfo city = (CityInfo) cities.get(cityOrderArray[i]);

        final MetadataManager.ContentSource source = (MetadataManager.ContentSource) cacheMetaData[3].get(cityOrderArray[i]);

        final MetadataManager.DatasetInfo mapData = source.getTileSource().getDatasetInfo();
        city.setBaseSize(mapData.getSize());
        city.setDataSource(mapData.getManifestVersion());
      }
      // Cities are set only after every one has its base size and data source.
      cache.setCities(cities);
    }
	// Logging runs before the listener is notified, so a throw while logging turns into error 66
	// instead of a completion.
	if (DebugConfig.networkEnabled) {
		reportCache();
	}
    // Passes the original callback and raw response on; callers read the parsed data through
    // getCache.
    listener.onRequestCompleted(request, response);
  }
  /**
   * Logs the region request, then calls sendRequest with code 1 on each non-null entry; it does
   * nothing when the request or its entries are null.
   */
  private void reportRequest() {
      // Report The Region Info
      if (this.request != null && this.request.getEntries() != null) {
          final Vector wantedContent = this.request.getEntries();
          ConfigLog.writeMetadataSourceRequestFlagged(this.request.getName(), wantedContent.size(),
                          this.request.isEnabled(), this.request.getMinZoom(), this.request.getMaxZoom(),
                          this.request.getDefaultZoom());

          final Enumeration eWantedContent = wantedContent.elements();

          while (eWantedContent.hasMoreElements()) {
              final WantedContent block = (WantedContent) eWantedContent.nextElement();
              if (block != null) {
                  block.sendRequest((byte)1);
              }
          }
      }
  }
  /**
   * Logs every content source that has a tile source; a template line is written only for datasets
   * that carry projection parameters.
   */
  private void reportCache() {
	  if(cache != null) {
		  for(byte i = 0; i < 7; i++) {
			  Hashtable temp = cache.getContentSources(i);
			  Enumeration entires = temp.elements();
			  while(entires.hasMoreElements()) {
				  MetadataManager.ContentSource source = (MetadataManager.ContentSource)entires.nextElement();
				  if(source != null && source.getTileSource() != null) {
					  MetadataManager.TileSourceInfo tileSource = source.getTileSource();
					  // One source line is written for each source, whether or not it has a
					  // dataset.
					  ConfigLog.writeMetadataSourceResponse(cache.getVersion(),source.getBaseUrl(),ConfigLog.projectionCode(source.getManifestUrl()),1);
					  if(tileSource != null && tileSource.getDatasetInfo() != null) {
						  byte sourceType = ConfigLog.tileLayerCode(tileSource.getType());
						  MetadataManager.DatasetInfo dsInfo = tileSource.getDatasetInfo();

						  if (dsInfo != null && dsInfo.getBoundary() != null) {
							  ProjectionInfo projInfo = dsInfo.getBoundary();

							  String template = tileSource.getTemplate();
							  int mapCacheId = tileSource.getCacheId();
							  String id = dsInfo.getId();
							  String manifestVersion = dsInfo.getManifestVersion();
							  int size = dsInfo.getSize();
							  String displayName = dsInfo.getDisplayName();
							  double pt1Lat = dsInfo.getPoint1Lat();
							  double pt1Lon = dsInfo.getPoint1Lon();
							  double pt2Lat = dsInfo.getPoint2Lat();
							  double pt2Lon = dsInfo.getPoint2Lon();

							  byte datum = (projInfo != null) ? ConfigLog.datumCode(projInfo.getDatumName()) : (byte)0;
							  double scaleFactor = (projInfo != null) ? projInfo.getScaleFactor() : 0.0;
							  double originLatitude = (projInfo != null) ? projInfo.getOriginLatitude() : 0.0;
							  double falseEasting = (projInfo != null) ? projInfo.getFalseEasting() : -999.0;
							  double falseNorthing = (projInfo != null) ? projInfo.getFalseNorthing() : -999.0;
							  double centralMeriadian = (projInfo != null) ? projInfo.getCentralMeridian() : 0.0;
							  double standardParallel = (projInfo != null) ? projInfo.getStandardParallel() : 0.0;


							  ConfigLog.writeMetadataSourceTemplate(
										 sourceType,
										 template,
										 mapCacheId,
										 id,
										 manifestVersion,
										 size,
										 displayName,
										 pt1Lat,
										 pt1Lon,
										 pt2Lat,
										 pt2Lon,
										 datum,
										 scaleFactor,
										 originLatitude,
										 falseEasting,
										 falseNorthing,
										 centralMeriadian,
										 standardParallel
							  );
						  }
					  }
				  }
			  }
		  }
	  }
  }
  /**
    * Added in additional metadata source fields to the query.
    * {@inheritDoc}
    */
  @Override
  public void populateQuery(final TpsElement query) {
    // Screen attributes go out when the region is enabled or when the retry count is above 6; they
    // carry the region's name and its min, max and default zoom values.
    if (request.isEnabled() || NavContext.getInstance().getRetryCount() > 6) {
      AttrStrings.setString(query,
                                 "language", request.getName());
      TypedAttrReader.setNumber(query,
                           "screen-width", request.getMinZoom());
      TypedAttrReader.setNumber(query,
                           "screen-height", request.getMaxZoom());
      TypedAttrReader.setNumber(query,
                           "screen-resolution", request.getDefaultZoom());
    }

    // The flag element is created with the query as its parent and is sent only for enabled
    // regions.
    if (request.isEnabled()) {
      new TpsElement(
            "want-extended-maps", query);
    }

    // Unlike reportRequest, this path reads the entries without a null check, so they must be
    // non-null here.
    final Vector wantedContent = request.getEntries();
    final int size = wantedContent.size();

    for (int i = 0; i < size; i++) {
      final WantedContent block = (WantedContent) wantedContent.elementAt(i);
      // Each entry gets its own wanted-content node holding its country, an empty dataset-id and
      // its data type written as a name.
      final TpsElement wantedContentNode = new TpsElement(
            "wanted-content", query);

      AttrStrings.setString(wantedContentNode,
                                 "country",
                                 block.getCountry());

      AttrStrings.setString(wantedContentNode,
                                 "dataset-id",
                                 "");

      AttrStrings.setString(wantedContentNode,
                                 "type",
                                 WantedContent.toName(block.getDataType()));
    }
	// Logging runs after the query is complete, so it sees all of the entries.
	if (DebugConfig.networkEnabled) {
		reportRequest();
	}

  }

  /**
   * Superclass handling comes first, then the wrapped listener; progress, error and timeout follow
   * the same order.
   */
  @Override
  public void onRequestCancelled(final LocationRequestCallback callback) {
    super.onRequestCancelled(callback);
    listener.onRequestCancelled(callback);
  }

  @Override
  public void onRequestProgress(final LocationRequestCallback callback,
                                final int requestType) {
    super.onRequestProgress(callback, requestType);
    listener.onRequestProgress(callback, requestType);
  }

  @Override
  public void onRequestError(final LocationRequestCallback callback,
                             final NBException exception) {
    super.onRequestError(callback, exception);
    listener.onRequestError(callback, exception);
  }

  /**
   * Does not call the superclass; the listener is notified from parseResponse, or through
   * onRequestError if parsing throws.
   */
  @Override
  public void onRequestCompleted(final LocationRequestCallback callback,
                              final TpsNode response) {
    try {
      parseResponse(callback, response);
    } catch (Exception e) {
      // generate error
      onRequestError(callback,
                     new NBException(66, e));
    }
  }

  @Override
  public void onRequestTimedOut(final LocationRequestCallback callback) {
    super.onRequestTimedOut(callback);
    listener.onRequestTimedOut(callback);
  }

  @Override
  protected String getType() {
    return "metadata-source";
  }

  /**
   * Package-level access to the parsed manager; it is null before the first response.
   */
  MetadataManager getCache() {
    return cache;
  }
}
