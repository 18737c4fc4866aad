/*
 * Pairs a numeric code with a name, stored in the Room table tos keyed by code and read by Jackson
 * through TIMSMessageCodesDeserializer.
 */
package com.jallatro.trafficcarma.data.dsrc.tims

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@Entity(tableName = "tos")
@JsonDeserialize(using = TIMSMessageCodesDeserializer::class)
data class TIMSMessageCode( @PrimaryKey var code : Int = -1, var name: String? = null) {}
