/*
 * Session-start event carrying one optional Position, converted from a TPS element, to a TPS
 * builder and to XML; in both outputs the position child appears only when one is set.
 */
package evridor.sdk;

import com.jalnetec.tps.attrio.AttrChild;

public class SessionStartEvent {
    private static final int VERSION_CODE = 92;
    private static final int FLAG_NONE = 0;

    private Position position;

    public static SessionStartEvent fromTps(
        com.jalnetec.tps.TpsElement builder) {

        // A null element yields null; otherwise the event holds whatever Position.fromResponse
        // returns for the position child.
        if (builder == null) {
            return null;
        }

        SessionStartEvent data = new SessionStartEvent();

        data.setPosition(Position.fromResponse(AttrChild
            .getChild(builder, "position")));

        return data;
    }

    public com.jalnetec.tps.TpsBuilder toTps() {

        com.jalnetec.tps.TpsBuilder builder = new com.jalnetec.tps.TpsBuilder(
            "session-start-event");

        if (position != null) {
            builder.addChild(position.buildQuery());
        }

        return builder;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String toXml() {

        StringBuffer temp = new StringBuffer();
        temp.append("<session-start-event attribute=\"false\">");

        if (position != null) {
            temp.append(position.toXml());
        }

        temp.append("</session-start-event>");

        return temp.toString();
    }

    public Position getPosition() {
        return position;
    }

}
