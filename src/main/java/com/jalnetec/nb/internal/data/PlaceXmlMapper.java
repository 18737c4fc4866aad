/*
 * Turns place nodes of the tps tree into Place2 objects and their subtypes, and turns a Place2
 * back into a place element. parsePlace reads the fields common to every place. Each specialised
 * parser first runs parsePlace, copies that result into a new subtype object with copyFrom, and
 * then reads only its own extra child element. toElement writes only name, id, location, phones
 * and categories.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DetailedEntity;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.PlaceWithEvents;
import com.jalnetec.nb.data.RequestInfo;
import com.jalnetec.nb.data.SpeedCamera;
import com.jalnetec.nb.data.TrafficFlags;
import com.jalnetec.nb.data.TrafficIncident2;
import com.jalnetec.nb.data.WeatherPlace;

import java.util.Enumeration;

import com.jalnetec.tps.TpsElement;
import com.jalnetec.tps.TpsNode;
import com.jalnetec.tps.attrio.AttrChild;
import com.jalnetec.tps.attrio.AttrDoubles;
import com.jalnetec.tps.attrio.AttrInts;
import com.jalnetec.tps.attrio.AttrStrings;
import com.jalnetec.tps.attrio.AttrTimes;
import com.jalnetec.tps.attrio.TypedAttrReader;

import evridor.sdk.GpsTime;
import evridor.sdk.PlaceEventCookie;

public class PlaceXmlMapper {

	/**
	 * Name is optional, and modtime and id are set only when their attributes exist. An id that is
	 * not a decimal integer makes Integer.parseInt throw NumberFormatException out of this method.
	 */
	public static Place2 parsePlace(TpsNode xml) {
		Place2 place = new Place2();
		place.setName(AttrStrings.getOptionalString(xml, "name"));
		if (xml.hasAttr("modtime")) {
			place.setServerModTime(AttrTimes.getLong(xml, "modtime"));
		}
		if (xml.hasAttr("id")) {
			place.setId(Integer.parseInt(AttrStrings.getString(xml, "id")));
		}
		place.setLocation(new LocationInfo(AttrChild.getChild(xml, "location")).toLocation());
		Enumeration children = xml.getChildren();
		while (children.hasMoreElements()) {
			TpsNode child = (TpsNode) children.nextElement();
			String childName = child.getName();
			// Children are matched by name ignoring case, so CATEGORY and category both count; a
			// child with any other name is skipped here.
			if (childName.equalsIgnoreCase("category")) {
				place.addCategory(CategoryConverter.fromElement(child));
			} else if (childName.equalsIgnoreCase("phone")) {
				place.addPhoneNumber(PhoneConverter.parsePhone(child));
			} else if (childName.equalsIgnoreCase("pair")) {
                place.addDetail(DataXmlCodec.parsePair(child));
			}
		}
        // Each element returned for extapp-content is read as a pair set and kept as one note; a
        // null enumeration skips the loop and leaves the notes as they were.
        Enumeration extendedApplicationContent = xml.findChild("extapp-content");
        while (extendedApplicationContent != null && extendedApplicationContent.hasMoreElements()) {
            final TpsNode extendedApplicationContentChild = (TpsNode) extendedApplicationContent.nextElement();
            place.addNote(DataXmlCodec.parsePairSet(extendedApplicationContentChild));
        }
        // Every event child becomes one event on the place, in document order.
        Enumeration enums = xml.findChild("event");
        if (enums != null) {
            while (enums.hasMoreElements()) {
                TpsNode eventNode = (TpsNode) enums.nextElement();
                place.addEvent(EventCodec.parseEvent(eventNode));
            }
        }
        // The provider is set only when a place-event-cookie child is found.
        final TpsNode eventCookie = AttrChild.getChild(xml, "place-event-cookie");
        if (eventCookie != null) {
            place.setProvider(PlaceEventCookie.parse(eventCookie));
        }
        return place;
	}

    /**
     * A gas station is a place plus one detail per fuel-product child, each parsed as a fuel
     * price, in document order.
     */
    public static DetailedEntity parseGasStation(final TpsNode node) {
        DetailedEntity entity = new DetailedEntity();
        entity.copyFrom(PlaceXmlMapper.parsePlace(node));
        Enumeration fuels = node.findChild("fuel-product");
        if (fuels != null) {
            while (fuels.hasMoreElements()) {
                TpsNode priceNode = (TpsNode) fuels.nextElement();
                entity.addDetail(FuelPriceParser.parseFuelPrice(priceNode));
            }
        }
        return entity;
    }

    /**
     * Camera data lives in a speed-camera child; without it the camera holds only the common place
     * fields. Limit and heading are doubles, and any non-zero bi-directional value counts as true.
     */
    public static SpeedCamera parseSpeedCamera(TpsNode node) {
        SpeedCamera camera = new SpeedCamera();
        camera.copyFrom(PlaceXmlMapper.parsePlace(node));
        if (AttrChild.hasChild(node, "speed-camera")) {
            TpsNode entryCameraNode = AttrChild.getChild(node, "speed-camera");
            camera.setSpeedLimit(AttrDoubles.getDouble(entryCameraNode, "limit"));
            camera.setHeading(AttrDoubles.getDouble(entryCameraNode, "heading"));
            camera.setBidirectional(TypedAttrReader.getLong(entryCameraNode, "bi-directional") != 0L);
            camera.setStatusText(AttrStrings.getString(entryCameraNode, "status"));
            camera.setDescription(AttrStrings.getString(entryCameraNode, "description"));
            // An optional camera-segment child gives one TrafficFlags: a non-zero on-route enables
            // it, seg-num becomes the level and man-num becomes the mode.
            TpsNode trafficFlagsNode = AttrChild.getChild(entryCameraNode, "camera-segment");
            if (trafficFlagsNode != null) {
                TrafficFlags trafficFlags = new TrafficFlags();
                boolean isOnRoute = TypedAttrReader.getLong(trafficFlagsNode, "on-route") != 0L;
                int mode = (int) TypedAttrReader.getLong(trafficFlagsNode, "man-num");
                int level = (int) TypedAttrReader.getLong(trafficFlagsNode, "seg-num");
                // Non-zero numbers are shifted down by one; zero stays zero
                if (level != 0) {
                    // For example, seg-num 3 gives level 2 and man-num 1 gives mode 0.
                    level--;
                }
                if (mode != 0) {
                    mode--;
                }
                trafficFlags.setEnabled(isOnRoute);
                trafficFlags.setLevel(level);
                trafficFlags.setMode(mode);
                camera.addTrafficFlags(trafficFlags);
            }
        }
        return camera;
    }

    public static PlaceWithEvents parseEventPlace(final TpsNode node) {
        PlaceWithEvents place = new PlaceWithEvents();
        place.copyFrom(PlaceXmlMapper.parsePlace(node));
        Enumeration enums = node.findChild("event");
        if (enums != null) {
            while (enums.hasMoreElements()) {
                TpsNode eventNode = (TpsNode) enums.nextElement();
                place.addEvent(EventCodec.parseEvent(eventNode));
            }
        }
        return place;
    }

    /**
     * Weather entries are added in a fixed order: the summary, then current conditions, then each
     * daily forecast in document order. Either of the first two is skipped when its child is
     * missing.
     */
    public static WeatherPlace parseWeatherPlace(final TpsNode weatherNode) {
        WeatherPlace place = new WeatherPlace();
        place.copyFrom(PlaceXmlMapper.parsePlace(weatherNode));
        if (AttrChild.hasChild(weatherNode, "weather-conditions-summary")) {
            place.addWeather(WeatherParser.parseWeatherSummary(AttrChild.getChild(weatherNode, "weather-conditions-summary")));
        }
        if (AttrChild.hasChild(weatherNode, "weather-conditions")) {
            place.addWeather(WeatherParser.parseCurrentWeather(AttrChild.getChild(weatherNode, "weather-conditions")));
        }
        Enumeration dailyForecasts = weatherNode.findChild("weather-forecast");
        if (dailyForecasts != null) {
            while (dailyForecasts.hasMoreElements()) {
                place.addWeather(WeatherParser.parseDailyForecast((TpsNode) dailyForecasts.nextElement()));
            }
        }
        return place;
    }

    /**
     * Incident fields come from a traffic-incident child; without it only the common place fields
     * are filled.
     */
    public static TrafficIncident2 parseTrafficIncident(final TpsNode node) {
        TrafficIncident2 trafficIncident = new TrafficIncident2();
        trafficIncident.copyFrom(PlaceXmlMapper.parsePlace(node));
        if (AttrChild.hasChild(node, "traffic-incident")) {
            TpsNode trafficIncidentNode = AttrChild.getChild(node, "traffic-incident");
            trafficIncident.setImpact((int) TypedAttrReader.getLong(trafficIncidentNode, "type"));
            int level = (int) TypedAttrReader.getLong(trafficIncidentNode, "criticality");
            int type = (int) TypedAttrReader.getLong(trafficIncidentNode, "type");
            // All three times are converted with the same utc-offset. It must be a decimal
            // integer, or Integer.parseInt throws NumberFormatException.
            int utcOffset = Integer.parseInt(AttrStrings.getString(trafficIncidentNode, "utc-offset"));
            long entryTime = GpsTime.toGpsMillisOffset(TypedAttrReader.getLong(trafficIncidentNode, "entry-time"), utcOffset);
            long startTime = GpsTime.toGpsMillisOffset(TypedAttrReader.getLong(trafficIncidentNode, "start-time"), utcOffset);
            long endTime = GpsTime.toGpsMillisOffset(TypedAttrReader.getLong(trafficIncidentNode, "end-time"), utcOffset);
            trafficIncident.setType(type);
            trafficIncident.setSeverity(level);
            trafficIncident.setStartTime(startTime);
            trafficIncident.setEntryTime(entryTime);
            trafficIncident.setEndTime(endTime);
            trafficIncident.setExitTime(entryTime);
            trafficIncident.setRoad(AttrStrings.getString(trafficIncidentNode, "road"));
            String description = AttrStrings.getString(trafficIncidentNode, "description");
            // Only the first letter is upper-cased, so heavy traffic becomes Heavy traffic. The
            // length check keeps substring(0, 1) from throwing on an empty description.
            if (description.length() > 0) {
                description = description.substring(0, 1).toUpperCase() + description.substring(1);
            }
            trafficIncident.setDescription(description);
            // The category comes from the oiid detail collected from the pair children in
            // parsePlace. A missing or non-numeric value makes parseInt throw, and the catch sets
            // category 0.
            try {
                trafficIncident.setCategory(Integer.parseInt(trafficIncident.getPlaceDetail("oiid")));
            } catch (Exception exception) {
                trafficIncident.setCategory(0);
            }
            trafficIncident.setTrafficIncidentId(trafficIncident.getPlaceDetail("traffic-incident-id"));
        }
        return trafficIncident;
    }

	/**
	 * Phones are appended from last to first, so their order in the element is the reverse of
	 * their order in the Place2.
	 */
	public static TpsElement toElement(Place2 place) {
		TpsElement xml = new TpsElement("place");
		AttrStrings.putString(xml, "name", place.getName());
		AttrInts.putInt(xml, "id", place.getId());
		xml.addChild(new LocationInfo(place.getLocation()).toXml());
		for (int i = place.getPhoneNumberCount() - 1; i >= 0; i--) {
			xml.addChild(PhoneConverter.buildPhone(place.getPhoneNumber(i)));
		}
		// With no categories, one category element built from a RequestInfo with empty arguments
		// is still written, so the element always carries at least one category child.
		int catCount = place.getCategoriesCount();
		if (catCount > 0) {
			for (int i = 0; i < catCount; ++i) {
				xml.addChild(CategoryConverter.toElement(place
						.getCategory(i)));
			}
		} else {
			xml.addChild(CategoryConverter.toElement(new RequestInfo("", "")));
		}
		return xml;
	}

}
