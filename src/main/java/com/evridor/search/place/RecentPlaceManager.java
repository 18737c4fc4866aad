package com.evridor.search.place;

import com.evridor.common.LTKContext;
import com.evridor.common.data.Place;

import java.util.List;

import evridor.sdk.PlaceManager;

/**
 * Manages recent places. Provides methods to add, delete and get recent places.<br>
 * Typical usage of this class for creating and getting recent places looks as follows:
 * <pre>
 * Place place = new Place();
 * MapLocation ml = new MapLocation(new Coordinate(34.1234, -82.4321));
 * ml.setName("recentName");
 * ml.setStreet("Some Street");
 * ml.setCity("Some City");
 * ml.setCountry("US");
 * ml.setState("NY");
 * place.setMapLocation(ml);
 * Vector<Place> places = new Vector<Place>();
 * places.add(place);
 * RecentPlaceManager recMgr = new RecentPlaceManager(ltkContext);
 * recMgr.addRecentPlaces(places, new OnAddRecentPlacesListener() {
 *      public void onAddRecentPlaces(List<Place> arg0, PlaceError arg1) 
 *      {	
 *          System.out.println("Operation complete!");
 *          System.out.println("" + arg1 + " errors!");
 *      }}); 
 *          
 * recMgr.getRecentPlaces(new OnGetRecentPlacesListener() {
 *      public void onGetRecentPlaces(List<Place> recentlist, PlaceError arg1) 
 *      {	
 *          System.out.println("" + arg1 + " errors!");
 *          System.out.println("Got " + recentlist.size() + " Recent Places");
 *          Iterator<Place> iter = recentlist.iterator();
 *          while(iter.hasNext()) {
 *              Place currentPlace = iter.next();
 *              MapLocation ml = currentPlace.getMapLocation();
 *              if (ml != null) 
 *              {
 *                   System.out.print("\nPlace name: " + ml.getName());
 *                   System.out.print("Address: " + ml.getStreet() + ", " + ml.getCity() + ", " + ml.getState() + ", " + ml.getCountry());
 *              }
 *          }
 *      }});
 * </pre>
 */
public class RecentPlaceManager {
						
	/**
	 * Set only when a listener is given to the constructor.
	 */
	private OnSyncChangeListener syncListener;
	
	public interface OnUpdateRecentPlaceListener {
		/**
		* Called with the result of a recent place update
		*/					
		public void onUpdateRecentPlace(Place place, PlaceError placeError);			
	}

	public interface OnGetRecentPlacesListener 
	{
		/**
		 * Returns the list of the user recent places
		 */
		public void onGetRecentPlaces(List<Place> places, PlaceError placeError);		
	}

	public interface OnAddRecentPlacesListener 
	{
		/**
		 * Callback with result of an add operation 
		 * Returns list of recent places and error code
		 */
		public void onAddRecentPlaces(List<Place> places, PlaceError placeError);		
	}
	

	public interface OnDeleteRecentPlaceListener 
	{	
		public void onDeleteRecentPlace(Place recentPlace, PlaceError error);
	}
	
	public interface OnDeleteAllRecentPlacesListener
	{
		public void onDeleteAllRecentPlaces(PlaceError error);	
	}
	
	public interface OnSyncChangeListener {
		/**
		 * Called when a recent place is added, updated or deleted as a part of sync request.
		 */
		public void onChange();
	}
	
	/**
	 * Creates a manager that receives no sync change notifications.
	 */
	public RecentPlaceManager(LTKContext context) 
	{
		this(context, null);
	}
	
	//syncListener will be called on onChange();
	public RecentPlaceManager(LTKContext context, OnSyncChangeListener syncListener)
	{	
		// PlaceManager is shared with FavoritePlaceManager. Whichever manager is created first
		// initializes it with its own context, and the context of any later manager is not used.
		if(!PlaceManager.getInstance().isInitialized()) {
			PlaceManager.getInstance().init(context);
		}
		
		// With no listener, nothing is registered, so any recents listener already set stays in
		// place.
		if(null != syncListener) {
		
			this.syncListener = syncListener;
		
			// Unlike favorites, the recents listener is registered without a type.
			PlaceManager.getInstance().setRecentsListener(new PlaceManager.ChangeListener() {

				@Override
				public void notifyChanged() {
				// Reads the field, so the callback always forwards to the listener stored on this
				// instance.
				RecentPlaceManager.this.syncListener.onChange();
					
				}		
			});
		}
	}
	
	/**
	 * Adds a list of Places to the user's recent places list
	 *
	 * @param places
	 *            list of places to add
	 * @param listener
	 */
	public void addRecentPlaces(List<Place> places, OnAddRecentPlacesListener listener) 
	{		
		PlaceManager.getInstance().addRecentPlaces(places, listener);
	}	
	
	/**
	 * Deletes all the user recent places
	 */
	public void deleteAll(OnDeleteAllRecentPlacesListener listener)
	{
		// Passes no type. Recent places have a single list here.
		PlaceManager.getInstance().deleteAllRecentPlaces(listener);
	}
	
	/**
	 * DeleteRecent a user recent place from the list
	 * 
	 * @param recentPlace
	 *            place object to be deleted
	 * @param listener
	 * 
	 */
	public void deleteRecentPlace(Place recentPlace, OnDeleteRecentPlaceListener listener) 
	{
		// The place object itself identifies what is deleted.
		PlaceManager.getInstance().deleteRecentPlace(recentPlace, listener);
	}

	/**
	 * Dumps the recent places
	 * 
	 */
	public void dump()
	{
		PlaceManager.getInstance().dumpRecents();
	}
	
	/**
	 * Returns the maximum number of recent places
	 */
	public int getMaxCount() {
		// The recent limit has no type argument, unlike the favorites limit.
		return PlaceManager.getInstance().getRecentLimit();
	}

	/**
	 * Returns a list of recent places through a callback to the listener
	 * 
	 * @param listener
	 *            user object that will receive onGetRecentPlaces
	 */
	public void getRecentPlaces(OnGetRecentPlacesListener listener)
	{
		PlaceManager.getInstance().getRecentPlaces(listener);
	}

	/**
	 * Erases the user data (clears recent place data)
	 */
	public void masterClear()
	{
		// Unlike deleteAll, this reports through no listener.
		PlaceManager.getInstance().masterClearRecents();
	}
	
	/**
	 * Explicitly instructs the stack to check for updates from services and sync immediately
	 */
	public void syncRequest()
	{
		// Calls the same PlaceManager.syncRequest as FavoritePlaceManager, so requesting a sync
		// here is not limited to recent places.
		PlaceManager.getInstance().syncRequest();
	}
	
	/**
	 * Returns nothing. Any status from PlaceManager is not surfaced here.
	 */
	public void syncStatus()
	{
		PlaceManager.getInstance().syncStatus();
	}

	/**
	 * Updates a recent place.
	 * 
	 * @param recentPlaces
	 *            recent place to update
	 * @param listener
	 */
	public void updateRecentPlace(Place recentPlaces, OnUpdateRecentPlaceListener listener) 
	{
		// Updates one place, and the callback reports a single Place rather than a list.
		PlaceManager.getInstance().updateRecentPlace(recentPlaces, listener);
	}
}
