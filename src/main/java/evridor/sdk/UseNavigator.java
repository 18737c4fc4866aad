/*
 * Converts a use-navigator message, with place and route-style children, between a TPS node and
 * this object, and renders it as XML.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;

public class UseNavigator {

	private Place2 place;

	private static final int TYPE_CODE = 106;
	private static final int FLAG_CODE = 0;
	private RouteStyle routeStyle;

	/**
	 * Returns null for a null node. Each child lookup result is passed to its parser without a
	 * check.
	 */
	public static UseNavigator fromTps(TpsNode node) {
		if (node == null)
			return null;
		UseNavigator useNavigator = new UseNavigator();
		useNavigator.setPlace(Place2.parse(AttrChild.getChild(node, "place")));
		useNavigator.setRouteStyle(RouteStyle.parse(AttrChild.getChild(node, "route-style")));
		return useNavigator;
	}

	/**
	 * Adds place before route style and skips either one when null; toXml uses the same order.
	 */
	public TpsElement toTps() {
		TpsElement node = new TpsElement("use-navigator");

		if (this.place != null) {
			node.addChild(this.place.toElement());
		}
		if (this.routeStyle != null) {
			node.addChild(this.routeStyle.toElement());
		}

		return node;
	}

	public Place2 getPlace() {
		return this.place;
	}

	public RouteStyle getRouteStyle() {
		return this.routeStyle;
	}

	public void setPlace(Place2 place) {
		this.place = place;
	}

	public void setRouteStyle(RouteStyle routeStyle) {
		this.routeStyle = routeStyle;
	}

	public String toXml() {
		StringBuffer xml = new StringBuffer();

		xml.append("<use-navigator attribute=\"false\">");

		if (this.place != null) {
			xml.append(this.place.toXml());
		}

		if (this.routeStyle != null) {
			xml.append(this.routeStyle.toXml());
		}

		xml.append("</use-navigator>");

		return xml.toString();
	}
}
