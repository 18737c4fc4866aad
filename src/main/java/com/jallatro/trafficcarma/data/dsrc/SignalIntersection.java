/*
 * Builds a signal intersection from JSON with a custom deserializer. It reads the id, center
 * coordinates and street names, then parses the lanes through SignalLane's deserializer and groups
 * them by lane group id in the order they arrive. Each lane gets the intersection id, and each
 * ingress lane gets the intersection center added as its last point. An intersection missing its
 * id, a coordinate or its lanes is rejected, and equality compares ids only.
 */
package com.jallatro.trafficcarma.data.dsrc;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;
import com.jallatro.trafficcarma.data.route.Point;
import com.jallatro.trafficcarma.data.serialization.JacksonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonDeserialize( using = SignalIntersection.SignalIntersectionDeserializer.class )
public class SignalIntersection extends DataObject implements IIdentifiable<Integer> {

    public Integer id;
    public double latitude;
    public double longitude;
    public String street1ShortName;
    public String street2ShortName;
    /**
     * Maps a lane group id to its lanes. The LinkedHashMap keeps groups in the order their first
     * lane appears in the JSON.
     */
    public Map<Integer,List<SignalLane>> laneGroups;

    @Override public Integer getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Two intersections with the same id are equal whatever their coordinates, names or lanes.
        return id.equals(((SignalIntersection)o).id);
    }

    public static class SignalIntersectionDeserializer extends JsonDeserializer<SignalIntersection> {
        @Override public SignalIntersection deserialize( JsonParser jp, DeserializationContext ctxt ) throws IOException, JsonProcessingException {

            SignalIntersection signalIntersection = new SignalIntersection();
            JsonNode parent = jp.getCodec().readTree( jp );
            JacksonHelper helper = new JacksonHelper( parent );

            signalIntersection.id = helper.getIntValue( "intersectionId" );
            signalIntersection.latitude = helper.getDoublePrimitive( "latitude" );
            signalIntersection.longitude = helper.getDoublePrimitive( "longitude" );
            signalIntersection.street1ShortName = helper.getStringValue( "street1short" );
            signalIntersection.street2ShortName = helper.getStringValue( "street2short" );

            // Created empty before the loop, so the loop can fill it whether or not lanes is null.
            signalIntersection.laneGroups = new LinkedHashMap<>(  );

            // Each element is built by SignalLaneDeserializer, which has already reversed ingress
            // points and computed averageBearing.
            List<SignalLane> lanes = helper.getValue( "lanes", new TypeReference<ArrayList<SignalLane>>(){} );

            if( lanes != null ) {
                for( SignalLane lane : lanes ) {

                    // Assign the intersection ID
                    lane.intersectionId = signalIntersection.id;
                    // for the incoming lanes, append the center of the intersection as a point

                    if( lane.isIngress ) {
                        // Ingress points are already in reverse JSON order, so the center goes at
                        // the end. Nodes A, B, C end up as C, B, A, center. averageBearing was
                        // computed before this step, so the leg to the center is not part of it.
                        lane.points.add( new Point( signalIntersection.latitude, signalIntersection.longitude ) );
                    }

                    // Lanes that share a groupId land in one list in JSON order. A LinkedHashMap
                    // accepts a null key, so lanes without a group id form their own group.
                    if( !signalIntersection.laneGroups.containsKey( lane.groupId ) ) signalIntersection.laneGroups.put( lane.groupId, new ArrayList<SignalLane>() );
                    signalIntersection.laneGroups.get( lane.groupId ).add( lane );
                }
            }

            // The checks run after the loop, so the lanes have already been changed when this
            // throws. A coordinate of exactly 0 counts as missing.
            if( signalIntersection.id == null || signalIntersection.latitude == 0 || signalIntersection.longitude == 0 || lanes == null || lanes.isEmpty() ) {
                throw ctxt.mappingException( "Missing field" );
            }

            return signalIntersection;
        }

        private void normalizeSignalGroups( List<SignalLane> lanes ) {
            for( SignalLane lane : lanes ) {
                // Check to make sure the incoming lane only contains unique signal groups
                if( lane.signalGroups.size() > 1 ) {
                    Iterator<String> it = lane.signalGroups.keySet().iterator();
                    while( it.hasNext() ) {
                        String key = it.next();
                        // Remove duplicates
                        if( signalGroupExistsElsewhere( key, lanes, lane.id ) ) it.remove();
                    }
                }
            }
        }

        private boolean signalGroupExistsElsewhere( String signalGroupKey, List<SignalLane> lanes, int laneGroupID ) {
            for( SignalLane lane : lanes ) {
                // Not on the same lane and only contains one signal group
                if( !lane.id.equals( laneGroupID ) && lane.signalGroups.size() == 1 ) {
                    if( lane.signalGroups.containsKey( signalGroupKey ) ) {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
