/*
 * Pairs a map pin with its incident record: the pin is built from a Place that wraps the record,
 * and the record itself is kept for getPlaceData.
 */
package evridor.sdk;

import com.evridor.common.data.Place;
import com.evridor.map.android.Pin;

/**
 * A map pin that keeps its place data.
 */
public class PlacePin extends Pin {
    com.jalnetec.nb.data.TrafficIncident2 place;
    public PlacePin(int id,com.jalnetec.nb.data.TrafficIncident2 place) {
        super(id, new Place(place));
        this.place = place;
    }
    
    public com.jalnetec.nb.data.TrafficIncident2 getPlaceData(){
        return this.place;
    }
}
