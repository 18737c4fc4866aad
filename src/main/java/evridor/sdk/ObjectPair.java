/*
 * Holds a Maneuver and a RouteInfo2 whose references are fixed at construction.
 */
package evridor.sdk;

public class ObjectPair {
	private Maneuver first;
	private RouteInfo2 second;
	
	public ObjectPair(Maneuver first, RouteInfo2 second){
		this.first = first;
		this.second = second;
	}
	
	public Maneuver getFirst(){
		return first;
	}
	public RouteInfo2 getSecond(){
		return second;
	}
}
