/*
 * Maps announcement type bytes to named kinds through toAnnounceType. The congestion and
 * unidentified constants override toString to print their ordinal, which is their position in the
 * declaration and not their id.
 */
package com.jallatro.comtechmap.adapters

enum class AnnounceType(val id: Byte) {
    NAV_CONTINUE(0x04),
    NAV_PAST(0x00),
    NAV_PREPARE(0x02),
    NAV_TURN(0x01),
    NAV_SHOW_TURN(0x03),
    NAV_CONGESTION(0x05) {
        override fun toString(): String {
            // The ordinal here is 5, the same as the id; NAV_CONTINUE shows that the two differ,
            // with ordinal 0 and id 4.
            return "POSSIBLE CONGESTION 5: $ordinal"
        }
    },
    NAV_CONGESTION6(0x06) {
        override fun toString(): String {
            return "POSSIBLE CONGESTION 6: $ordinal"
        }
    },
    NAV_CONGESTION7(0x07) {
        override fun toString(): String {
            return "POSSIBLE CONGESTION 7: $ordinal"
        }
    },
    /**
     * Prints "UNIDENTIFIED: 8". An input byte of -1 also matches this id directly.
     */
    NAV_UNIDENTIFIED(-1) {
        override fun toString(): String {
            return "UNIDENTIFIED: $ordinal"
        }
    };

    /**
     * Matches the given byte against each constant's id in declaration order; a byte with no
     * match gives NAV_UNIDENTIFIED.
     */
    fun toAnnounceType(id: Byte): AnnounceType {
        values().forEach {
            if (it.id == id) {
                return it
            }
        }
        return NAV_UNIDENTIFIED
    }
}
