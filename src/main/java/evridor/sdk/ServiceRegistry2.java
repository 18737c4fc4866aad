/*
 * Gives shared access to one lazily created registry whose services are built from the first
 * context passed to init. fini clears only the static reference, so the next getInstance call
 * builds a fresh, uninitialised registry.
 */
package evridor.sdk;

import com.evridor.common.LTKContext;

public class ServiceRegistry2
{

    private static ServiceRegistry2 instance = null;
    private LTKContext context;
    private RecentPlaceList mapService;
    private FavoritePlaceCache routeService;
    private EmptyMarker2 cacheService;

    public ServiceRegistry2()
    {
    }

    public static ServiceRegistry2 getInstance()
    {
        if(instance == null)
            instance = new ServiceRegistry2();
        return instance;
    }

    public void fini()
    {
        instance = null;
    }

    RecentPlaceList getMapService()
    {
        return mapService;
    }

    FavoritePlaceCache getRouteService()
    {
        return routeService;
    }

    /**
     * Later calls are ignored once a context is stored. If ltkContext is null, context stays null,
     * so a later call builds the services again.
     */
    public void init(LTKContext ltkContext)
    {
        if(context == null)
        {
            context = ltkContext;
            routeService = new FavoritePlaceCache(context);
            mapService = new RecentPlaceList(context);
            cacheService = new EmptyMarker2();
        }
    }

}
