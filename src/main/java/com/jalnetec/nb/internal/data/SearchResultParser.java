/*
 * Turns a tree of TpsNode response elements into search result objects, and writes provider
 * cookies back out with writeProviderInfo. The main entry point is parseSearchResults. It sends
 * responses that carry fuel-price-summary to parseFuelPriceList. Otherwise it passes each
 * proxmatch child through parsePlaceResult and tags the result with a cookie from
 * createResultCookie, built from the request phase and the running index. Per-result helpers read
 * distance, the place child, poi-content, search-filter, related-search and events, and "file"
 * children of the response are attached to the whole result list. All methods are static and share
 * no state beyond the opinion key constant.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DetailedEntity;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.PlaceAtOrigin;
import com.jalnetec.nb.data.EventListing;
import com.jalnetec.nb.data.PlaceNearby;
import com.jalnetec.nb.data.PlaceResult;
import com.jalnetec.nb.data.PlaceWithEvents;
import com.jalnetec.nb.data.SearchResult;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.data.TrafficIncidentResult;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.nb.search.PoiData;
import com.jalnetec.nb.search.SearchExtras;
import com.jalnetec.nb.search.SearchFilterHolder;
import com.jalnetec.nb.search.singlesearch.RelatedSearch;
import com.jalnetec.nb.search.singlesearch.SingleSearchFilter;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrFloats;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.TypedAttrReader;
import com.jalnetec.util.stream.Base64Codec;

import java.io.IOException;
import java.util.Enumeration;

import evridor.sdk.BaseRequest;
import evridor.sdk.ByteFilter;
import evridor.sdk.DebugLog2;
import com.jalnetec.nb.search.OperatingHours;
import evridor.sdk.PoiResult;
import evridor.sdk.PoiSearchResult;
import evridor.sdk.PoiSearchResult2;
import evridor.sdk.ReviewSummary;
import evridor.sdk.SearchRequestData;
import evridor.sdk.SearchSuggestionData;
import evridor.sdk.TimeRange;

public class SearchResultParser {
	/**
	 * Key of a poi-content pair that goes to the opinion index list instead of the general content
	 * map; parsePoiContent matches it without regard to case.
	 */
	private static final String OPINION_INDICES = "OpinionIndices";

	/**
	 * Builds a SearchRequestData from the named child's "provider-id" string and raw "state"
	 * bytes, and returns null when that child is absent. The attribute names match those used by
	 * writeProviderInfo.
	 */
	public static SearchExtras parseProviderInfo(TpsNode node, String name) {
		SearchRequestData result = null;
		TpsNode parentNode = AttrChild.getChild(node, name);

		if (parentNode != null) {
			String providerId = AttrStrings.getString(parentNode, "provider-id");
			byte[] state = parentNode.getAttr("state");

			result = new SearchRequestData(providerId, state);
		}

		return result;
	}

	/**
	 * Parses every proxmatch child as a fuel station. parseSearchResults also reaches this method
	 * when the response has fuel-price-summary.
	 */
	public static PoiSearchResult parseFuelPriceList(TpsNode node,
			BaseRequest oRequest) {
		PoiSearchResult result = new PoiSearchResult();

		Enumeration resultNodes = node.findChild("proxmatch");
		int idx = 0;

		while (resultNodes.hasMoreElements()) {
			TpsNode parentNode = (TpsNode) resultNodes.nextElement();
			PlaceNearby placeSearchResult = parseFuelPlace(parentNode);

			// The index counts proxmatch children from zero in document order, so the first
			// station gets offset 0, the second 1, and so on.
			ByteFilter cookie = createResultCookie(oRequest, idx);

			placeSearchResult.setSearchInfo(cookie);
			placeSearchResult
					.setUnMappable(AttrChild.hasChild(parentNode, "unmappable"));

			result.addResult(placeSearchResult);

			idx++;
		}

		// The summary and file attachments come from the response root and are added only after
		// all places are in the list.
		FuelPriceParser.addFuelPriceSummary(node, result);
		parseFiles(node, result);

		return result;
	}

	/**
	 * Fills the caller's existing SearchResult from the first proxmatch's poi-content instead of
	 * creating a new one. If either element is missing, the returned list is empty and
	 * searchResult is left untouched.
	 */
	public static PoiSearchResult parseAndAppendResults(TpsNode response,
			BaseRequest oRequest, SearchResult searchResult) {
		PoiSearchResult result = new PoiSearchResult();

		TpsNode proxmatchNode = AttrChild.getChild(response, "proxmatch");

		if (proxmatchNode == null) {
			return result;
		}

		TpsNode contentNode = AttrChild.getChild(proxmatchNode, "poi-content");

		if (contentNode == null) {
			return result;
		}

		parsePoiContent(searchResult, contentNode);

		result.addResult(searchResult);
		parseFiles(response, result);
		return result;
	}

	/**
	 * Stores the request phase as the min value and the result position as the max value; for
	 * example, phase 3 and the third result give min 3 and max 2.
	 */
	public static ByteFilter createResultCookie(BaseRequest oRequest,
			int offset) {
		ByteFilter oCookie = new ByteFilter();

		oCookie.setMinValue(oRequest.getPhase());
		oCookie.setMaxValue(offset);

		return oCookie;
	}

	/**
	 * Sorts the pair children into opinion indices and general content, then reads hours and
	 * vendor content from the same node. The assembled PoiSearchResult2 is set on searchResult
	 * only as the last step.
	 */
	private static void parsePoiContent(SearchResult searchResult,
			TpsNode contentNode) {
		String id = AttrStrings.getOptionalString(contentNode, "id");
		PoiSearchResult2 result = new PoiSearchResult2(id);

		Enumeration contentNodes = contentNode.findChild("pair");

		while (contentNodes.hasMoreElements()) {
			TpsNode node = (TpsNode) contentNodes.nextElement();
			Pair pair = DataXmlCodec.parsePair(node);

			if (OPINION_INDICES.equalsIgnoreCase(pair.getKey())) {
				result.addOpinionIndex(pair);
			} else {
				result.putContent(pair);
			}
		}

		parseHoursOfOperation(contentNode, searchResult);
		parseVendorContent(contentNode, searchResult);
		searchResult.setRequestInfo(result);
	}

	/**
	 * Each vendor-content child becomes one ReviewSummary, added in document order; when there are
	 * none, nothing is added.
	 */
	private static void parseVendorContent(TpsNode node,
			SearchResult searchResult) {
		Enumeration nodeEnum = node.findChild("vendor-content");

		while (nodeEnum.hasMoreElements()) {
			TpsNode childNode = (TpsNode) nodeEnum.nextElement();
			ReviewSummary summary = new ReviewSummary(childNode);

			searchResult.addItem(summary);
		}
	}

	/**
	 * Writes no element when extras is null, so parseProviderInfo later returns null for that
	 * name.
	 */
	public static void writeProviderInfo(TpsElement writer,
			SearchExtras extras, String name) {
		if (extras != null) {
			TpsElement output = new TpsElement(name, writer);

			output.addStringAttr("provider-id", extras.getPayloadKey());
			output.addAttr("state", extras.getPayload());
		}
	}

	/**
	 * Picks the branch by looking for fuel-product under the place child. Fuel stations go through
	 * parseFuelPlace with the whole result node; everything else takes the generic path below.
	 */
	public static SearchResult parsePlaceResult(TpsNode node) {
		SearchResult result = null;
		TpsNode parentNode = AttrChild.getChild(node, "place");

		if (AttrChild.hasChild(parentNode, "fuel-product")) {
			result = parseFuelPlace(node);
		} else {
			double distance = parseDistance(node);
			Place2 place = PlaceXmlMapper.parsePlace(parentNode);

			result = new SearchResult(place, distance);
			result.setLocation(parsePoiInfo(node));

			parseFilterInto(node, result);

			result.setUnMappable(AttrChild.hasChild(node, "unmappable"));

			// accuracy is optional; when it is absent the result keeps its default accuracy.
			if (node.hasAttr("accuracy")) {
				result.setAccuracy((int) TypedAttrReader
						.readLong(node, "accuracy"));
			}

			// At most one related search is added here, because parseRelatedSearch keeps only the
			// last element.
			SearchSuggestionData relatedSearchData = parseRelatedSearch(node);
			if (relatedSearchData != null) {
				result.addRelatedSearch(new RelatedSearch(relatedSearchData));
			}

			TpsNode contentNode = AttrChild.getChild(node, "poi-content");

			if (contentNode != null) {
				parsePoiContent(result, contentNode);
			}

			// Events are parsed only on the non-fuel branch.
			parseEvents(node, result);
		}

		return result;
	}

	/**
	 * Adds extapp-content notes to the station place before wrapping it, then attaches poi info,
	 * filter and poi content to the wrapper. It reads no related searches, events, accuracy or
	 * unmappable; parseFuelPriceList sets unmappable itself.
	 */
	public static PlaceNearby parseFuelPlace(TpsNode node) {
		double distance = parseDistance(node);

		TpsNode placeNode = AttrChild.getChild(node, "place");
		DetailedEntity place = PlaceXmlMapper.parseGasStation(placeNode);
		parseExtAppContent(node, place);

		PlaceNearby searchResult = new PlaceNearby(place, distance);
		searchResult.setLocation(parsePoiInfo(node));
		parseFilterInto(node, searchResult);

		TpsNode contentNode = AttrChild.getChild(node, "poi-content");

		if (contentNode != null) {
			parsePoiContent(searchResult, contentNode);
		}

		return searchResult;
	}

	/**
	 * Event-place variant: adds extapp notes, poi info and filter, but does not parse the
	 * poi-content details.
	 */
	public static PlaceResult parseLocalPlace(TpsNode node) {
		double distance = parseDistance(node);
		TpsNode placeNode = AttrChild.getChild(node, "place");
		PlaceWithEvents place = PlaceXmlMapper.parseEventPlace(placeNode);
		parseExtAppContent(node, place);

		PlaceResult result = new PlaceResult(place, distance);
		result.setLocation(parsePoiInfo(node));
		parseFilterInto(node, result);
		return result;
	}

	/**
	 * Traffic incident variant that reads only distance, place and filter.
	 */
	public static TrafficIncidentResult parseSimplePlace(TpsNode node) {
		double distance = parseDistance(node);
		TpsNode placeNode = AttrChild.getChild(node, "place");
		TrafficIncident2 place = PlaceXmlMapper
				.parseTrafficIncident(placeNode);
		TrafficIncidentResult searchResult = new TrafficIncidentResult(place,
				distance);
		parseFilterInto(node, searchResult);
		return searchResult;
	}

	/**
	 * Weather variant; parseCompactPlaceList repeats these steps inline and adds a cookie.
	 */
	public static PlaceAtOrigin parseCompactPlace(TpsNode node) {
		double distance = parseDistance(node);
		TpsNode placeNode = AttrChild.getChild(node, "place");

		WeatherPlace place = PlaceXmlMapper.parseWeatherPlace(placeNode);

		PlaceAtOrigin searchResult = new PlaceAtOrigin(place, distance);

		parseFilterInto(node, searchResult);

		return searchResult;
	}

	/**
	 * Distance is read from the result node itself, not from its place child.
	 */
	private static double parseDistance(TpsNode node) {
		return AttrDoubles.readDouble(node, "distance");
	}

	// Only the last related-search element is kept.
	public static SearchSuggestionData parseRelatedSearch(TpsNode node) {
		SearchSuggestionData relatedSearchData = null;

		Enumeration nodeEnum = node.findChild("related-search");

		if (nodeEnum == null) {
			return null;
		}

		while (nodeEnum.hasMoreElements()) {
			TpsNode childNode = (TpsNode) nodeEnum.nextElement();
			// A new object is made for each element and replaces the previous one, which is why
			// only the last is kept; with no elements, null is returned.
			relatedSearchData = new SearchSuggestionData();

			String line1 = AttrStrings.getOptionalString(childNode, "line1");
			relatedSearchData.setLine1(line1);

			TpsNode filterNode = AttrChild.getChild(childNode, "search-filter");

			if (filterNode != null) {
				SingleSearchFilter filter = parseFilterElement(filterNode);
				relatedSearchData.setFilter(filter);
			}
		}

		return relatedSearchData;
	}

	/**
	 * Returns null when there is no poi-content child. The premium-placement and enhanced-poi
	 * flags are read from the result node itself, while everything else comes from poi-content.
	 */
	public static PoiData parsePoiInfo(TpsNode node) {
		PoiResult data = null;
		boolean premiumPlacement = AttrChild.hasChild(node,
				"premium-placement");
		boolean enhancedContent = AttrChild.hasChild(node,
				"enhanced-poi");
		TpsNode poiNode = AttrChild.getChild(node, "poi-content");

		if (poiNode != null) {
			data = new PoiResult();
			data.setEnhanced(enhancedContent);
			data.setPremium(premiumPlacement);
			data.setID(AttrStrings.getString(poiNode, "id"));

			TpsNode formatedTextNode = AttrChild.getChild(poiNode,
					"formatted-text");
			data.setChain(EventCodec
					.parseFormattedText(formatedTextNode));

			Enumeration nodeEnum = poiNode.findChild("pair");

			while (nodeEnum.hasMoreElements()) {
				TpsNode childNode = (TpsNode) nodeEnum.nextElement();
				data.addDataPair(DataXmlCodec.parsePair(childNode));
			}

			TpsNode overallRatingNode = AttrChild
					.getChild(poiNode, "overall-rating");

			// The rated flag and rating are set only when overall-rating exists; otherwise they
			// keep their defaults.
			if (overallRatingNode != null) {
				data.setRated(true);
				data.setRating(AttrFloats.readNumber(overallRatingNode,
						"average-rating"));
				data.setDistance((int) TypedAttrReader.readLong(
						overallRatingNode, "rating-count"));
			}

			TpsNode taglineNode = AttrChild.getChild(poiNode, "tagline");
			if (taglineNode != null) {
				data.setTagline(AttrStrings.getOptionalString(taglineNode, "text"));
			}

			TpsNode iconNode = AttrChild.getChild(poiNode, "icon");

			if (iconNode != null) {
				// A decode failure is logged and only the icon is skipped; the rest of the data is
				// still filled in.
				try {
					byte[] icon = Base64Codec.getInstance().decode(
							AttrStrings.getRawBytes(iconNode, "image"));
					data.setPremiumIcon(icon);
				}
				catch (IOException e) {
					DebugLog2.logExceptionLevel(e,
							2199023255552L, (byte) 1);
				}
			}

			// Two provider cookies are read from poi-content, and each is null when its element is
			// missing.
			data.setAddressInfo(parseProviderInfo(poiNode, "golden-cookie"));
			data.setCategoryInfo(parseProviderInfo(poiNode, "place-event-cookie"));

			TpsNode extendedNode = AttrChild.getChild(poiNode,
					"has-extended-details");
			// The presence of has-extended-details alone sets the flag; its attributes are not
			// read.
			if (extendedNode != null) {
				data.setSponsored(true);
			}
		}

		return data;
	}

	/**
	 * Returns null when there is no spelling-suggestion; otherwise it wraps a SimpleSearchFilter
	 * built from that element's search-filter child.
	 */
	public static SearchFilterHolder parseSpellingSuggestion(TpsNode node) {
		SearchFilterHolder holder = null;
		TpsNode parentNode = AttrChild.getChild(node,
				"spelling-suggestion");
		if (parentNode != null) {
			SimpleSearchFilter suggestedFilter = new SimpleSearchFilter(
					AttrChild.getChild(parentNode, "search-filter"));
			holder = new SearchFilterHolder(suggestedFilter);
		}
		return holder;
	}

	/**
	 * Finds search-filter under node and then handles result-style the same way as
	 * parseFilterElement; returns null when the child is absent.
	 */
	public static SingleSearchFilter parseSearchFilter(TpsNode node) {
		TpsNode filterNode = AttrChild.getChild(node, "search-filter");
		SingleSearchFilter filter = null;

		if (filterNode != null) {
			filter = new SingleSearchFilter(filterNode);
			TpsNode resultStyleNode = AttrChild.getChild(filterNode,
					"result-style");

			if (resultStyleNode != null) {
				filter.setResultStyle(AttrStrings.getString(resultStyleNode, "key"));
			}
		}

		return filter;
	}

	/**
	 * Takes the filter element itself, and a null argument gives null. When result-style is
	 * present, its key is copied onto the filter.
	 */
	public static SingleSearchFilter parseFilterElement(TpsNode filterNode) {
		SingleSearchFilter filter = null;

		if (filterNode != null) {
			filter = new SingleSearchFilter(filterNode);
			TpsNode resultStyleNode = AttrChild.getChild(filterNode,
					"result-style");

			if (resultStyleNode != null) {
				filter.setResultStyle(AttrStrings.getString(resultStyleNode, "key"));
			}
		}

		return filter;
	}

	/**
	 * Fuel responses are handed over whole, so search-event-cookie is not read for them.
	 */
	public static PoiSearchResult parseSearchResults(TpsNode response,
			BaseRequest oRequest) {
		if (AttrChild.hasChild(response, "fuel-price-summary")) {
			return parseFuelPriceList(response, oRequest);
		}

		PoiSearchResult result = new PoiSearchResult();
		// extras stays null when the response has no search-event-cookie.
		result.setExtras(parseProviderInfo(response, "search-event-cookie"));
		Enumeration resultNodes = response.findChild("proxmatch");
		int idx = 0;

		while (resultNodes.hasMoreElements()) {
			TpsNode parentNode = (TpsNode) resultNodes.nextElement();

			// Each result's cookie offset is its zero-based position among the proxmatch children.
			SearchResult searchResult = parsePlaceResult(parentNode);

			ByteFilter cookie = createResultCookie(oRequest, idx);

			searchResult.setSearchInfo(cookie);

			result.addResult(searchResult);

			idx++;
		}

		parseFiles(response, result);

		return result;
	}

	/**
	 * Each extapp-content child becomes one note on the place, built by DataXmlCodec.parsePairSet.
	 */
	private static void parseExtAppContent(TpsNode parentNode,
			Place2 place) {
		Enumeration extAppContent = parentNode.findChild("extapp-content");

		while (extAppContent.hasMoreElements()) {
			place.addNote(DataXmlCodec.parsePairSet((TpsNode) extAppContent.nextElement()));
		}
	}

	/**
	 * When there is no search-filter child, the result's existing filter is left unchanged.
	 */
	private static void parseFilterInto(TpsNode parentNode,
			SearchResult searchResult) {
		SingleSearchFilter filter = SearchResultParser
				.parseSearchFilter(parentNode);

		if (filter != null) {
			searchResult.setSearchFilter(filter);
		}
	}

	/**
	 * Each file child maps its name to its data bytes; repeated names are passed to putAttribute
	 * in document order.
	 */
	private static void parseFiles(TpsNode parentNode, PoiSearchResult result) {
		Enumeration fileNodes = parentNode.findChild("file");

		while (fileNodes.hasMoreElements()) {
			TpsNode fileNode = (TpsNode) fileNodes.nextElement();
			String fileName = AttrStrings.getString(fileNode, "name");
			byte[] fileData = fileNode.getAttr("data");

			result.putAttribute(fileName, fileData);
		}
	}

	/**
	 * Numbers weather results the same way as parseSearchResults, but reads no file attachments or
	 * extras.
	 */
	public static PoiSearchResult parseCompactPlaceList(TpsNode response,
			BaseRequest oRequest) {
		PoiSearchResult result = new PoiSearchResult();

		Enumeration resultNodes = response.findChild("proxmatch");
		int idx = 0;

		while (resultNodes.hasMoreElements()) {
			PlaceAtOrigin weatherResult = null;

			TpsNode parentNode = (TpsNode) resultNodes.nextElement();

			double distance = parseDistance(parentNode);
			WeatherPlace place = PlaceXmlMapper.parseWeatherPlace(AttrChild.getChild(
					parentNode, "place"));
			weatherResult = new PlaceAtOrigin(place, distance);
			parseFilterInto(parentNode, weatherResult);

			ByteFilter cookie = createResultCookie(oRequest, idx);

			weatherResult.setSearchInfo(cookie);
			result.addResult(weatherResult);

			idx++;
		}

		return result;
	}

	/**
	 * Hours stay unset when hours-of-operation is absent, and utc-offset is applied only when it
	 * is non-empty.
	 */
	private static void parseHoursOfOperation(TpsNode poiContentNode,
			SearchResult searchResult) {
		TpsNode hoursNode = AttrChild.getChild(poiContentNode,
				"hours-of-operation");
		if (hoursNode == null) {
			return;
		}
		OperatingHours metaInfo = new OperatingHours();
		String timezoneOffset = AttrStrings.getOptionalString(hoursNode, "utc-offset");
		if ((timezoneOffset != null) && (!timezoneOffset.equals(""))) {
			metaInfo.setUtcOffset(timezoneOffset);
		}
		Enumeration timeRangeNodes = hoursNode.findChild("time-range");
		while (timeRangeNodes.hasMoreElements()) {
			TpsNode rangeNode = (TpsNode) timeRangeNodes.nextElement();
			// Each time-range reads day-of-week, start-time and end-time as longs and narrows them
			// to int.
			TimeRange timeRange = new TimeRange(
					(int) TypedAttrReader.readLong(
							rangeNode, "day-of-week"), (int) TypedAttrReader.readLong(
							rangeNode, "start-time"), (int) TypedAttrReader.readLong(
							rangeNode, "end-time"));

			metaInfo.addTimeRange(timeRange);
		}
		searchResult.setHoursOfOperation(metaInfo);
	}

	/**
	 * Events for which EventCodec returns null are skipped, and the rest are added in document
	 * order.
	 */
	private static void parseEvents(TpsNode resultNode, SearchResult result) {
		Enumeration eventNodes = resultNode.findChild("event");

		while (eventNodes.hasMoreElements()) {
			EventListing event = null;
			TpsNode eventNode = (TpsNode) eventNodes.nextElement();

			if (eventNode != null) {
				event = EventCodec.parseEvent(eventNode);

				if (event != null) {
					result.addEvent(event);
				}
			}
		}
	}
}
