/*
 * Reads one signal group connection from JSON through a custom Jackson deserializer. It turns the
 * group's maneuver names into a bit switch and rejects a group that lacks an id, a key or any
 * maneuver.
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
import com.jallatro.trafficcarma.data.serialization.JacksonHelper;

import java.io.IOException;
import java.util.ArrayList;

@JsonDeserialize( using = SignalGroup.SignalGroupDeserializer.class )
public class SignalGroup extends DataObject implements IIdentifiable<Integer> {

    public Integer id;
    public String key;
    public int maneuvers;

    /**
     * Returns null, not id, so callers read the number from the public id field.
     */
    @Override public Integer getId() {
        return null;
    }

    public static class SignalGroupDeserializer extends JsonDeserializer<SignalGroup> {

        @Override public SignalGroup deserialize( JsonParser jp, DeserializationContext ctxt ) throws IOException, JsonProcessingException {

            SignalGroup signalGroup = new SignalGroup();
            // Reads the whole object as a tree so JacksonHelper can pull fields out by name.
            JsonNode parent = jp.getCodec().readTree( jp );
            JacksonHelper helper = new JacksonHelper( parent );

            signalGroup.id = helper.getIntValue( "signalGroup" );
            signalGroup.key = helper.getStringValue( "signalGroupKey" );

            ArrayList<String> maneuvers = helper.getValue( "maneuvers", new TypeReference<ArrayList<String>>(){} );
            // An unknown maneuver name yields UNSUPPORTED (1), not 0, so such a group passes the
            // check below. SignalLane later drops groups whose switch equals UNSUPPORTED.
            signalGroup.maneuvers = ManeuverTypes.createBitSwtich( maneuvers );

            // Runs after every field has been read. An empty maneuvers list gives a switch of 0
            // and fails here.
            if( signalGroup.id == null || signalGroup.key == null || signalGroup.key.isEmpty() || signalGroup.maneuvers == 0 ) {
                throw ctxt.mappingException( "Missing field" );
            }

            return signalGroup;
        }
    }
}
