/*
 * Holds one search query event and converts it between TPS nodes and an XML string. fromTps reads
 * three optional string attributes and three child objects. toTps writes back only the fields that
 * are set, while toXml builds the markup by hand. An event can be built either from a node or
 * through the setters before it is converted.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrStrings;

/**
 *	A search query event that converts to and from TPS and XML.
 */
public class SearchQueryEvent {
	private String asrProviderSessionId;
	private SearchEventCookie searchEventCookie;
	private GeoPoint point;
	private SearchFilter searchFilter;
	private String inputMethod;
	private String scheme;
	private static final int SEARCH_QUERY_EVENT_CLASS_ID = 90;
	private static final int SEARCH_QUERY_EVENT_VERSION = 7;

	/**
	 * create a SearchQueryEvent instance from TpsNode
	 */
	public static SearchQueryEvent fromTps(TpsNode node) {
		// A null node yields null rather than an empty event.
		if (node == null)
			return null;
		SearchQueryEvent instance = new SearchQueryEvent();
		TpsNode child = null;

		// A missing optional attribute leaves its field null, and toTps then omits it.
		instance.setAsrProviderSessionId(AttrStrings.getOptionalString(node, "asr-provider-session-id"));
		instance.setInputMethod(AttrStrings.getOptionalString(node, "input-method"));

		// The child lookup result is passed straight to each parser, so how an absent child is
		// handled depends on GeoPoint, SearchEventCookie and SearchFilter.
		child = AttrChild.getChild(node, "point");
		instance.setPoint(GeoPoint.fromElement(child));
		instance.setScheme(AttrStrings.getOptionalString(node, "scheme"));

		child = AttrChild.getChild(node, "search-event-cookie");
		instance.setSearchEventCookie(SearchEventCookie.fromTpsElement(child));

		child = AttrChild.getChild(node, "search-filter");
		instance.setSearchFilter(SearchFilter.parse(child));

		return instance;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public TpsElement toTps() {
		TpsElement node = new TpsElement("search-query-event");
		// Null fields are skipped, so a round trip through fromTps keeps absent values absent.
		// Entries are written in the order session id, input method, point, scheme, cookie,
		// filter.
		if (asrProviderSessionId != null) {AttrStrings.addString(node, "asr-provider-session-id", asrProviderSessionId);}
		if (inputMethod != null) {AttrStrings.addString(node, "input-method", inputMethod);}
        if (point != null) {
            node.addChild(point.toElement());
        }
        if (scheme != null) {AttrStrings.addString(node, "scheme", scheme);}

        if (searchEventCookie != null) {
            node.addChild(searchEventCookie.toTpsElement());
        }
        if (searchFilter != null) {
            node.addChild(searchFilter.toElement());
        }

        return node;
	}

	/**
	 * 
	 * @return current session ID
	 */
	public String getAsrProviderSessionId() {
		return asrProviderSessionId;
	}

	/**
	 * 
	 * @return search cookie
	 */
	public SearchEventCookie getSearchEventCookie() {
		return searchEventCookie;
	}

	/**
	 * 
	 * @return search filter
	 */
	public SearchFilter getSearchFilter() {
		return searchFilter;
	}

	public void setSearchEventCookie(SearchEventCookie searchEventCookie) {
		this.searchEventCookie = searchEventCookie;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	public void setSearchFilter(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}

	public void setInputMethod(String inputMethod) {
		this.inputMethod = inputMethod;
	}

	public String getScheme() {
		return scheme;
	}

	public void setAsrProviderSessionId(String asrProviderSessionId) {
		this.asrProviderSessionId = asrProviderSessionId;
	}

	public String toXml() {
		StringBuffer buffer = new StringBuffer();
		// Unlike toTps, this always emits the three string fields, and a null value gives an empty
		// element. For example, with no scheme it writes <scheme attribute="true"
		// type="string"></scheme>.
		buffer.append("<search-query-event attribute=\"false\">");
		String field = this.asrProviderSessionId;
		String Sfield = "asr-provider-session-id";
		buffer.append("<" + Sfield + " attribute=\""+ true +"\" type=\"string\">");
		if (field != null) {
			buffer.append(this.asrProviderSessionId);
		} else { buffer.append("");}
		buffer.append("</" + Sfield + ">");

		field = this.inputMethod;
		Sfield = "input-method";
		buffer.append("<" + Sfield + " attribute=\""+ true +"\" type=\"string\">");
		if (field != null) {
			buffer.append(this.inputMethod);
		} else { buffer.append("");}
		buffer.append("</" + Sfield + ">");

		field = this.scheme;
		Sfield = "scheme";
		buffer.append("<" + Sfield + " attribute=\""+ true +"\" type=\"string\">");
		if (field != null) {
			buffer.append(this.scheme);
		} else { buffer.append("");}
		buffer.append("</" + Sfield + ">");

		// Here the object children come after all the string fields, unlike the order used in
		// toTps, and each appears only when set.
		if (this.point!=null) {
			buffer.append(this.point.toXml());}
		if (this.searchEventCookie!=null) {
			buffer.append(this.searchEventCookie.toXml());}
		if (this.searchFilter!=null) {
			buffer.append(this.searchFilter.toXml());}
		buffer.append("</search-query-event>");
		return buffer.toString();
	}

	public String getInputMethod() {
		return inputMethod;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
}
