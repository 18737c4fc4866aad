package evridor.sdk;

import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.PlaceDetail;

/**
 * Places are addressed by PlaceRef. The getters without arguments describe the repository itself:
 * address, city, state, zip, phone.
 */
public abstract interface PlaceRepository
{
  /**
   * Interface fields are implicitly static and final, so every implementer shares this prefix.
   */
  public static final String TAG_PREFIX = "[MM] ";

  public abstract void destroy();

  public abstract String getAddress();

  public abstract CityInfo[] getCategories();

  public abstract CityInfo getCategory(PlaceRef paramPlaceRef);

  public abstract String getCity();

  public abstract String getDescription(PlaceRef paramPlaceRef);

  public abstract PlaceRef getFirstPlace();

  public abstract PlaceRef[] getFavorites();

  public abstract String getLabel(PlaceRef paramPlaceRef);

  public abstract String getName();

  public abstract String getPhone();

  public abstract PlaceRef[] getPlaces();

  public abstract int getRank(PlaceRef paramPlaceRef);

  public abstract PlaceRef[] getRecents();

  public abstract RequestStats getSettings();

  public abstract String getState();

  public abstract String getTitle(PlaceRef paramPlaceRef);

  public abstract String getZip();

  public abstract boolean hasInbox();

  public abstract boolean isEnabled(PlaceRef paramPlaceRef);

  public abstract boolean isHidden(PlaceRef paramPlaceRef);

  public abstract boolean isPinned(PlaceRef paramPlaceRef);

  public abstract boolean isShared(PlaceRef paramPlaceRef);

  public abstract boolean isStarred(PlaceRef paramPlaceRef);

  public abstract boolean isValid();

  public abstract PlaceDetail findDetail(String paramString);

  /**
   * Takes a byte selector plus a search string and returns matching references rather than full
   * Place objects.
   */
  public abstract PlaceRef[] findPlaces(byte paramByte, String paramString);

  public abstract Place findPlace(String paramString);

  public abstract Place[] findPlaceList(String paramString);

  public abstract CityInfo findCategory(String paramString);

  public abstract long getCount(String paramString);
}
