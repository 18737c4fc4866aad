/*
 * Version 1 Room database holding only the tos table, reached through its DAO, with schema export
 * turned off.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = arrayOf(TIMSMessageCode::class), version = 1, exportSchema = false)
abstract class TIMSMessageCodeDatabase : RoomDatabase() {
    abstract fun getTimsMessageCodeDao(): TIMSMessageCodeDao
}
