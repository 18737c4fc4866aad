package com.jallatro.mapcommon.common.Helpers

// Simple class to hold two nullable items
data class MuteablePair<T1, T2>(
    var value1: T1? = null,
    var value2: T2? = null
)
