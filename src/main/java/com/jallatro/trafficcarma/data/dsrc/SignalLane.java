/*
 * Builds one lane from JSON with a custom deserializer. Its maneuver names become a bit switch,
 * the lane counts as ingress when any direction is ingressPath, and its node coordinates become
 * points, reversed for ingress lanes. It then averages the bearings between consecutive points and
 * collects its signal group connections, keyed by group key with duplicates merged. A lane without
 * an id, maneuvers or points is rejected.
 */
package com.jallatro.trafficcarma.data.dsrc;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.jallatro.trafficcarma.data.DataObject;
import com.jallatro.trafficcarma.data.IIdentifiable;
import com.jallatro.trafficcarma.data.route.Point;
import com.jallatro.trafficcarma.data.serialization.JacksonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@JsonDeserialize( using = SignalLane.SignalLaneDeserializer.class )
public class SignalLane extends DataObject implements IIdentifiable<Integer> {

    public Integer id;
    public int maneuvers;
    /**
     * Not read from JSON; SignalIntersection's deserializer sets it.
     */
    public Integer intersectionId;
    public Integer groupId;
    public List<Point> points;
    /**
     * Keyed by SignalGroup.key in the order first seen. A key seen twice keeps the first object,
     * with both maneuver switches ORed together.
     */
    public LinkedHashMap<String, SignalGroup> signalGroups;
    /**
     * In degrees within [0, 360). It stays 0 when the lane has fewer than two points.
     */
    public double averageBearing;
    public boolean isIngress;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return id.equals( ((SignalLane)o).id );
    }

    public static class SignalLaneDeserializer extends JsonDeserializer<SignalLane> {
        @Override
        public SignalLane deserialize( JsonParser jp, DeserializationContext ctxt ) throws IOException, JsonProcessingException {

            SignalLane signalLane = new SignalLane();
            JsonNode parent = jp.getCodec().readTree( jp );
            JacksonHelper helper = new JacksonHelper( parent );

            signalLane.id = helper.getIntValue( "laneId" );
            signalLane.groupId = helper.getIntValue( "laneGroupId" );

            ArrayList<String> maneuvers = helper.getValue( "maneuvers", new TypeReference<ArrayList<String>>(){} );
            signalLane.maneuvers = ManeuverTypes.createBitSwtich( maneuvers );

            ArrayList<String> directions = helper.getValue( "directions", new TypeReference<ArrayList<String>>(){} );
            // isIngress becomes true if any entry is ingressPath; otherwise it keeps its default
            // of false.
            for( String direction : directions )
                if( direction.equals( "ingressPath" ) ) signalLane.isIngress = true;

            signalLane.points = new ArrayList<>();
            ArrayNode nodes = helper.getArrayNode( "nodes" );

            //  if incoming we need to reverse the points
            if( signalLane.isIngress ) {

                // Walks the nodes from last to first, so ingress points come out in the reverse of
                // their JSON order.
                for( int i = nodes.size() - 1; i >= 0 ; i-- ) {
                    JsonNode node = nodes.get( i );
                    JacksonHelper nodeHelper = new JacksonHelper( node );
                    Point p = new Point( nodeHelper.getDoublePrimitive( "latitude" ), nodeHelper.getDoublePrimitive( "longitude" ) );
                    signalLane.points.add( p );
                }

            } else {

                for( int i = 0; i < nodes.size(); i++ ) {
                    JsonNode node = nodes.get( i );
                    JacksonHelper nodeHelper = new JacksonHelper( node );
                    Point p = new Point( nodeHelper.getDoublePrimitive( "latitude" ), nodeHelper.getDoublePrimitive( "longitude" ) );
                    signalLane.points.add( p );
                }
            }

            // Calc avg bearing

            if( signalLane.points.size() >= 2 ) {
                // Bearings are averaged as unit vectors, not as plain numbers, so headings on
                // either side of north do not cancel. Bearings of 350 and 10 give sums near (0,
                // 1.97) and a mean of 0, where a plain average would give 180.
                double xSum = 0;
                double ySum = 0;
                for( int i = 0; i < signalLane.points.size() - 1; i++ ) {
                    double bearing = signalLane.points.get( i ).bearingTo( signalLane.points.get( i + 1 ) );
                    xSum += Math.sin( Math.toRadians( bearing ) );
                    ySum += Math.cos( Math.toRadians( bearing ) );
                }

               // atan2 returns -180 to 180. Adding 360 and taking the remainder maps the result
               // into 0 to 360, so -90 becomes 270.
               signalLane.averageBearing = (Math.toDegrees( Math.atan2( xSum, ySum ) ) + 360) % 360;
            }

            signalLane.signalGroups = new LinkedHashMap<>();

            ArrayList<SignalGroup> connections = helper.getValue( "connections", new TypeReference<ArrayList<SignalGroup>>(){} );

            // Skip unsupported connections and merge duplicates by signal group key
            for( SignalGroup signalGroup : connections ) {

                // Only a switch exactly equal to UNSUPPORTED is skipped. A group with one unknown
                // name and straight keeps both bits, 1 | 8 = 9.
                if( signalGroup.maneuvers == ManeuverTypes.UNSUPPORTED ) continue;

                SignalGroup existing = signalLane.signalGroups.get( signalGroup.key );

                if( existing == null ) {
                    signalLane.signalGroups.put( signalGroup.key, signalGroup );
                } else {
                    // Changes the stored SignalGroup in place. Straight (8) and then left (16)
                    // under one key leave a single group with 24.
                    existing.maneuvers |= signalGroup.maneuvers;
                }
            }

            // points is empty only when nodes is empty, and maneuvers is 0 only when the maneuvers
            // list was empty.
            if( signalLane.id == null || signalLane.maneuvers == 0 || signalLane.points.isEmpty() ) {
                throw ctxt.mappingException( "Missing field" );
            }

            return signalLane;
        }
    }
}
