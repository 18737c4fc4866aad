/*
 * Read access to a collection of places, their categories and the repository's own contact
 * details. Per-place queries take a DataItem, while the find methods and getCount take string ids.
 * Categories are CityInfo values, listed in full, looked up by id or found for a given place.
 * destroy releases the repository.
 */
package evridor.sdk;

import com.jalnetec.nb.data.DataItem;
import com.jalnetec.nb.data.TileBox;
import com.jalnetec.nb.data.ProjectionInfo;

/**
 * Places are addressed by DataItem. The getters without arguments describe the repository itself:
 * address, city, state, zip, phone.
 */
public abstract interface PlaceRepository
{
  /**
   * The constant is shared by every implementation and ends in a space, so appended text follows
   * it directly.
   */
  public static final String TAG_PREFIX = "[MM] ";

  public abstract void destroy();

  public abstract String getAddress();

  public abstract CityInfo[] getCategories();

  public abstract CityInfo getCategory(DataItem place);

  public abstract String getCity();

  public abstract String getDescription(DataItem place);

  public abstract DataItem getFirstPlace();

  public abstract DataItem[] getFavorites();

  public abstract String getLabel(DataItem place);

  public abstract String getName();

  public abstract String getPhone();

  public abstract DataItem[] getPlaces();

  public abstract int getRank(DataItem place);

  public abstract DataItem[] getRecents();

  /**
   * Settings are returned as a RequestStats.
   */
  public abstract RequestStats getSettings();

  public abstract String getState();

  public abstract String getTitle(DataItem place);

  public abstract String getZip();

  public abstract boolean hasInbox();

  public abstract boolean isEnabled(DataItem place);

  public abstract boolean isHidden(DataItem place);

  public abstract boolean isPinned(DataItem place);

  public abstract boolean isShared(DataItem place);

  public abstract boolean isStarred(DataItem place);

  public abstract boolean isValid();

  public abstract ProjectionInfo findDetail(String detailId);

  /**
   * Unlike the other finders, this one takes a byte selector along with the id.
   */
  public abstract DataItem[] findPlaces(byte selector, String id);

  /**
   * Returns a single TileBox, while findPlaceList returns an array for the same kind of id.
   */
  public abstract TileBox findPlace(String id);

  public abstract TileBox[] findPlaceList(String id);

  public abstract CityInfo findCategory(String categoryId);

  public abstract long getCount(String categoryId);
}
