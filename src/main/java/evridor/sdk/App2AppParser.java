/*
 * Turns an app-to-app query string of the form header?key=value&key=value into a TrafficRequest.
 * parseQuery checks the text before '?' against the configured header, URL-decodes each value and
 * dispatches on its key, ignoring case. Each key writes into one part of the request: the from and
 * to waypoints, locations or points, the preferences, or the state. Keys ending in 2 target the
 * destination or the alternate preferences. Private helpers map enumerated words and flag letters
 * to integer codes, while phone numbers and my-GPS flags are gathered during the loop and applied
 * only after it.
 */
package evridor.sdk;

import com.jalnetec.nb.data.PhoneNumber;

public class App2AppParser
{
  /**
   * Text that must come before the '?' in every query; the constructor replaces it only with a
   * non-null, non-empty argument.
   */
  private String headerPrefix = "vznavigator:app2app";
  // GPS epoch (1980-01-06 00:00 UTC) in milliseconds since the Unix epoch
  public static final long GPS_EPOCH = 315964800000L;
  
  /**
   * A null or empty header keeps the default prefix, so the parser never compares against an empty
   * header.
   */
  public App2AppParser(String header)
  {
    if ((header != null) && (!"".equals(header))) {
      headerPrefix = header;
    }
  }
  
  /**
   * Builds a bit mask by OR-ing one bit per letter: C=0x1, T=0x2, H=0x4, F=0x10. Letters are
   * case-sensitive and repeats are harmless, so "CHC" gives 0x1|0x4 = 0x5. An empty value gives 0,
   * and any other character aborts the whole query with IllegalArgumentException.
   */
  private int parseAvoidFeatures(String value)
  {
    int avoid = 0;
    for (int j = 0; j < value.length(); j++) {
      if (value.charAt(j) == 'C') {
        avoid |= 0x1;
      } else if (value.charAt(j) == 'H') {
        avoid |= 0x4;
      } else if (value.charAt(j) == 'T') {
        avoid |= 0x2;
      } else if (value.charAt(j) == 'F') {
        avoid |= 0x10;
      } else {
        throw new IllegalArgumentException("Illegal property navavoid = " + value);
      }
    }
    return avoid;
  }
  
  /**
   * Case-insensitive mapping car=0, truck=1, bicycle=2, pedestrian=3; anything else throws, and
   * the exception propagates out of parseQuery.
   */
  private int parseVehicleType(String value)
  {
    int vehicleType;
    if (value.equalsIgnoreCase("car")) {
      vehicleType = 0;
    } else if (value.equalsIgnoreCase("truck")) {
      vehicleType = 1;
    } else if (value.equalsIgnoreCase("bicycle")) {
      vehicleType = 2;
    } else if (value.equalsIgnoreCase("pedestrian")) {
      vehicleType = 3;
    } else {
      throw new IllegalArgumentException("Illegal property navvehicletype = " + value);
    }
    return vehicleType;
  }
  
  /**
   * Unlike the other helpers, this comparison is case-sensitive and never throws: secondary=1,
   * national=2, mobile=3, fax=4, and every other value, including "Mobile", falls back to 0.
   */
  private int parsePhoneType(String value)
  {
    if (value.equals("secondary")) {
      return 1;
    }
    if (value.equals("national")) {
      return 2;
    }
    if (value.equals("mobile")) {
      return 3;
    }
    if (value.equals("fax")) {
      return 4;
    }
    return 0;
  }
  
  /**
   * Maps the letter A, N or D, ignoring case, to 0, 1 or 2; the short result feeds
   * setNavTrafficFor, and any other value throws.
   */
  private short parseNavTraffic(String value)
  {
    if (value.equalsIgnoreCase("A")) {
      return 0;
    }
    if (value.equalsIgnoreCase("N")) {
      return 1;
    }
    if (value.equalsIgnoreCase("D")) {
      return 2;
    }
    throw new IllegalArgumentException("Illegal navigation navtraffic = " + value);
  }
  
  /**
   * Flags are found by substring search, so order, repeats and unknown letters do not matter:
   * "PxS" gives 0x1|0x8 = 0x9. Matching is case-sensitive and this helper never throws.
   */
  private int parseNavShow(String value)
  {
    int show = 0;
    if (value.indexOf("S") != -1) {
      show |= 0x1;
    }
    if (value.indexOf("J") != -1) {
      show |= 0x2;
    }
    if (value.indexOf("C") != -1) {
      show |= 0x4;
    }
    if (value.indexOf("P") != -1) {
      show |= 0x8;
    }
    return show;
  }
  
  /**
   * fastest=0, shortest=1, easiest=2, ignoring case; any other value throws.
   */
  private int parseRouteType(String value)
  {
    int routeType;
    if (value.equalsIgnoreCase("fastest")) {
      routeType = 0;
    } else if (value.equalsIgnoreCase("shortest")) {
      routeType = 1;
    } else if (value.equalsIgnoreCase("easiest")) {
      routeType = 2;
    } else {
      throw new IllegalArgumentException("Illegal property navroutetype = " + value);
    }
    return routeType;
  }
  
  /**
   * Returns a newly built request. It throws IllegalArgumentException on a wrong header, an
   * unknown key or a bad enumerated value, and NumberFormatException on a malformed number. A
   * repeated key overwrites the earlier value.
   */
  public TrafficRequest parseQuery(String query)
  {
    // Index 0 must equal the header exactly, with case, and index 1 holds the parameter list.
    String[] headerAndParams = StringUtils2.splitTrimmed(query, '?', true);
    if (!headerPrefix.equals(headerAndParams[0])) {
      throw new IllegalArgumentException("Illegal app2app header" + headerAndParams[0]);
    }
    String[] params = StringUtils2.splitTrimmed(headerAndParams[1], '&', true);
    TrafficRequest request = new TrafficRequest();
    // The flags and phone parts collected here are applied only after every parameter is read, so
    // their position in the query does not matter.
    int fromGps = 0;
    int toGps = 0;
    int phoneType = 0;
    int phoneType2 = 0;
    int fromLocationSet = 0;
    int toLocationSet = 0;
    String phone = null;
    String phone2 = null;
    String phoneCountry = null;
    String phoneCountry2 = null;
    for (int index = 0; index < params.length; index++)
    {
      String param = params[index];
      int separator = param.indexOf('=');
      // A parameter with no '=' is skipped without error.
      if (separator != -1) {
        try
        {
          String key = param.substring(0, separator);
          // Only the value is URL-decoded; the key is matched as written.
          String value = StringUtils2.urlDecodeHex(param.substring(separator + 1));
          DebugLog3.logObjectBit39Level8(key + " = " + value);
          if (key.equalsIgnoreCase("commands")) {
            request.setFilter(value);
          } else if (key.equalsIgnoreCase("immediate")) {
            request.setCached(value.equalsIgnoreCase("T"));
          } else if (key.equalsIgnoreCase("name")) {
            // Double quotes in names become spaces.
            request.getFromWaypoint().setName(value.replace('"', ' '));
          } else if (key.equalsIgnoreCase("name2")) {
            request.getToWaypoint().setName(value.replace('"', ' '));
          } else if (key.equalsIgnoreCase("locname")) {
            request.getFromLocation().setAreaName(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("locname2")) {
            request.getToLocation().setAreaName(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("street")) {
            request.getFromLocation().setStreet(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("street2")) {
            request.getToLocation().setStreet(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("xstreet")) {
            // Every location key that sets a type overwrites the previous one, so the last such
            // key in query order wins: cross street 2, airport 3, lat/lon 4, freeform 9. For
            // example, lat followed by freeform leaves type 9.
            request.getFromLocation().setType(2);
            request.getFromLocation().setCrossStreet(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("xstreet2")) {
            request.getToLocation().setType(2);
            request.getToLocation().setCrossStreet(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("city")) {
            request.getFromLocation().setCity(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("city2")) {
            request.getToLocation().setCity(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("county")) {
            request.getFromLocation().setCounty(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("county2")) {
            request.getToLocation().setCounty(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("state")) {
            request.getFromLocation().setState(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("state2")) {
            request.getToLocation().setState(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("postal")) {
            request.getFromLocation().setPostal(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("postal2")) {
            request.getToLocation().setPostal(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("country")) {
            request.getFromLocation().setCountry(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("country2")) {
            request.getToLocation().setCountry(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("catname")) {
            request.getFromPoint().setName(value);
          } else if (key.equalsIgnoreCase("catcode")) {
            request.getFromPoint().setCode(value);
          } else if (key.equalsIgnoreCase("catname2")) {
            request.getToPoint().setName(value);
          } else if (key.equalsIgnoreCase("catcode2")) {
            request.getToPoint().setCode(value);
          } else if (key.equalsIgnoreCase("airportcode")) {
            request.getFromLocation().setType(3);
            request.getFromLocation().setAirport(value);
            fromLocationSet = 1;
          } else if (key.equalsIgnoreCase("airportcode2")) {
            request.getToLocation().setType(3);
            request.getToLocation().setAirport(value);
            toLocationSet = 1;
          } else if (key.equalsIgnoreCase("phone")) {
            phone = value;
          } else if (key.equalsIgnoreCase("phone2")) {
            phone2 = value;
          } else if (key.equalsIgnoreCase("phonetype")) {
            phoneType = parsePhoneType(value);
          } else if (key.equalsIgnoreCase("phonetype2")) {
            phoneType2 = parsePhoneType(value);
          } else if (key.equalsIgnoreCase("phonecountry")) {
            phoneCountry = value;
          } else if (key.equalsIgnoreCase("phonecountry2")) {
            phoneCountry2 = value;
          } else if (key.equalsIgnoreCase("lat"))
          {
            // Latitude and longitude are separate keys; either one alone switches the location to
            // type 4 and marks it as set.
            request.getFromLocation().setLatitude(Double.parseDouble(value));
            request.getFromLocation().setType(4);
            fromLocationSet = 1;
          }
          else if (key.equalsIgnoreCase("lat2"))
          {
            request.getToLocation().setLatitude(Double.parseDouble(value));
            request.getToLocation().setType(4);
            toLocationSet = 1;
          }
          else if (key.equalsIgnoreCase("lon"))
          {
            request.getFromLocation().setLongitude(Double.parseDouble(value));
            request.getFromLocation().setType(4);
            fromLocationSet = 1;
          }
          else if (key.equalsIgnoreCase("lon2"))
          {
            request.getToLocation().setLongitude(Double.parseDouble(value));
            request.getToLocation().setType(4);
            toLocationSet = 1;
          }
          else if (key.equalsIgnoreCase("freeform"))
          {
            // Each "[@]" becomes '&', since a raw '&' would already have split the parameter list;
            // for the origin, double quotes then become periods.
            String freeform = StringUtils2.replaceAll2(value, "[@]", "&");
            request.getFromLocation().setFreeform(StringUtils2.replaceAll2(freeform, "\"", "."));
            request.getFromLocation().setType(9);
            fromLocationSet = 1;
          }
          else if (key.equalsIgnoreCase("freeform2"))
          {
            // For the destination only "[@]" is rewritten; double quotes pass through unchanged.
            request.getToLocation().setFreeform(StringUtils2.replaceAll2(value, "[@]", "&"));
            request.getToLocation().setType(9);
            toLocationSet = 1;
          }
          else if (key.equalsIgnoreCase("mygpsloc"))
          {
            // Only Y or y enables GPS; any other value clears a flag set by an earlier mygpsloc
            // key.
            fromGps = "Y".equalsIgnoreCase(value) ? 1 : 0;
          }
          else if (key.equalsIgnoreCase("mygpsloc2"))
          {
            toGps = "Y".equalsIgnoreCase(value) ? 1 : 0;
          }
          else if (key.equalsIgnoreCase("address"))
          {
            request.getFromLocation().setAddress(value);
            fromLocationSet = 1;
          }
          else if (key.equalsIgnoreCase("address2"))
          {
            request.getToLocation().setAddress(value);
            toLocationSet = 1;
          }
          else if (key.equalsIgnoreCase("altitude"))
          {
            // A non-numeric value throws NumberFormatException, which the catch below logs and
            // rethrows.
            request.getPreferences().setAltitude(Integer.parseInt(value));
          }
          else if (key.equalsIgnoreCase("altitude2"))
          {
            request.getAlternatePreferences().setAltitude(Integer.parseInt(value));
          }
          else if (key.equalsIgnoreCase("heading"))
          {
            request.getPreferences().setHeading(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("heading2"))
          {
            request.getAlternatePreferences().setHeading(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("speed"))
          {
            request.getPreferences().setSpeed(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("speed2"))
          {
            request.getAlternatePreferences().setSpeed(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("huncangle"))
          {
            request.getPreferences().setHorizontalUncertaintyAngle(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("huncangle2"))
          {
            request.getAlternatePreferences().setHorizontalUncertaintyAngle(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("hunc"))
          {
            request.getPreferences().setHorizontalUncertainty(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("hunc2"))
          {
            request.getAlternatePreferences().setHorizontalUncertainty(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("huncperp"))
          {
            request.getPreferences().setHorizontalUncertaintyPerpendicular(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("huncperp2"))
          {
            request.getAlternatePreferences().setHorizontalUncertaintyPerpendicular(Double.parseDouble(value));
          }
          else if (key.equalsIgnoreCase("searchcatcode"))
          {
            request.setFromName(value);
          }
          else if (key.equalsIgnoreCase("searchwhat"))
          {
            request.setToName(value);
          }
          else if (key.equalsIgnoreCase("navroutetype"))
          {
            request.getState().setRouteType(parseRouteType(value));
          }
          else if (key.equalsIgnoreCase("navavoid"))
          {
            request.getState().setAvoidFeatures(parseAvoidFeatures(value));
          }
          else if (key.equalsIgnoreCase("navvehicletype"))
          {
            request.getState().setVehicleType(parseVehicleType(value));
          }
          else if (key.equalsIgnoreCase("message"))
          {
            request.setMessage(value);
          }
          else if (key.equalsIgnoreCase("navshow"))
          {
            int navShow = parseNavShow(value);
            request.getState().setNavShow(navShow);
          }
          else if (key.equalsIgnoreCase("navtraffic"))
          {
            request.setNavTrafficFor(parseNavTraffic(value));
          }
          else if (key.equalsIgnoreCase("navsubtype"))
          {
            request.setRouteId(value);
          }
          else if (key.equalsIgnoreCase("stepcount"))
          {
            // Parsed as a short, so a value outside -32768..32767 throws NumberFormatException.
            request.setPriority(Short.parseShort(value));
          }
          else if ((key.equalsIgnoreCase("version")) || (key.equalsIgnoreCase("credential")))
          {
            // Accepted and ignored, unlike unknown keys, which fail the whole parse.
            continue;
          }
          else
          {
            DebugLog3.logError("name = " + key + ", value = " + value);
            throw new IllegalArgumentException("Illegal property name = " + key);
          }
        }
        catch (NumberFormatException e)
        {
          // Logs the failure and rethrows, so a bad number still aborts the parse; other
          // exceptions pass through without this logging.
          DebugLog3.logObjectBit39Level4("Parsing number failed!");
          DebugLog3.logExceptionBit39Level4(e);
          throw e;
        }
      }
    }
    // Because this runs after the loop, setMyGPS acts after every other field of that location has
    // been set. The location counts as set even when no address key was given.
    if (fromGps != 0) {
      request.getFromLocation().setMyGPS();
      fromLocationSet = 1;
    }
    if (toGps != 0) {
      request.getToLocation().setMyGPS();
      toLocationSet = 1;
    }
    if (phone != null)
    {
      // a 10-digit number carries a 3-digit area code
      int tenDigits = phone.length() == 10 ? 1 : 0;
      // For example, "2125551234" becomes area code "212" and number "5551234". Any other length,
      // such as "5551234", keeps an empty area code and the whole string. The type and country
      // stay 0 and null when their keys are absent.
      request.getFromWaypoint().addPhoneNumber(new PhoneNumber(phoneType, phoneCountry, tenDigits != 0 ? phone.substring(0, 3) : "", tenDigits != 0 ? phone.substring(3) : phone));
    }
    if (phone2 != null)
    {
      // The same split for the destination phone, using phoneType2 and phoneCountry2.
      int tenDigits = phone2.length() == 10 ? 1 : 0;
      request.getToWaypoint().addPhoneNumber(new PhoneNumber(phoneType2, phoneCountry2, tenDigits != 0 ? phone2.substring(0, 3) : "", tenDigits != 0 ? phone2.substring(3) : phone2));
    }
    // A side with no location key and no GPS flag gets a null location rather than an empty one.
    if (fromLocationSet == 0) {
      request.getFromWaypoint().setLocation(null);
    }
    if (toLocationSet == 0) {
      request.getToWaypoint().setLocation(null);
    }
    return request;
  }
}
