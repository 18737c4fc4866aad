/*
 * Builds a Room database of type TIMSMessageCodeDatabase, using that class's fully qualified name
 * as the database file name.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import android.content.Context
import androidx.room.Room

/**
 * Get Database instance.
 *
 * @return Database instance.
 */
fun getTIMSMessageCodeDatabase(context: Context): TIMSMessageCodeDatabase {
    val room = Room.databaseBuilder(context, TIMSMessageCodeDatabase::class.java, TIMSMessageCodeDatabase::class.java.name)
        .build()
    return room
}
