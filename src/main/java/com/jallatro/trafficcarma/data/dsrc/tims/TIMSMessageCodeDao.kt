/*
 * Room access to the tos code table.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TIMSMessageCodeDao {
    /**
     * With REPLACE, inserting a code that already exists overwrites its name.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(timsMessageCode: TIMSMessageCode)

    /**
     * Returns null when no row has this code.
     */
    @Query("SELECT NAME FROM tos WHERE code = :code")
    fun getNameByCode(code : Int): String?
}
