/*
 * Wraps a native Place2 record and keeps beside it a MapLocation, plus a search filter and a row
 * id that live only in this wrapper. Name, categories, phone numbers, details, id, status and
 * times are read and written straight through to the Place2, and the indexed getters return a
 * fresh wrapper on each call. There are two persisted forms. serialize and deserialize write and
 * read a version-1 binary stream in one fixed order. toByteArray and the byte[] constructor share
 * a dot-separated text of percent-encoded fields.
 */
package com.evridor.common.data;

import com.evridor.common.LTKObject;
import com.evridor.common.internal.NbiEventLogger;
import com.evridor.common.internal.NullableStreams;
import com.evridor.common.internal.SdkConfig;
import com.jalnetec.nb.data.GeoPoint;
import com.jalnetec.nb.data.Place2;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.RequestInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import evridor.sdk.StringSplitter;

public class Place
  implements LTKObject
{
  public static final int INVALID_ID = -1;
  private static final int VERSION = 1;
  /**
   * setLocation and the name-and-location constructor hand this location's internal GeoPoint to
   * the Place2, and a null location leaves the Place2 without one.
   */
  private MapLocation location;
  private Place2 jccPlace;
  /**
   * Starts as a new SearchFilter, so a freshly built Place has a non-null filter until another one
   * is set or read from a stream.
   */
  private SearchFilter searchFilter = new SearchFilter();
  /**
   * Starts at -1, the same value as INVALID_ID.
   */
  private long rowId = -1L;

  public Place()
  {
    // The name becomes "" and there is no location.
    this(null, null);
  }

  public Place(Location locParam)
  {
    // Only latitude and longitude are taken from the Location, and the name becomes "".
    this(null, toMapLocation(locParam));
    if (SdkConfig.traceEnabled)
    {
      NbiEventLogger.logApiCall((byte)1, "Place.Place(String name, Location Location)", "");
      NbiEventLogger.logApiCall((byte)0, "Place.Place(String name, Location Location)", "NBI_MapPlaceFromLocation");
    }
  }

  public Place(Object jccPlace)
  {
    // The argument must be a Place2, or the cast throws ClassCastException. The MapLocation is
    // built from that record's GeoPoint, or left null when it has none.
    this.jccPlace = ((Place2)jccPlace);
    if (this.jccPlace.getLocation() == null)
      this.location = null;
    else
      this.location = new MapLocation(this.jccPlace.getLocation());
  }

  public Place(String nameParam, MapLocation locParam)
  {
    // A null name is stored as "", so a name given here never reaches the Place2 as null.
    if (nameParam == null)
      nameParam = "";
    // The location must be assigned first, because getInternalLocation reads this field to get the
    // GeoPoint for the Place2.
    this.location = locParam;
    this.jccPlace = new Place2(nameParam, getInternalLocation());
  }

  public Place(byte[] byteArray)
    throws IllegalArgumentException
  {
    if (byteArray == null) {
      throw new IllegalArgumentException("data is null");
    }
    if (SdkConfig.traceEnabled) {
      NbiEventLogger.logApiCall((byte)0, "Place.Place(byte[] data)", "NBI_MapByteArrayToPlace");
    }
    // Fields are read by position: type, name, airport, freeform, nine address fields, latitude
    // and longitude. Then come an optional category count with code and name pairs, and an
    // optional phone count with groups of type, country code, area code and number. Each field is
    // percent-decoded. Bad numbers surface as IllegalArgumentException, which
    // NumberFormatException also extends.
    String str = new String(byteArray);
    String[] parts = StringSplitter.split(str, ".");
    int i = 0;
    GeoPoint point = new GeoPoint();
    int type = Integer.parseInt(makeUnicodeString(getPart(parts, i++)));
    String name = makeUnicodeString(getPart(parts, i++));
    String airport = makeUnicodeString(getPart(parts, i++));
    String freeform = makeUnicodeString(getPart(parts, i++));
    point.setType(type);
    // With the free-form type only the freeform text is kept and airport is dropped. For any other
    // type, freeform is dropped and airport, the address fields and the coordinates are kept.
    if (type == GeoPoint.FREE_FORM)
    {
      point.setFreeform(freeform);
      // The writer still emits the nine address fields and both coordinates; step past them.
      i += 11;
    }
    else
    {
      point.setAirport(airport);
      point.setAddress(makeUnicodeString(getPart(parts, i++)));
      point.setStreet(makeUnicodeString(getPart(parts, i++)));
      point.setCrossStreet(makeUnicodeString(getPart(parts, i++)));
      point.setCity(makeUnicodeString(getPart(parts, i++)));
      point.setCounty(makeUnicodeString(getPart(parts, i++)));
      point.setState(makeUnicodeString(getPart(parts, i++)));
      point.setPostal(makeUnicodeString(getPart(parts, i++)));
      point.setCountry(makeUnicodeString(getPart(parts, i++)));
      point.setAreaName(makeUnicodeString(getPart(parts, i++)));
      point.setLatitude(parseDoubleField(makeUnicodeString(getPart(parts, i++))));
      point.setLongitude(parseDoubleField(makeUnicodeString(getPart(parts, i++))));
    }
    this.jccPlace = new Place2(name, point);
    this.location = new MapLocation(this.jccPlace.getLocation());
    int k;
    // The category and phone sections are optional, so text that ends after the longitude still
    // parses. Once a count is read, each promised entry must be present or getPart throws; for
    // example, a trailing "1.abc.Food.0" adds one category and no phones.
    if (parts.length > i)
    {
      k = parseIntField(makeUnicodeString(getPart(parts, i++)));
      for (int m = 0; m < k; ++m)
      {
        String categoryCode = makeUnicodeString(getPart(parts, i++));
        String categoryName = makeUnicodeString(getPart(parts, i++));
        addCategory(new Category(categoryCode, categoryName));
      }
    }
    if (parts.length > i)
    {
      k = parseIntField(makeUnicodeString(getPart(parts, i++)));
      for (int m = 0; m < k; ++m)
      {
        int phoneType = Integer.parseInt(makeUnicodeString(getPart(parts, i++)));
        String countryCode = makeUnicodeString(getPart(parts, i++));
        String areaCode = makeUnicodeString(getPart(parts, i++));
        String number = makeUnicodeString(getPart(parts, i++));
        addPhoneNumber(new Phone(phoneType, countryCode, areaCode, number));
      }
    }
    if (SdkConfig.traceEnabled)
      NbiEventLogger.logApiCall((byte)1, "Place.Place(byte[] data)", "");
  }

  private static final MapLocation toMapLocation(Location locParam)
  {
    // Copies only latitude and longitude into a new MapLocation, and null maps to null.
    if (locParam != null)
    {
      MapLocation mapLocation = new MapLocation();
      mapLocation.setLatitude(locParam.getLatitude());
      mapLocation.setLongitude(locParam.getLongitude());
      return mapLocation;
    }
    return null;
  }

  // Keeps at most six digits after the decimal point. Scientific notation is kept whole.
  private String formatDouble(double tempDouble)
  {
    // Truncates rather than rounds, e.g. 37.12345678 becomes "37.123456" because the cut falls
    // seven characters past the dot at index 2, while "0.5" is already short enough to be kept.
    String str = ""+tempDouble;
    int i = str.indexOf(".");
    if (i != -1)
    {
      if ((str.length() > i + 6 + 1) && (str.indexOf('E') == -1))
        str = str.substring(0, i + 6 + 1);
    }
    return str;
  }

  private static String replace(String str, String oldStr, String newStr)
  {
    // Returns "" for null input. Matches are replaced left to right without overlap, so
    // replace("aaa", "aa", "b") gives "ba".
    if (str == null) {
      return "";
    }
    StringBuffer buffer = new StringBuffer();
    int i = 0;
    while (true)
    {
      int j = str.indexOf(oldStr, i);
      if (j == -1)
        break;
      buffer.append(str.substring(i, j));
      buffer.append(newStr);
      i = j + oldStr.length();
    }
    buffer.append(str.substring(i));
    return buffer.toString();
  }

  private static String getPart(String[] parts, int index)
  {
    // Any index outside the split array, such as when a count promises more entries than the text
    // holds, ends parsing with IllegalArgumentException.
    if ((index < 0) || (index >= parts.length)) {
      throw new IllegalArgumentException("data format is invalid");
    }
    return parts[index];
  }

  private static int parseIntField(String value)
  {
    // A parse failure is turned into the same IllegalArgumentException that a missing field
    // raises.
    try
    {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException e)
    {
    }
    throw new IllegalArgumentException("data format is invalid");
  }

  private static double parseDoubleField(String value)
  {
    // Coordinates that fail to parse raise the same IllegalArgumentException as a missing field.
    try
    {
      return Double.parseDouble(value);
    }
    catch (NumberFormatException e)
    {
    }
    throw new IllegalArgumentException("data format is invalid");
  }

  public static String makeSafeString(String str)
  {
    // Makes a field safe to place between dots. After URL-encoding, '.' becomes "%2e" so it can't
    // be taken as a separator, and the '+' that stands for a space becomes "%20". For example,
    // "St. Louis" encodes to "St.+Louis" and ends as "St%2e%20Louis", which makeUnicodeString
    // decodes back; null and "" both give "".
    if ((str == null) || (str.equals("")))
      return "";
    String encoded = URLEncoder.encode(str);
    StringBuffer buffer = new StringBuffer();
    int i = encoded.length();
    for (int j = 0; j < i; ++j)
      if (encoded.charAt(j) == '.')
        buffer.append("%2e");
      else if (encoded.charAt(j) == '+')
        buffer.append("%20");
      else if (encoded.charAt(j) == '&')
        buffer.append("%26");
      else
        buffer.append(encoded.charAt(j));
    return new String(buffer);
  }

  public static String makeStringForApp2App(String theAddress)
  {
    // Works like makeSafeString except that '.' is left as it is, so "St. Louis" becomes
    // "St.%20Louis".
    if ((theAddress == null) || (theAddress.equals("")))
      return "";
    StringBuffer buffer = new StringBuffer();
    String encoded = URLEncoder.encode(theAddress);
    for (int i = 0; i < encoded.length(); ++i)
      if (encoded.charAt(i) == '+')
        buffer.append("%20");
      else if (encoded.charAt(i) == '&')
        buffer.append("%26");
      else
        buffer.append(encoded.charAt(i));
    return buffer.toString();
  }

  public static String makeUnicodeString(String str)
  {
    String res = "";
    // Null and "" give "". Otherwise the text is decoded as UTF-8, turning "%2e" and "%20" back
    // into '.' and ' ', and the result stays null only if that charset is reported unsupported.
    if ((str != null) && (!(str.equals(""))))
    {
      res = null;
      try
      {
        res = URLDecoder.decode(str, "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
    }
    return res;
  }

  private GeoPoint getInternalLocation() {
    // Null when there is no location; otherwise the MapLocation's internal object, which must be a
    // GeoPoint.
    return ((this.location != null) ? (GeoPoint)this.location.getInternalObject() : null);
  }

  int getType2()
  {
    // Reads the status that setFlags writes.
    return this.jccPlace.getStatus();
  }

  void setCacheTime(long cacheTime)
  {
    // The timestamp set here is what getLastSyncTime returns.
    this.jccPlace.setTimestamp(cacheTime);
  }

  public void addCategory(Category category)
    throws IllegalArgumentException
  {
    if (category == null) {
      throw new IllegalArgumentException("category is null");
    }
    this.jccPlace.addCategory((RequestInfo)category.getInternalObject());
  }

  public void addPhoneNumber(Phone phoneNumber)
    throws IllegalArgumentException
  {
    if (phoneNumber == null) {
      throw new IllegalArgumentException("phoneNumber is null");
    }
    this.jccPlace.addPhoneNumber((PhoneNumber)phoneNumber.getInternalObject());
  }

  public void addPlaceDetail(Pair placeDetail)
    throws IllegalArgumentException
  {
    if (placeDetail == null) {
      throw new IllegalArgumentException("placeDetail is null");
    }
    // A detail whose key is already present has its value replaced in place, so adding ("hours",
    // "9-5") and then ("hours", "8-6") leaves one entry holding "8-6". Only a new key appends the
    // given Pair's internal object.
    for (int i = 0; i < this.jccPlace.getDetailCount(); ++i)
    {
      com.jalnetec.nb.data.Pair pair = this.jccPlace.getDetail(i);
      if (pair.getKey().equals(placeDetail.getKey()))
      {
        pair.setValue(placeDetail.getValue());
        return;
      }
    }
    this.jccPlace.addDetail((com.jalnetec.nb.data.Pair)placeDetail.getInternalObject());
  }

  public void clearCategories()
  {
    this.jccPlace.clearCategories();
  }

  public void clearPhoneNumbers()
  {
    this.jccPlace.clearPhoneNumbers();
  }

  public void copy(Place place)
  {
    if (place == null) {
      return;
    }
    // The location and the Place2 are copied, but the search filter reference is shared with the
    // source, so changes to that filter show in both places. A null source leaves this place
    // unchanged.
    this.location = (place.location == null) ? null : place.location.copy();
    this.jccPlace = new Place2();
    this.jccPlace.copyFrom(place.jccPlace);
    this.searchFilter = place.getSearchFilter();
    setName(place.getName());
    // The row id is not held in the Place2, so it has to be carried over here.
    setRowId(place.getRowId());
  }

  public void deserialize(DataInputStream dis)
    throws IOException
  {
    // Only version 1 is accepted, and the four values are read in the same order that serialize
    // writes them. Changing either side alone breaks reading of stored data.
    int version = dis.readInt();
    if (version != 1) {
      throw new IOException("Unsupported data format version.  Place only supports version 1.");
    }
    this.jccPlace = NullableStreams.readNbObject(dis);
    this.location = NullableStreams.readMapLocation(dis);
    this.searchFilter = NullableStreams.readSearchFilter(dis);
    this.rowId = dis.readLong();
  }

  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof Place))
      return false;
    Place other = (Place)obj;
    // Equality looks only at the name and, through sameLocation, at the location; categories,
    // phones, row id and filter are ignored. Two places with null names are equal when both lack a
    // location or their locations match.
    if ((this.jccPlace == null) && (other.jccPlace != null))
      return false;
    if ((this.location == null) && (other.location != null))
      return false;
    // past the check above, a null location here means both locations are null
    if ((getName() == null) && (other.getName() == null))
      return (this.location == null) || this.location.sameLocation(other.location);
    if ((getName() == null) && (other.getName() != null))
      return false;
    if ((other.getName() == null) && (getName() != null))
      return false;
    if (getName().equals(other.getName()))
      return (this.location == null) || this.location.sameLocation(other.location);
    return false;
  }

  public BoundingBox getBoundingBox()
  {
    // Null when there is no location.
    if (this.location == null)
      return null;
    return this.location.getBoundingBox();
  }

  public int getCategoriesCount()
  {
    return this.jccPlace.getCategoriesCount();
  }

  public Category getCategory(int index)
    throws IndexOutOfBoundsException
  {
    // Each call wraps the stored entry in a new Category, and index checks are left to the Place2.
    return new Category(this.jccPlace.getCategory(index));
  }

  public Event getEvent(int index)
    throws IndexOutOfBoundsException
  {
    return new Event(this.jccPlace.getEvent(index));
  }

  public int getEventsCount()
  {
    return this.jccPlace.getEventsCount();
  }

  public Integer getId()
  {
    return this.jccPlace.getId();
  }

  public Object getInternalObject()
  {
    // Returns the Place2 itself, so changes made through it affect this place.
    return this.jccPlace;
  }

  public MapLocation getLocation()
  {
    return this.location;
  }

  public String getName()
  {
    return this.jccPlace.getName();
  }

  public Phone getPhoneNumber(int index)
    throws IndexOutOfBoundsException
  {
    return new Phone(this.jccPlace.getPhoneNumber(index));
  }

  public int getPhoneNumberCount()
  {
    return this.jccPlace.getPhoneNumberCount();
  }

  public String getPlaceDetail(String key)
  {
    return this.jccPlace.getPlaceDetail(key);
  }

  public long getRowId()
  {
    return this.rowId;
  }

  public SearchFilter getSearchFilter()
  {
    return this.searchFilter;
  }

  public int hashCode()
  {
    int result = 1;
    // Combines the Place2's and the location's hash codes with the usual multiplier of 31,
    // counting a null field as 0.
    result = 31 * result + ((this.jccPlace == null) ? 0 : this.jccPlace.hashCode());
    return 31 * result + ((this.location == null) ? 0 : this.location.hashCode());
  }

  void setFlags(int aPlaceFlag)
  {
    this.jccPlace.setStatus(aPlaceFlag);
  }

  public void serialize(DataOutputStream dos)
    throws IOException
  {
    // Writes version 1 first, then the Place2, location, search filter and row id, which is
    // exactly the order deserialize expects.
    dos.writeInt(1);
    NullableStreams.writeNbObject(dos, this.jccPlace);
    NullableStreams.writeMapLocation(dos, this.location);
    NullableStreams.writeNbSearchFilter(dos, this.searchFilter);
    dos.writeLong(this.rowId);
  }

  public void setId(int id)
  {
    this.jccPlace.setId(id);
  }

  public void setLocation(MapLocation aLocation)
  {
    // The field is set before getInternalLocation is called, so the Place2 receives the new
    // location's GeoPoint, or null when the location is cleared.
    this.location = aLocation;
    this.jccPlace.setLocation(getInternalLocation());
  }

  public void setName(String name)
  {
    this.jccPlace.setName(name);
  }

  public void setRowId(long lRowId)
  {
    this.rowId = lRowId;
  }

  public void setSearchFilter(SearchFilter aSearchFilter)
  {
    this.searchFilter = aSearchFilter;
  }

  public void setServerModTime(long aServerModTime)
  {
    this.jccPlace.setServerModTime(aServerModTime);
  }

  /**
   * Writes the text the byte[] constructor reads. The type field is 0 (none) when there is no
   * location, and each count precedes its entries so the reader knows how many to take.
   */
  public byte[] toByteArray()
  {
    if (SdkConfig.traceEnabled) {
      NbiEventLogger.logApiCall((byte)0, "Place.toByteArray()", "NBI_MapPlaceToByteArray");
    }
    StringBuffer buffer = new StringBuffer(1024);
    if (this.location != null) {
      buffer.append(makeSafeString(String.valueOf(this.location.getType())));
    } else {
      buffer.append(GeoPoint.NONE);
    }
    buffer.append(".");
    if (this.jccPlace.getLocation() != null)
    {
      buffer.append(makeSafeString(this.jccPlace.getName()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getAirport()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getFreeform()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getAddress()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getStreet()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getCrossStreet()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getCity()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getCounty()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getState()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getPostalCode()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getCountry()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getLocation().getAreaName()));
      buffer.append(".");
      // Coordinates pass through formatDouble, so at most six decimals survive a round trip
      // through this text.
      buffer.append(makeSafeString(formatDouble(this.jccPlace.getLocation().getLatitude())));
      buffer.append(".");
      buffer.append(makeSafeString(formatDouble(this.jccPlace.getLocation().getLongitude())));
      buffer.append(".");
    }
    else {
      // The name, eleven empty fields, then "0" for latitude and "0" for longitude. This is the
      // same fourteen-field layout as the branch above.
      buffer.append(makeSafeString(this.jccPlace.getName()));
      buffer.append("............0.0.");
    }
    int i = this.jccPlace.getCategoriesCount();
    buffer.append(makeSafeString(new Integer(i).toString()));
    buffer.append(".");
    for (int n = 0; n < i; ++n)
    {
      buffer.append(makeSafeString(this.jccPlace.getCategory(n).getCode()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getCategory(n).getName()));
      buffer.append(".");
    }
    int k = this.jccPlace.getPhoneNumberCount();
    buffer.append(makeSafeString(new Integer(k).toString()));
    buffer.append(".");
    for (int m = 0; m < k; ++m)
    {
      buffer.append(makeSafeString(new Integer(this.jccPlace.getPhoneNumber(m).getType()).toString()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getPhoneNumber(m).getCountryCode()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getPhoneNumber(m).getAreaCode()));
      buffer.append(".");
      buffer.append(makeSafeString(this.jccPlace.getPhoneNumber(m).getNumber()));
      buffer.append(".");
    }
    // Every section ends with a dot, so the last character is always a separator, and it is
    // removed here.
    buffer.deleteCharAt(buffer.length() - 1);
    String text = new String(buffer);
    byte[] data = null;
    try 
    {
      // If UTF-8 is reported unsupported the exception is only printed, and null is returned.
      data = text.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    if (SdkConfig.traceEnabled)
      NbiEventLogger.logApiCall((byte)1, "Place.toByteArray()", "");
    return data;
  }

  public String toString()
  {
    // Both the search filter and the Place2 must be non-null here, because toString is called on
    // each.
    return new StringBuffer().append("Rowid : ").append(this.rowId).append(", ").append("SearchFilter: ").append(this.searchFilter.toString()).append(", ").append("JccPlace: ").append(this.jccPlace.toString()).toString();
  }

  public void updateCategory(int index, Category category)
    throws IndexOutOfBoundsException, IllegalArgumentException
  {
    if (category == null) {
      throw new IllegalArgumentException("category is null");
    }
    // A null category is rejected before the Place2 is touched, and a bad index is left to the
    // Place2's setCategory.
    this.jccPlace.setCategory(index, (RequestInfo)category.getInternalObject());
  }

  public void updatePhoneNumber(int index, Phone phoneNumber)
    throws IndexOutOfBoundsException, IllegalArgumentException
  {
    if (phoneNumber == null) {
      throw new IllegalArgumentException("phoneNumber is null");
    }
    // A null phone is rejected first, and index checks are left to the Place2.
    this.jccPlace.setPhoneNumber(index, (PhoneNumber)phoneNumber.getInternalObject());
  }

  long getServerModTime()
  {
    // Reads the time written by setServerModTime.
    return this.jccPlace.getServerModTime();
  }

  long getLastSyncTime()
  {
    return this.jccPlace.getTimestamp();
  }
}
