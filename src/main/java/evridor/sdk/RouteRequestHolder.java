package evridor.sdk;

/**
 * Holds the type and id of a requested route.
 * 
 */
public class RouteRequestHolder extends SearchFilterHolder {

    /**
     * Route type is stored through setRect and route id through setClippingId. The getters read
     * back the same fields.
     */
    ClippingRecord request;
  
  /**
   * Default constructor
   */  
  public RouteRequestHolder() {
	  // Type and id stay whatever a fresh ClippingRecord holds until set.
	  request = new ClippingRecord();
  }
  

  /**
   * Constructs a RouteRequestHolder
   * 
   * @param routeType route type of requested route
   * @param routeId id of requested route
   */  
  public RouteRequestHolder(PhoneContact routeType, String routeId) {
	  request = new ClippingRecord();
	  request.setRect(routeType);
	  request.setClippingId(routeId);	  
  }


  /**
   * Sets the route type for the requested route.
   * 
   * @param routeType route type of requested route
   */  
  public void setRouteType(PhoneContact routeType) {
	  request.setRect(routeType);	  
  }
  
  /**
   * Sets route id for the requested route.
   * 
   * @param routeId route id of requested route
   */  
  public void setRouteId(String routeId) {
	  request.setClippingId(routeId);	  
  }
  
  /**
   * Gets the route id of the requested route.
   * 
   * @return route id of the requested route.
   */
  public String getRouteId() {
	  return request.getClippingId();  
  }

  /**
   * Gets the route type for the requested route.
   * 
   * @return route type of requested route
   */
  public PhoneContact getRouteType() {
	  return request.getRect();    
  }

 
}
