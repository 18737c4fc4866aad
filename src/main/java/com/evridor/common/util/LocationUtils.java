/*
 * Builds display strings for a MapLocation: multi-line or comma-joined addresses, street-only
 * lines, region labels and compact-address joins, plus price formatting and a line-of-sight
 * distance pass-through. The rule-driven path uses static tables, each an int array of part codes.
 * formatAddressPart turns each code into text, and formatAddressRules assembles the text line by
 * line. formatAddressLines and formatRegion provide a regex-based fallback, used when the rule
 * table is null. The compact-address methods and the rule path share one cleanup step: drop a
 * leading comma, strip trailing commas and collapse double line breaks.
 */
package com.evridor.common.util;

import android.util.Log;

import com.evridor.common.data.MapLocation;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evridor.sdk.GeoMath;

public class LocationUtils {

    private static final String EMPTY = "";

    private static final String SINGLE_SPACE = " ";

    private static final String COMMA_SPACE = ", ";

    private static final String DOUBLE_SPACE = "  ";
    
    private static final String COMMA = ",";

    /**
     * Part codes used in the rule arrays. ADDRESS through POSTAL_CODE select a location field,
     * NO_PART adds nothing, COMMA_PART adds ", " and SPACE adds a single space.
     */
    private static final int ADDRESS = 0;

    private static final int STREET = 1;

    private static final int AREA_NAME = 2;

    private static final int CITY = 3;

    private static final int COUNTY = 4;

    private static final int STATE = 5;

    private static final int POSTAL_CODE = 6;

    private static final int NO_PART = 7;

    private static final int COMMA_PART = 8;
    
    private static final int SPACE = 9;


    /**
     * Each entry produces one output line, in order: the area name, then the house number and
     * street, then the city, state and postal code.
     */
    private static Vector<int[]> addressLineRules = new Vector<int[]>();
    
    private static Vector<int[]> streetInfoRules = new Vector<int[]>();

    static {
        // { AREA_NAME }
       int []addressLineRule1 = { AREA_NAME };
       addressLineRules.add(addressLineRule1);

        // { ADDRESS, SPACE, STREET }
       int []addressLineRule2 = { ADDRESS, SPACE, STREET };
       addressLineRules.add(addressLineRule2);

        // { CITY, COMMA_PART, STATE, SPACE, POSTAL_CODE, COMMA_PART, NO_PART }
       int []addressLineRule3 = { CITY, COMMA_PART, STATE, SPACE, POSTAL_CODE, COMMA_PART, NO_PART };
       addressLineRules.add(addressLineRule3);
       
       // { ADDRESS, SPACE, STREET }
       int []streetInfoRule = { ADDRESS, SPACE, STREET };
       streetInfoRules.add(streetInfoRule);
    }

    /**
     * Example: area "Downtown", airport "ABC", city "Springfield", state "IL" and country "US"
     * give "Downtown (ABC)\nSpringfield, IL, US". A missing city with a present state makes the
     * second line start with ", ".
     */
    private static String formatRegion(MapLocation location) {
        // Region
        StringBuilder locationString = new StringBuilder();
        String areaName = location.getAreaName();
        String airport = location.getAirport();
        String city = location.getCity();
        String state = location.getState();
        String country = location.getCountry();

        if (areaName != null) {
            locationString.append(areaName);
        }
        // The airport is added only when the area name is not empty according to
        // StringUtil.stringEmpty.
        if (airport != null && airport.length() > 0 && !StringUtil.stringEmpty(areaName)) {
            locationString.append(" (");
            locationString.append(airport);
            locationString.append(")");
            locationString.append("\n");
        }

        if (city != null && city.length() > 0) {
            locationString.append(city);
        }
        if (state != null && state.length() > 0) {
            locationString.append(", ");
            locationString.append(state);
        }
        if (country != null && country.length() > 0) {
            locationString.append(", ");
            locationString.append(country);
        }

        return locationString.toString();
    }

    /**
     * A null field gives an empty string rather than "null". An unknown code logs an error and
     * returns an empty string.
     */
    private static String formatAddressPart(MapLocation location, int type) {
        StringBuilder sb = new StringBuilder();

        switch (type) {
            case ADDRESS:
                sb.append((location.getAddress() == null) ? EMPTY : location.getAddress());
                break;

            case STREET:
                sb.append((location.getStreet() == null) ? EMPTY : location.getStreet());
                // append cross street when present
                if (location.getCrossStreet() != null && location.getCrossStreet().length() > 0) {
                    // The cross street follows the street after two spaces, matching the layout
                    // used by formatAddressLines.
                    sb.append(DOUBLE_SPACE).append(location.getCrossStreet());
                }
                break;

            case AREA_NAME:
                sb.append((location.getAreaName() == null) ? EMPTY : location.getAreaName());
                break;

            case CITY:
                sb.append((location.getCity() == null) ? EMPTY : location.getCity());
                break;

            case COUNTY:
                sb.append((location.getCounty() == null) ? EMPTY : location.getCounty());
                break;

            case STATE:
                sb.append((location.getState() == null) ? EMPTY : location.getState());
                break;

            case POSTAL_CODE:
                sb.append((location.getPostalCode() == null) ? EMPTY : location.getPostalCode());
                break;

            case NO_PART:
                break;

            case COMMA_PART:
                sb.append(COMMA_SPACE);
                break;

            case SPACE:
                sb.append(SINGLE_SPACE);
                break;

            default:
                Log.e("Utilities", "formatLocation(String countryCode, Location location) wrong format: ");
                break;
        }

        return sb.toString();
    }

    /**
     * Builds "address street  cross\ncity, state postal" with null fields blanked, then returns
     * the regex match. If no match is found, it returns the area name.
     */
    private static String formatAddressLines(MapLocation location, Locale locale) {
        if (locale == null) {
            locale = Locale.US; // default to US format
        }

        if (location == null) {
            return EMPTY;
        }

        // type 3 is a region
        if (location.getType() == 3) {
            return formatRegion(location);
        }

        StringBuffer temp = new StringBuffer();
        temp.append((location.getAddress() == null) ? EMPTY : location.getAddress()).append(" ").append(
                (location.getStreet() == null) ? EMPTY : location.getStreet()).append(
                (location.getCrossStreet() == null || location.getCrossStreet().trim().length() <= 0) ? EMPTY
                        : DOUBLE_SPACE + location.getCrossStreet()).append("\n")
                        .append((location.getCity() == null) ? EMPTY : location.getCity()).append(COMMA_SPACE).append(
                                (location.getState() == null) ? EMPTY : location.getState()).append(SINGLE_SPACE).append(
                                (location.getPostalCode() == null) ? EMPTY : location.getPostalCode());

        // The match starts at the first character that is neither a newline nor a comma and runs
        // through at most one newline, so it needs at least three characters. With every field
        // empty, the trimmed text is ",", there is no match, and the area name is returned.
        Pattern p = Pattern.compile("[^\n,]{1}.+\n?.+");
        Matcher m = p.matcher(temp.toString().trim());
        boolean result = m.find();

        if (result) {
            return m.group();
        }

        return location.getAreaName();
    }

    /**
     * Builds one line per rule and joins the lines with ", " when space is true, or with newlines
     * otherwise. No separator follows the last rule's line. Example with the street rule: address
     * "100" and street "Main St" give "100 Main St". With cross street "Oak Ave", ADDRESS is
     * skipped and the trimmed result is "Main St  Oak Ave".
     */
    private static String formatAddressRules(MapLocation location, boolean space, Vector<int[]> AddressLineRules) {
        StringBuilder fullAddress = new StringBuilder();
        int i;

        for (i = 0; i < AddressLineRules.size(); i++) {
            int[] AddressLineRule = AddressLineRules.get(i);
            StringBuilder line = new StringBuilder();
            for (int j = 0; j < AddressLineRule.length; j++) {
                // skip the address part when a cross street is present
                if (location.getCrossStreet() != null && location.getCrossStreet().length() > 0) {
                	if (AddressLineRule[j] == ADDRESS)
                		continue;
                }
                
                String part = formatAddressPart(location, AddressLineRule[j]);
                // A comma part is dropped while the line is still blank, so no line starts with ",
                // ". For example, an empty city keeps the state from being shown as ", IL".
                if (!(COMMA.equals(part.trim()) && "".equals(line.toString().trim()))) {
                    line.append(part);
                }
            }

            // A line that reduces to a lone comma adds nothing.
            if (line.toString().trim().equals(",")) {
                continue;
            }
            // A blank line adds neither text nor a separator, so empty rules leave no gaps.
            if (line.toString().trim().length() > 0) {
            	if (i != (AddressLineRules.size() - 1)) {
            		line.append(space?COMMA_SPACE:"\n");
            	}
                fullAddress.append(line);
            }
        }

        String address = fullAddress.toString().trim();

        if (address.startsWith(COMMA)) {
            address = address.substring(1);
        }
        while (address.endsWith(COMMA)) {
            address = address.substring(0, address.length() - 1).trim();
        }

        // Collapses the double line breaks left when a line contributes only a separator.
        return address.replace("\n\n","\n");
    }

    /**
     * Returns the compact address lines of a location, one per line.
     * 
     * @param location
     *            contains the location fields
     * @return a formatted full address
     */
    public static String formatLocation(MapLocation location) {
        // Joins every compact address line with newlines, then applies the shared comma and
        // blank-line cleanup.
        if (location == null) {
            return EMPTY;
        }
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < location.getCompactAddressCount(); i++) {
            address.append(location.getCompactAddress(i));
            address.append("\n");
        }
        String result = address.toString().trim();
        if (result.startsWith(COMMA)) {
            result = result.substring(1);
        }
        while (result.endsWith(COMMA)) {
            result = result.substring(0, result.length() - 1).trim();
        }
        return result.replace("\n\n","\n");
    }
        
    public static String formatLocation(MapLocation location, boolean space) {
        if (location == null) {
            return EMPTY;
        }

        // The static initializer always fills addressLineRules, so the regex fallback runs only if
        // the table has been set to null.
        if (addressLineRules == null) {
        	return formatAddressLines(location, null);
        }

        return formatAddressRules(location, space, addressLineRules);
    }
    
    /**
     * Returns a formatted address including only the address and street parts
     * 
     * @param location
     *            contains the location fields
     * @return a formatted street info
     */
    public static String formatLocationStreetInfo(MapLocation location) {
    	// Applies the single street rule, and its lines are joined with newlines.
    	return formatAddressRules(location, false, streetInfoRules);
    }

    /**
     * Formats the price to two decimal format.
     * 
     * @param price
     *            The price.
     * @return Formatted price string.
     */
    public static String formatPrice(double price) {
        // Always gives two decimal places, with at least one integer digit: 5 gives "5.00" and
        // 3.14159 gives "3.14". Rounding follows DecimalFormat's default, half-even.
        DecimalFormat format = new DecimalFormat("#0.00");
        return format.format(price);
    }

    /**
     * Joins the compact address lines of a location.
     * 
     * @param location
     *            contains the location fields
     * @param space
     *            true to separate the lines with a comma, false with line breaks
     * @return the compact address
     */
    public static String getCompactAddress(MapLocation location, boolean space) {
        if (location == null) {
            return EMPTY;
        }
        StringBuilder locationString = new StringBuilder();

        // Example: the lines "100 Main St" and "Springfield" with space true give "100 Main St,
        // Springfield, ". Trimming and trailing-comma stripping turn this into "100 Main St,
        // Springfield".
        for (int i = 0; i < location.getCompactAddressCount(); i++) {
            locationString.append(location.getCompactAddress(i));
            if (space) {
                locationString.append(COMMA_SPACE);
            } else {
                locationString.append("\n");
            }
        }

        String result = locationString.toString().trim();

        if (result.startsWith(COMMA)) {
            result = result.substring(1);
        }
        while (result.endsWith(COMMA)) {
            result = result.substring(0, result.length() - 1).trim();
        }

        return result.replace("\n\n","\n");
    }

    /**
     * To calculate the approximate line-of-sight distance between two coordinates
     */
    public static double losDistance(double lat1, double long1, double lat2, double long2, double[] lineOfSiteCoods) {
        // Delegates to GeoMath, which fills lineOfSiteCoods as it defines.
        return GeoMath.losDistance(lat1, long1, lat2, long2, lineOfSiteCoods);
    }

}
