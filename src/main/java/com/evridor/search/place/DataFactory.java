package com.evridor.search.place;

import com.evridor.common.LTKContext;
import com.evridor.common.data.FavoritePlace;
import com.evridor.common.data.Place;

import evridor.sdk.FavoritePlaceList;
import evridor.sdk.PlaceListWrapper;
import evridor.sdk.ServiceRegistry2;

/**
 * Data Factory creates place list proxies and initializes the underlying place data service.
 */
public class DataFactory 
{
	private static DataFactory instance = null;

    // Private constructor.
    private DataFactory() 
    {
    }
    
    /**
     * Synchronized so that concurrent first calls create only one DataFactory. Every later call
     * returns that same object.
     */
    public static synchronized DataFactory instance() 
    {
        if( null == instance ) 
        {
        	instance = new DataFactory();
        }
        
        return instance;
    }
    
    /**
     * Create the data linked list of FavoritePlaces.
     */
    public FavoriteList<FavoritePlace> createFavoriteListProxy()
    {
    	// Each call builds a new FavoritePlaceList, so callers never share one list object.
    	FavoriteList<FavoritePlace> fplist=new FavoritePlaceList();

    	return fplist;
    }
    
    /**
     * This is not currently implemented
     */
    public PlaceList<FavoritePlace> createPeriodicUpdateFavoriteList() 
    {
		return null;
	}

	public PlaceList<Place> createRecentListProxy()
	{
		return new PlaceListWrapper();
	}
	
	/**
	 * Acts on the shared ServiceRegistry2 instance, so this affects every user of that registry,
	 * not only this factory.
	 */
	public void fini()
	{
		ServiceRegistry2.getInstance().fini();
	}
	
	/**
	 * Initializes the shared ServiceRegistry2 with the given context.
	 */
	public void init(LTKContext context)
	{
		ServiceRegistry2.getInstance().init(context);
	}
	
}
