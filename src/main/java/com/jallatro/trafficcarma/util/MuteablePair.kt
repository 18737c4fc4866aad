/*
 * Mutable pair whose two nullable values both start as null.
 */
package com.jallatro.trafficcarma.util

data class MuteablePair<T1, T2>(
        var value1: T1? = null,
        var value2: T2? = null)
