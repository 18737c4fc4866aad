package com.evridor.search.place;

import com.evridor.common.LTKContext;
import com.evridor.common.data.FavoritePlace;

import java.util.List;

import evridor.sdk.PlaceManager;

/**
 * Manages favorite places. Provides methods to add, delete and get favorite places.<br>
 * Typical usage of this class for creating and getting favorite places looks as follows:
 * <pre>
 * FavoritePlace favPlace = new FavoritePlace();
 * favPlace.setDescription("description");
 * Place place = new Place();
 * MapLocation ml = new MapLocation(new Coordinate(33.1234, -84.1234));
 * ml.setName("name");
 * ml.setStreet("Some Street");
 * ml.setCity("Some City");
 * ml.setState("Georgia");
 * ml.setCountry("USA");
 * place.setMapLocation(ml);
 * favPlace.setPlace(place);
 * Vector<FavoritePlace> favPlaces = new Vector<FavoritePlace>();
 * favPlaces.add(favPlace);
 * FavoritePlaceManager fpMgr = new FavoritePlaceManager(ltkContext, FavoritePlace.Type.GENERAL);
 * fpMgr.addFavoritePlaces(favPlaces, new OnAddFavoritePlacesListener() {
 *      public void onAddFavoritePlaces(List<FavoritePlace> arg0, PlaceError arg1) 
 *      {
 *          System.out.println("Completed adding favorites!");
 *          System.out.println("" + arg1 + " errors!");
 *      }}); 
 *  
 * fpMgr.getFavoritePlaces(new OnGetFavoritePlacesListener() 
 * {
 *      public void onGetFavoritePlaces(List<FavoritePlace> fplist, PlaceError arg1) 
 *      {
 *          System.out.println("" + arg1 + " errors!");
 *          System.out.println("Got " + fplist.size() + " FavoritePlaces");
 *          Iterator<FavoritePlace> fpIter = fplist.iterator();
 *          while(fpIter.hasNext()) {
 *          FavoritePlace fp = fpIter.next();
 *          System.out.println("\nFavorite description: " + fp.getDescription());
 *          Place p = fp.getPlace();
 *          if (p != null )
 *          {
 *               MapLocation ml = p.getMapLocation();
 *               if (ml != null)
 *               {
 *                   System.out.println("Place name: " + ml.getName());
 *                   System.out.println("Address: " + ml.getStreet() + ", " + ml.getCity() + ", " + ml.getState() + ", " + ml.getCountry());
 *               }
 *          }
 *          }
 *      }});
 * </pre>
 */
public class FavoritePlaceManager 
{	
	/**
	 * Scopes add, get, delete-all, update and limit calls to one favorites type.
	 * deleteFavoritePlace, dump, masterClear and the sync calls do not pass it.
	 */
	private FavoritePlace.Type type;
	private OnSyncChangeListener syncListener;
	
	public interface OnUpdateFavoritePlacesListener {
		/**
		* Called with the result of a favorite places update
		*/					
		public void onUpdateFavoritePlaces(List<FavoritePlace> favPlaces, PlaceError placeError);			
	}

	public interface OnGetFavoritePlacesListener 
	{
		/**
		 * Returns the list of the user favorite places
		 */
		public void onGetFavoritePlaces(List<FavoritePlace> favPlaces, PlaceError placeError);		
	}

	public interface OnAddFavoritePlacesListener 
	{
		/**
		 * Callback with result of an add operation 
		 * Returns list of favorite places and error code
		 */
		public void onAddFavoritePlaces(List<FavoritePlace> favPlaces, PlaceError placeError);		
	}
	

	public interface OnDeleteFavoritePlaceListener 
	{	
		public void onDeleteFavoritePlace(FavoritePlace p, PlaceError error);
	}
	
	public interface OnDeleteAllFavoritePlacesListener
	{
		public void onDeleteAllFavoritePlaces(PlaceError error);	
	}
	
	public interface OnSyncChangeListener {
		/**
		 * Called when a favorite place is added, updated or deleted as a part of sync request.
		 */
		public void onChange();
	}
	
	/**
	 * Creates a manager that receives no sync change notifications.
	 */
	public FavoritePlaceManager(LTKContext context, FavoritePlace.Type type) 
	{		
		this(context, type, null);
	}
	
	//syncListener will be called on onChange();
	public FavoritePlaceManager(LTKContext context, FavoritePlace.Type type, OnSyncChangeListener syncListener)
	{
		this.type = type;
		
		// PlaceManager is a process-wide singleton. Only the first manager to find it
		// uninitialized passes its context to init. The context given to any later manager is not
		// used.
		if(!PlaceManager.getInstance().isInitialized()) 
		{
			PlaceManager.getInstance().init(context);
		}
		
		// With no listener, nothing is registered, so a favorites listener already set for this
		// type is left untouched.
		if(null != syncListener) 
		{
			this.syncListener = syncListener;
			
			// Registration is keyed by type on the shared PlaceManager.
			PlaceManager.getInstance().setFavoritesListener(type, new PlaceManager.ChangeListener() {

				@Override
				public void notifyChanged() {
					// Reads the field rather than the constructor argument, so it always forwards
					// to the listener stored on this instance.
					FavoritePlaceManager.this.syncListener.onChange();
					
				}		
			});
		}
		
	}
	
	/**
	 * Adds a list of FavoritePlaces to the user's favorites list
	 *
	 * @param favPlaces
	 *            list of FavoritePlaces to add
	 * @param listener
	 */
	public void addFavoritePlaces(List<FavoritePlace> favPlaces, OnAddFavoritePlacesListener listener) 
	{		
		PlaceManager.getInstance().addFavoritePlaces(type, favPlaces, listener);
	}	
	
	/**
	 * Deletes all the user favorite places
	 */
	public void deleteAll(OnDeleteAllFavoritePlacesListener listener)
	{
		// Passes this manager's type, unlike masterClear, which passes none.
		PlaceManager.getInstance().deleteAllFavoritePlaces(type, listener);
	}
	
	/**
	 * DeleteFavorite a user favorite place from the list
	 * 
	 * @param favPlace
	 *            favoriteplace object to be deleted
	 * @param listener
	 * 
	 */
	public void deleteFavoritePlace(FavoritePlace favPlace, OnDeleteFavoritePlaceListener listener) 
	{
		// No type is passed here. The favorite place itself identifies what is deleted.
		PlaceManager.getInstance().deleteFavoritePlace(favPlace, listener);
	}

	/**
	 * Dumps the favorite places
	 * 
	 */
	public void dump()
	{
		// Takes no type.
		PlaceManager.getInstance().dumpFavorites();
	}
	
	/**
	 * Returns a list of FavoritePlaces through a callback to the listener
	 * 
	 * @param listener
	 *            user object that will receive onGetFavoritePlaces
	 */
	public void getFavoritePlaces(OnGetFavoritePlacesListener listener)
	{
		PlaceManager.getInstance().getFavoritePlaces(type, listener);
	}
	
	/**
	 * Returns the maximum number of FavoritePlaces of this type
	 */
	public int getMaxCount()
	{
		// The limit is looked up per type, so managers of different types can report different
		// maxima.
		return PlaceManager.getInstance().getFavoriteLimit(type);
	}

	/**
	 * Erases the user data (clears favorite data)
	 */
	public void masterClear() 
	{
		// Passes no type, unlike deleteAll, which is limited to this manager's type.
		PlaceManager.getInstance().masterClearFavorites();
	}
	
	/**
	 * Explicitly instructs the stack to check for updates from services and sync immediately
	 */
	public void syncRequest()
	{
		// This is the same PlaceManager.syncRequest call that RecentPlaceManager.syncRequest
		// makes. Nothing here is specific to favorites or to the type.
		PlaceManager.getInstance().syncRequest();
	}
	
	/**
	 * Returns nothing. Whatever status PlaceManager reports is not surfaced through this class.
	 */
	public void syncStatus()
	{
		PlaceManager.getInstance().syncStatus();
	}

	/**
	 * Updates a list of favorite places.
	 * 
	 * @param favPlaces
	 *            List of favorite places
	 * @param listener
	 */
	public void updateFavoritePlaces(List<FavoritePlace> favPlaces, OnUpdateFavoritePlacesListener listener) 
	{
		PlaceManager.getInstance().updateFavoritePlaces(type, favPlaces, listener);
	}	
}
