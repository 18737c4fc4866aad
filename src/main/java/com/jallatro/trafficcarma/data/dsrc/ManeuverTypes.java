/*
 * Keeps maneuver flags as single bits in an int so one switch can hold several maneuvers.
 * createBitSwtich builds such a switch from maneuver names, values lists the single bits from
 * lowest to highest, and allowsManeuver tests whether two switches share a bit.
 */
package com.jallatro.trafficcarma.data.dsrc;

import java.util.Collection;

public class ManeuverTypes {

    public static final int UNSUPPORTED = 1;
    public static final int RIGHT_ON_RED = 1 << 1;
    public static final int RIGHT = 1 << 2;
    public static final int STRAIGHT = 1 << 3;
    public static final int LEFT = 1 << 4;
    public static final int UTURN = 1 << 5;

    public static final int STRAIGHT_LEFT = STRAIGHT | LEFT;
    public static final int STRAIGHT_RIGHT = STRAIGHT | RIGHT;
    public static final int LEFT_STRAIGHT_RIGHT = LEFT | STRAIGHT | RIGHT;
    public static final int LEFT_UTURN = LEFT | UTURN;
    public static final int LEFT_UTURN_STRAIGHT = LEFT | UTURN | STRAIGHT;
    public static final int LEFT_UTURN_STRAIGHT_RIGHT = LEFT | UTURN | STRAIGHT | RIGHT;

    public static int createBitSwtich(Collection<String> maneuvers) {
        int result = 0x00;

        // Any name not matched adds UNSUPPORTED, so a list of only unknown names gives 1 and an
        // empty collection gives 0. Example: the straight and left names give 8 | 16 = 24.
        for (String m : maneuvers) {
            if (m.equals("maneuverStraightAllowed")) result |= STRAIGHT;
            else if (m.equals("maneuverLeftAllowed")) result |= LEFT;
            else if (m.equals("maneuverRightAllowed")) result |= RIGHT;
            else if (m.equals("maneuverRightTurnOnRedAllowed")) result |= RIGHT_ON_RED;
            else if (m.equals("maneuverUTurnAllowed")) result |= UTURN;
            else result |= UNSUPPORTED;
        }

        return result;
    }

    public static final int[] values = { UNSUPPORTED, RIGHT_ON_RED, RIGHT, STRAIGHT, LEFT, UTURN };

    public static boolean allowsManeuver(int maneuverSwitch, int maneuver) {
        // True when any bit is shared, so testing STRAIGHT_LEFT (24) against a switch of 8 gives
        // true.
        return (maneuverSwitch & maneuver) > 0;
    }
}
