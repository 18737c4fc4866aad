/*
 * Builds a SimpleSearchFilter from key/value pairs and groups several plain data holders: a phone
 * contact, a pair of BaseListeners, place info and offer info. addParameter appends to a single
 * filter created with the argument "all", and getSearchFilter hands out that same instance, so
 * parameters added later are visible through a filter obtained earlier. Each holder can copy its
 * fields from a source object in its constructor (NamedNumbered, PlaceItem or ProductInfo2), or
 * start empty and be filled through setters.
 */
package evridor.sdk;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.internal.data.SimpleSearchFilter;
import com.jalnetec.nb.search.SearchFilter;

public class SearchFilterHolder
{
  public static final int SIZE_TINY = 53;
  public static final int SIZE_SMALL = 75;
  public static final int SIZE_MEDIUM = 100;
  public static final int SIZE_LARGE = 320;
  /**
   * Created once per holder; addParameter mutates this instance and never replaces it.
   */
  private SimpleSearchFilter searchFilter = new SimpleSearchFilter("all");

  public void addParameter(String key, String value)
  {
    // Wraps the key and value in a new Pair and adds it to the filter; repeated calls keep adding
    // pairs.
    this.searchFilter.addFilter(new Pair(key, value));
  }

  public SearchFilter getSearchFilter()
  {
    // Returns the field itself, not a copy.
    return this.searchFilter;
  }

  /**
   * Name and number of a contact, the value ContactIterationRequest stores as its contact.
   */
  public static class PhoneContact
  {
    String mName;
    String number;

    public PhoneContact()
    {
    }

    /**
     * Copies the name and number once, so later changes to the source contact are not reflected
     * here.
     */
    public PhoneContact(NamedNumbered contact)
    {
      this.mName = contact.getName();
      this.number = contact.getNumber();
    }

    public String getName()
    {
      return this.mName;
    }

    public String getNumber()
    {
      return this.number;
    }

    public void setName(String mName)
    {
      this.mName = mName;
    }

    public void setNumber(String number)
    {
      this.number = number;
    }
  }

  /**
   * Holds two BaseListener references. There are no setters, so the pair cannot change after
   * construction.
   */
  public static class PointPair
  {
    BaseListener first;
    BaseListener second;

    public PointPair(BaseListener first, BaseListener second)
    {
      this.first = first;
      this.second = second;
    }

    public BaseListener getFirst()
    {
      return this.first;
    }

    public BaseListener getSecond()
    {
      return this.second;
    }
  }

  /**
   * The default constructor leaves all references null and rank 0. Rank has no setter, so only the
   * PlaceItem constructor can set it.
   */
  public static class PlaceInfo
  {
    com.jalnetec.nb.data.Place2 location;
    String mName;
    String id;
    int rank;

    public PlaceInfo()
    {
    }

    public PlaceInfo(PlaceItem item)
    {
      this.location = item.getLocation();
      this.mName = item.getName();
      this.id = item.getId();
      this.rank = item.getRank();
    }

    public void setId(String id)
    {
      this.id = id;
    }

    public void setLocation(com.jalnetec.nb.data.Place2 location)
    {
      this.location = location;
    }

    public String getId()
    {
      return this.id;
    }

    public String getName()
    {
      return this.mName;
    }

    public com.jalnetec.nb.data.Place2 getLocation()
    {
      return this.location;
    }

    public void setName(String mName)
    {
      this.mName = mName;
    }

    public int getRank()
    {
      return this.rank;
    }
  }

  public static class OfferInfo
  {
    String title;
    String description;
    long startTime;
    String category;
    long endTime;
    String id;
    int quantity;
    double minPrice;
    double price;
    double maxPrice;
    String code;
    String note;
    String currency;

    public OfferInfo()
    {
    }

    /**
     * ProductInfo2 fields are stored under different names here: conditions go to category,
     * discount type to quantity, buy value to minPrice, discount value to price, list value to
     * maxPrice, deal URL to note, and the start and expiration dates to startTime and endTime.
     */
    public OfferInfo(ProductInfo2 info)
    {
      this.title = info.getTitle();
      this.description = info.getDescription();
      this.category = info.getConditions();
      this.id = info.getId();
      this.startTime = info.getStartDate();
      this.endTime = info.getExpirationDate();
      this.quantity = info.getDiscountType();
      this.minPrice = info.getBuyValue();
      this.price = info.getDiscountValue();
      this.maxPrice = info.getListValue();
      this.code = info.getCode();
      this.currency = info.getCurrency();
      this.note = info.getDealUrl();
    }

    public void setStartTime(long startTime)
    {
      this.startTime = startTime;
    }

    public void setEndTime(long endTime)
    {
      this.endTime = endTime;
    }

    public void setId(String id)
    {
      this.id = id;
    }

    public void setCode(String code)
    {
      this.code = code;
    }

    public void setQuantity(int quantity)
    {
      this.quantity = quantity;
    }

    public void setCategory(String category)
    {
      this.category = category;
    }

    public void setCurrency(String currency)
    {
      this.currency = currency;
    }

    public void setNote(String note)
    {
      this.note = note;
    }

    /**
     * Takes a float that is widened to the double field. Widening is exact for the float, but a
     * literal such as 0.1f reads back as 0.10000000149011612.
     */
    public void setPrice(float price)
    {
      this.price = price;
    }

    public void setMinPrice(double minPrice)
    {
      this.minPrice = minPrice;
    }

    public void setMaxPrice(double maxPrice)
    {
      this.maxPrice = maxPrice;
    }

    public String getCode()
    {
      return this.code;
    }

    public String getCurrency()
    {
      return this.currency;
    }

    public String getDescription()
    {
      return this.description;
    }

    public String getId()
    {
      return this.id;
    }

    public String getTitle()
    {
      return this.title;
    }

    public void setDescription(String description)
    {
      this.description = description;
    }

    public void setTitle(String title)
    {
      this.title = title;
    }

    public long getStartTime()
    {
      return this.startTime;
    }

    public double getPrice()
    {
      return this.price;
    }

    public int getQuantity()
    {
      return this.quantity;
    }

    public String getCategory()
    {
      return this.category;
    }

    public long getEndTime()
    {
      return this.endTime;
    }

    public double getMinPrice()
    {
      return this.minPrice;
    }

    public double getMaxPrice()
    {
      return this.maxPrice;
    }

    public String getNote()
    {
      return this.note;
    }
  }
}
