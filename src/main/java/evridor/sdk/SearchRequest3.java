/*
 * Builds one of five kinds of search request into a TpsElement tree and handles the server's reply
 * to it. The constructor fixes the request type, and writeTo picks one builder per type. Each
 * builder combines shared helpers (location, bounding box, iteration command, search filter,
 * scheme, language) with flags specific to that kind. A static search cookie is saved from any
 * reply that carries one and is written back into later full and route requests of every instance
 * unless the parameters ask to ignore cookies. handleResponse turns a "search-error" child into an
 * NBException passed to handleError; otherwise it hands the node to the listener.
 */
package evridor.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.GeoPoint2;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.internal.data.DataXmlCodec;
import com.jalnetec.nb.internal.data.PositionSerializer;
import com.jalnetec.nb.internal.data.SearchResultParser;
import com.jalnetec.nb.search.SearchExtras;
import com.jalnetec.nb.search.singlesearch.SingleSearchParameters;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;

import java.util.Vector;

  public class SearchRequest3 extends BaseRequest {

  /**
   * Shared by all instances. It is null until the first reply that carries a search cookie, only
   * setSearchCookie assigns it, and nothing here clears it, so one reply's cookie is sent with
   * every later full or route request.
   */
  static SearchExtras searchCookie;

  /**
   * Valid codes run from 1 to 5. The constructor rejects any other value, and writeTo maps each
   * code to exactly one builder.
   */
  public static final int REQUEST_ROUTE = 0x01; //route request
  public static final int REQUEST_SUGGEST = 0x02; //suggest request
  public static final int REQUEST_FULL = 0x03; //full request
  public static final int REQUEST_ICON = 0x04; //icon request
  public static final int REQUEST_RESULT = 0x05;//result request
  protected SingleSearchParameters params;
  private int requestType;
  /**
   * The same listener given to the base class; successful replies are forwarded to it from
   * handleResponse.
   */
  private RequestStatusListener nextHandler;
  /**
   * Set from EventReporter in handleResponse, and only when setting 14 is enabled.
   */
  private int searchEventId;

  public SearchRequest3(SingleSearchParameters params, RequestStatusListener listener, int type) {
    super(params, listener);

    // Checked before any field is set, so a constructed request always matches one case of the
    // switch in writeTo, even though that switch has no default.
    if (type != REQUEST_FULL && type != REQUEST_ROUTE && type != REQUEST_SUGGEST && type != REQUEST_ICON
        && type != REQUEST_RESULT) {
      throw new IllegalArgumentException("request type parameter is invalid");
    }

    this.params = params;
    requestType = type;
    nextHandler = listener;
  }

  /**
   * The want-content-types element is added even when no flag is set, leaving it empty. Children
   * follow a fixed order: poi, address, movie, event, fuel-price, weather, coupon. For example,
   * with only the poi and weather flags set, it gets two content children, "poi" and then
   * "weather".
   */
  private void addContentTypes(TpsElement root) {
    TpsElement contentTypes = new TpsElement("want-content-types");
    if (params.isWantPoi()) {
      TpsElement content = new TpsElement("content");
      AttrStrings.setString(content, "type", "poi");
      contentTypes.addChild(content);
    }

    if (params.isWantAddress()) {
      TpsElement content = new TpsElement("content");
      AttrStrings.setString(content, "type", "address");
      contentTypes.addChild(content);
    }

    if (params.isWantMovie()) {
      TpsElement content = new TpsElement("content");
      AttrStrings.setString(content, "type", "movie");
      contentTypes.addChild(content);
    }

    if (params.isWantEvent()) {
      TpsElement content = new TpsElement("content");
      AttrStrings.setString(content, "type", "event");
      contentTypes.addChild(content);
    }

    if (params.isWantFuelPrice()) {
      TpsElement content = new TpsElement("content");
      AttrStrings.setString(content, "type", "fuel-price");
      contentTypes.addChild(content);
    }

    if (params.isWantContentWeather()) {
      TpsElement content = new TpsElement("content");
      AttrStrings.setString(content, "type", "weather");
      contentTypes.addChild(content);
    }

    if (params.isWantContentCoupon()) {
      TpsElement content = new TpsElement("content");
      AttrStrings.setString(content, "type", "coupon");
      contentTypes.addChild(content);
    }

    root.addChild(contentTypes);
  }

  /**
   * A full request writes location, box, iteration command, filter and address, in that order,
   * before the optional flags. It is the only kind that carries an address.
   */
  private void addFullParams(TpsElement root) {
    addLocation(root);
    addBox(root);
    addIterCommand(root);
    if (params.getSearchFilter() != null) {
      root.addChild(DataXmlCodec.buildSearchFilter(params.getSearchFilter()));
    }
    addAddress(root);
    if (params.isWantCompactAddress()) {
      root.addChild(new TpsElement("want-compact-address"));
    }
    if (params.isWantExtendedAddress()) {
      root.addChild(new TpsElement("want-extended-address"));
    }
    AttrStrings.setString(root, "scheme", params.getScheme());
    if (params.getLanguage() != null) {
      AttrStrings.setString(root, "language", params.getLanguage());
    }
    if (params.isWantPremium()) {
      // Created with root as its parent rather than attached with addChild; the image element
      // below is attached to it the same way.
      TpsElement wpp = new TpsElement("want-premium-placement", root);
      if (params.getDataPairs() != null && params.getDataPairs().size() > 0) {
        Vector prms = params.getDataPairs();
        for (int i = 0; i < prms.size(); i++) {
          Pair prm = (Pair) prms.elementAt(i);
          wpp.addChild(DataXmlCodec.buildFilterElement(prm));
        }
      }
      // The image is added only when a format is set and both route offsets are positive; the
      // start offset becomes width and the end offset becomes height. For example, format "png"
      // with offsets 40 and 30 gives format=png width=40 height=30, while an offset of 0 drops the
      // image entirely.
      if (params.getFormat() != null && params.getRouteOffsetStart() > 0 && params.getRouteOffsetEnd() > 0) {
        TpsElement image = new TpsElement("image", wpp);
        AttrStrings.setString(image, "format", params.getFormat());
        AttrInts.setInt(image, "width", params.getRouteOffsetStart());
        AttrInts.setInt(image, "height", params.getRouteOffsetEnd());
      }
    }

    // Echoes the cookie kept from an earlier reply back to the server.
    if (searchCookie != null && !params.isIgnoreCookies()) {
      SearchResultParser.writeProviderInfo(root, searchCookie, "search-cookie");
    }
    if (params.isWantPoiCookies()) {
      root.addChild(new TpsElement("want-poi-cookies"));
    }
  }

  /**
   * Icon requests send a location but no box, address, content types or cookie.
   */
  private void addIconParams(TpsElement root) {
    addLocation(root);
    addIterCommand(root);
    if (params.getSearchFilter() != null) {
      root.addChild(DataXmlCodec.buildSearchFilter(params.getSearchFilter()));
    }
    AttrStrings.setString(root, "scheme", params.getScheme());
    if (params.getLanguage() != null) {
      AttrStrings.setString(root, "language", params.getLanguage());
    }
    if (params.isWantIconId()) {
      root.addChild(new TpsElement("want-icon-id"));
    }
    if (params.isWantPoiCookies()) {
      root.addChild(new TpsElement("want-poi-cookies"));
    }
  }

  /**
   * Result requests send a box but no location, and they are the only kind besides route that asks
   * for a search-result id.
   */
  private void addResultParams(TpsElement root) {
    addBox(root);
    addIterCommand(root);
    if (params.getSearchFilter() != null) {
      root.addChild(DataXmlCodec.buildSearchFilter(params.getSearchFilter()));
    }
    AttrStrings.setString(root, "scheme", params.getScheme());
    if (params.getLanguage() != null) {
      AttrStrings.setString(root, "language", params.getLanguage());
    }
    if (params.isWantSearchResultId()) {
      root.addChild(new TpsElement("want-search-result-id"));
    }
    addContentTypes(root);
    if (params.isWantPoiCookies()) {
      root.addChild(new TpsElement("want-poi-cookies"));
    }
  }

  // place types: 9 = free form, 1 = street, 3 = airport
  private void addAddress(TpsElement root) {
    // With no place, or a type other than 1, 3 or 9, no address element is written at all.
    GeoPoint place = params.getPlace();
    if (place == null) {
      return;
    }
    if (place.getType() != 1 &&
        place.getType() != 9 &&
        place.getType() != 3) {
      return;
    }
    TpsElement address = new TpsElement("address");
    root.addChild(address);

    if (place.getType() == 9) {
      address.setAttr("type", "freeform");
    } else if (place.getType() == 1) {
      address.setAttr("type", "street");
    } else if (place.getType() == 3) {
      address.setAttr("type", "airport");
    }
    // An empty or null freeform is written as freeform="" only for type 9; street and airport
    // places then leave the attribute out.
    if (place.getFreeform() == null || place.getFreeform().equals("")) {
      if (place.getType() == 9) {
        address.setAttr("freeform", "");
      }
    } else {
      address.setAttr("freeform", place.getFreeform());
    }
    // Every remaining field is always written, as an empty string when null or empty. For example,
    // a null city becomes city="", so the element always carries the full set of attributes.
    if (place.getAddress() == null || place.getAddress().equals("")) {
      address.setAttr("sa", "");
    } else {
      address.setAttr("sa", place.getAddress());
    }
    if (place.getCrossStreet() == null || place.getCrossStreet().equals("")) {
      address.setAttr("xstr", "");
    } else {
      address.setAttr("xstr", place.getCrossStreet());
    }
    if (place.getStreet() == null || place.getStreet().equals("")) {
      address.setAttr("str", "");
    } else {
      address.setAttr("str", place.getStreet());
    }
    if (place.getCity() == null || place.getCity().equals("")) {
      address.setAttr("city", "");
    } else {
      address.setAttr("city", place.getCity());
    }
    if (place.getState() == null || place.getState().equals("")) {
      address.setAttr("state", "");
    } else {
      address.setAttr("state", place.getState());
    }
    if (place.getPostalCode() == null || place.getPostalCode().equals("")) {
      address.setAttr("postal", "");
    } else {
      address.setAttr("postal", place.getPostalCode());
    }
    if (place.getCounty() == null || place.getCounty().equals("")) {
      address.setAttr("county", "");
    } else {
      address.setAttr("county", place.getCounty());
    }
    if (place.getCountry() == null || place.getCountry().equals("")) {
      address.setAttr("country", "");
    } else {
      address.setAttr("country", place.getCountry());
    }
    if (place.getAirport() == null || place.getAirport().equals("")) {
      address.setAttr("airport", "");
    } else {
      address.setAttr("airport", place.getAirport());
    }
  }

  /**
   * The only place that assigns the shared cookie; handleResponse calls it only with a non-null
   * value.
   */
  private static void setSearchCookie(SearchExtras cookie) {
    searchCookie = cookie;
  }

  private void addLocation(TpsElement root) {
    // The primary position is read without a null check, unlike the secondary one, so getPosition
    // must not return null here.
    PositionInfo location = params.getPosition();
    // -999 in either coordinate marks the position as unset. For example, latitude 40.7 with
    // longitude -999 skips the position and also the directed element.
    if (location.getLatitude() != -999 && location.getLongitude() != -999) {
      root.addChild(PositionSerializer.toElement(location));
      // directed is added only for a position of type 2, and only when the route type is not 2.
      if (location.getType() == 2 && params.getRouteType() != 2) {
        TpsElement directed = new TpsElement("directed");
        root.addChild(directed);
      }
    }
    PositionInfo secondary = params.getSecondaryLocation();
    if ((secondary != null) && (secondary.getLatitude() != -999 && secondary.getLongitude() != -999)) {
      root.addChild(PositionSerializer.toElement(secondary));
    }
  }

  private void addBox(TpsElement root) {
    // Both corners are required; a single corner adds nothing.
    if ((params.getBoxStart() != null) && (params.getBoxEnd() != null)) {
      TpsElement box = new TpsElement("box");
      root.addChild(box);
      box.addChild(GeoPoint2.fromLocation(params.getBoxStart()));
      box.addChild(GeoPoint2.fromLocation(params.getBoxEnd()));
    }
  }

  // iteration commands: 2 = next, 3 = previous, anything else = start
  private void addIterCommand(TpsElement root) {
    // Every builder adds an iteration command, so each request kind carries paging state.
    TpsElement iterCommand = new TpsElement("iter-command");
    root.addChild(iterCommand);
    iterCommand.setAttr("state", (byte[]) params.getIterState());
    // For example, command 2 gives "next", 3 gives "prev", and any other value, such as 0 or 1,
    // gives "start".
    AttrStrings.setString(iterCommand, "command",
                          params.getIterCommand() == 2 ? "next" :
                          (params.getIterCommand() == 3 ? "prev" : "start"));
    // The page size sent is the configured maximum number of results.
    AttrInts.setInt(iterCommand, "number", params.getMaxResults());
  }

  /**
   * Suggest requests send location, box and content types but no address, premium placement or
   * cookie.
   */
  private void addSuggestParams(TpsElement root) {
    addLocation(root);
    addBox(root);
    addIterCommand(root);
    if (params.getSearchFilter() != null) {
      root.addChild(DataXmlCodec.buildSearchFilter(params.getSearchFilter()));
    }
    AttrStrings.setString(root, "scheme", params.getScheme());
    if (params.getLanguage() != null) {
      AttrStrings.setString(root, "language", params.getLanguage());
    }
    if (params.isWantSuggestDistance()) {
      root.addChild(new TpsElement("want-suggest-distance"));
    }
    if (params.isWantDistanceToUser()) {
      root.addChild(new TpsElement("want-distance-to-user"));
    }
    if (params.isWantCompactAddress()) {
      root.addChild(new TpsElement("want-compact-address"));
    }
    if (params.isWantExtendedAddress()) {
      root.addChild(new TpsElement("want-extended-address"));
    }
    if (params.isWantIconId()) {
      root.addChild(new TpsElement("want-icon-id"));
    }
    addContentTypes(root);
  }

  /**
   * Route requests carry the most flags and, like full requests, send the shared cookie.
   */
  private void addRouteParams(TpsElement root) {
    addLocation(root);
    addBox(root);
    addIterCommand(root);
    if (params.getSearchFilter() != null) {
      root.addChild(DataXmlCodec.buildSearchFilter(params.getSearchFilter()));
    }
    AttrStrings.setString(root, "scheme", params.getScheme());
    byte[] rId = params.getRouteID();

    // Without a route id, neither a corridor nor a route-id attribute is written.
    if (rId != null) {
      // Route type 2 puts the id in a route-corridor child together with the distance and an
      // optional width; any other type puts it directly on root as an attribute.
      if (params.getRouteType() == 2) {
        TpsElement rc = new TpsElement("route-corridor", root);
        rc.setAttr("route-id", rId);
        TypedAttrReader.setTyped(rc, "distance", params.getRouteDistance());
        // A width of 0 leaves the attribute out.
        if (params.getWidth() != 0) {
          TypedAttrReader.setTyped(rc, "width", params.getWidth());
        }
        // Without a search filter this logging gets no categories. Only filter pairs keyed "category"
        // are collected for it.
        if (DebugConfig.networkEnabled) {
          Vector categories = new Vector();
          // The filter count is 0 when no filter is set, so the loop is skipped instead of calling
          // getFilter on null.
          int size = params.getSearchFilter() != null ? params.getSearchFilter().getFilterCount() : 0;
          for (int i = 0; i < size; i++) {
            Pair filter = params.getSearchFilter().getFilter(i);
            if (filter.getKey().equals("category")) {
              categories.addElement(filter.getValue());
            }
          }
          ConfigLog.writePoiSearchAlongRoute(params.getPosition().getLatitude(), params.getPosition()
                             .getLongitude(), params.getRouteDistance(), params.getWidth(), "", params
                             .getScheme(), params.getMaxResults(), categories);
        }
      } else {
        root.setAttr("route-id", rId);
      }
    }
    if (params.getLanguage() != null) {
      AttrStrings.setString(root, "language", params.getLanguage());
    }
    if (params.isWantPremium()) {
      TpsElement wpp = new TpsElement("want-premium-placement", root);
      if (params.getDataPairs() != null && params.getDataPairs().size() > 0) {
        Vector prms = params.getDataPairs();
        for (int i = 0; i < prms.size(); i++) {
          Pair prm = (Pair) prms.elementAt(i);
          wpp.addChild(DataXmlCodec.buildFilterElement(prm));
        }
      }
      // Same rule as in full requests: format set and both offsets positive, with the start and
      // end offsets sent as width and height.
      if (params.getFormat() != null && params.getRouteOffsetStart() > 0 && params.getRouteOffsetEnd() > 0) {
        TpsElement image = new TpsElement("image", wpp);
        AttrStrings.setString(image, "format", params.getFormat());
        AttrInts.setInt(image, "width", params.getRouteOffsetStart());
        AttrInts.setInt(image, "height", params.getRouteOffsetEnd());
      }
    }
    if (params.isWantResultDescription()) {
      root.addChild(new TpsElement("want-result-description"));
    }
    if (params.isWantRelatedSearch()) {
      root.addChild(new TpsElement("want-related-search"));
    }
    if (params.isWantSearchResultId()) {
      root.addChild(new TpsElement("want-search-result-id"));
    }
    if (params.isWantCompactAddress()) {
      root.addChild(new TpsElement("want-compact-address"));
    }
    if (params.isWantExtendedAddress()) {
      root.addChild(new TpsElement("want-extended-address"));
    }
    if (params.isWantHoursOfOperation()) {
      root.addChild(new TpsElement("want-structured-hours-of-operation"));
    }
    if (searchCookie != null && !params.isIgnoreCookies()) {
      SearchResultParser.writeProviderInfo(root, searchCookie, "search-cookie");
    }
    if (params.isWantDistanceToUser()) {
      TpsElement distanceToUser = new TpsElement("want-distance-to-user");
      root.addChild(distanceToUser);
    }
    if (params.isWantPoiCookies()) {
      root.addChild(new TpsElement("want-poi-cookies"));
    }
    addContentTypes(root);
  }

  public String getQuery() {
    return params.getQuery();
  }

  public SingleSearchParameters getParams() {
    return params;
  }

  /**
   * Fills a root element supplied by the caller; the constructor's type check guarantees that one
   * case runs.
   */
  @Override
  public void writeTo(TpsElement root) {

    switch (requestType) {
    case REQUEST_FULL:
      addFullParams(root);
      break;
    case REQUEST_ROUTE:
      addRouteParams(root);
      break;
    case REQUEST_SUGGEST:
      addSuggestParams(root);
      break;
    case REQUEST_ICON:
      addIconParams(root);
      break;
    case REQUEST_RESULT:
      addResultParams(root);
      break;
    }
  }

  @Override
  public void handleResponse(LocationRequestCallback request, TpsNode node) {

    // The cookie is read before the error check, so a cookie in an error reply is still kept.
    SearchExtras cookie = SearchResultParser.parseProviderInfo(node, "search-cookie");

    // A reply without a cookie leaves the earlier cookie in place.
    if (cookie != null) {
      setSearchCookie(cookie);
    }
    // The event cookie may be null here, and it still overwrites the one held in params. The query
    // is recorded together with its invocation context when one is set.
    if (NavContext.getInstance().getSettings().isEnabled(14)) {
      SearchExtras eventCookie = SearchResultParser.parseProviderInfo(node,
          "search-event-cookie");
      params.setExtras(eventCookie);

      // A route session selects the session-aware report; otherwise the default report is used.
      searchEventId = (params.getRouteSession() != null) ? EventReporter.search(
          params, params.getRouteSession()) : EventReporter.searchDefault(params);
    }

    // A search-error child sends the reply to handleError instead of the listener, so a given
    // response takes exactly one of the two paths.
    TpsNode error = AttrChild.getChild(node, "search-error");
    if (error != null) {
      // The error's numeric code becomes the code of the NBException.
      int code = (int) TypedAttrReader.getInt(error, "code");
      NBException e = new NBException(code);

      handleError(request, e);
    } else {
      nextHandler.onRequestCompleted(request, node);
    }
  }

  /**
   * Request type name reported to the base class.
   */
  @Override
  protected String getType() {
    return "search";
  }

}
