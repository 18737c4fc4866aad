/*
 * Sorts maneuver bit switches so that a value holding a higher maneuver bit from
 * ManeuverTypes.values comes earlier.
 */
package com.jallatro.trafficcarma.data.dsrc;

import java.util.Comparator;

public class ManeuverReverseComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer lhs, Integer rhs) {

        // Decide on the highest maneuver bit that is set in lhs
        for (int i = ManeuverTypes.values.length - 1; i >= 0; i--) {

            boolean lhsHas = (lhs & ManeuverTypes.values[i]) > 0;

            if (lhsHas) {
                boolean rhsHas = (rhs & ManeuverTypes.values[i]) > 0;
                // Example: for lhs LEFT (16) and rhs STRAIGHT (8), the scan first finds LEFT in
                // lhs. rhs lacks that bit, so -1 puts lhs first. When both share the bit, the
                // larger raw value sorts after.
                if (!rhsHas) return -1;
                if (lhs > rhs) return 1;
                if (lhs == rhs) return 0;
                return -1;
            }
        }

        return 0;
    }
}
