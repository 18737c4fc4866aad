/*
 * Maps a traffic incident to its map marker drawable, popup icon drawable, display color and popup
 * title, keyed by the incident's type string. Police incidents whose description mentions covid,
 * in any case, get separate covid visuals through isCovidCenter. Unknown types log a warning and
 * fall back to the traffic jam visuals, as do null incidents or types in the icon and color
 * methods. The title and color fields are filled in once by IncidentUtils_.
 */
package com.jallatro.trafficcarma.util;

import com.jallatro.mapcommon.common.incident.Incident;
import com.jallatro.trafficcarma.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentUtils {
    private static Logger log = LoggerFactory.getLogger(IncidentUtils.class);

    protected String incident_title_covid19;

    /**
     * Color ints, not resource ids, already resolved by IncidentUtils_; read only by getColor.
     */
    protected int constructionColor;

    protected int weatherColor;

    protected int trafficColor;

    protected int policeColor;

    protected int accidentColor;

    protected int hazardColor;

    protected int covid19;

    /**
     * Returns the marker icon for display on the main map.
     */
    public int getMarkerIcon(Incident incident) {
        // A null incident or type falls back to the plain traffic marker without logging.
        if ((incident == null) || (incident.type == null)) {
            return R.drawable.icon_traffic_marker;
        }

        // Incidents with at least one media item get the media variant of each marker; a null or
        // empty media list falls through to the plain markers below.
        if (incident.incidentMedia != null && !incident.incidentMedia.isEmpty()) {
            switch (incident.type) {
                case "Accident": {
                    return R.drawable.icon_accident_media_marker;
                }
                case "Traffic Jam": {
                    return R.drawable.icon_traffic_media_marker;
                }
                case "Police": {
                    // Only the Police type checks for covid, so an Accident whose description
                    // mentions covid still gets the accident marker.
                    if (isCovidCenter(incident)) {
                        return R.drawable.icon_covid_19_media;
                    } else {
                        return R.drawable.icon_police_media_marker;
                    }
                }
                case "Hazard": {
                    return R.drawable.icon_hazard_media_marker;
                }
                case "Weather": {
                    return R.drawable.icon_weather_media_marker;
                }
                case "Construction": {
                    return R.drawable.icon_construction_media_marker;
                }
                default:
                    // Type matching is exact and case-sensitive, so "accident" lands here and gets
                    // the traffic media marker.
                    log.warn("An unexpected incident type was provided");
                    return R.drawable.icon_traffic_media_marker;

            }
        }

        switch (incident.type) {
            case "Accident": {
                return R.drawable.icon_accident_marker;
            }
            case "Traffic Jam": {
                return R.drawable.icon_traffic_marker;
            }
            case "Police": {
                if (isCovidCenter(incident)) {
                    return R.drawable.icon_covid_19;
                } else {
                    return R.drawable.icon_police_marker;
                }
            }
            case "Hazard": {
                return R.drawable.icon_hazard_marker;
            }
            case "Weather": {
                return R.drawable.icon_weather_marker;
            }
            case "Construction": {
                return R.drawable.icon_construction_marker;
            }
            default:
                log.warn("An unexpected incident type was provided");
                return R.drawable.icon_traffic_marker;
        }
    }

    /**
     * Returns the icon for use in the popup.
     */
    public int getIcon(Incident incident) {
        // Popup icons do not depend on media; only the covid check varies within a type.
        if ((incident == null) || (incident.type == null)) {
            return R.drawable.icon_traffic;
        }

        switch (incident.type) {
            case "Accident": {
                return R.drawable.icon_accident;
            }
            case "Traffic Jam": {
                return R.drawable.icon_traffic;
            }
            case "Police": {
                if (isCovidCenter(incident)) {
                    return R.drawable.icon_popup_covid_19;
                } else {
                    return R.drawable.icon_police;
                }
            }
            case "Hazard": {
                return R.drawable.icon_hazard;
            }
            case "Weather": {
                return R.drawable.icon_weather;
            }
            case "Construction": {
                return R.drawable.icon_construction;
            }
            default:
                log.warn("An unexpected incident type was provided");
                return R.drawable.icon_traffic;
        }
    }

    /**
     * Returns one of the cached color ints; the mapping mirrors getIcon, with trafficColor as the
     * fallback.
     */
    public int getColor(Incident incident) {
        if ((incident == null) || (incident.type == null)) {
            return trafficColor;
        }

        switch (incident.type) {
            case "Accident": {
                return accidentColor;
            }
            case "Traffic Jam": {
                return trafficColor;
            }
            case "Police": {
                if (isCovidCenter(incident)) {
                    return covid19;
                } else {
                    return policeColor;
                }
            }
            case "Hazard": {
                return hazardColor;
            }
            case "Weather": {
                return weatherColor;
            }
            case "Construction": {
                return constructionColor;
            }
            default:
                log.warn("An unexpected incident type was provided");
                return trafficColor;
        }
    }

    public String getPopupTitle(Incident incident) {
        // Expects a non-null incident with a non-null description and type; the covid check runs
        // for every type here, so a Hazard mentioning covid also gets the covid title.
        if (isCovidCenter(incident)) {
            return incident_title_covid19;
        } else {
            // Upper-cases with the default locale: "Traffic Jam" becomes "TRAFFIC JAM".
            return incident.type.toUpperCase();
        }
    }

    public boolean isCovidCenter(Incident incident) {
        // Case-insensitive substring match on the description, so "COVID-19 test site" and
        // "covidtesting" both count; the description must be non-null.
        return incident.description.toLowerCase().contains("covid");
    }
}
