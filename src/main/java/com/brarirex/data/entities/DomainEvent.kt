package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/** Something that happened to one aggregate (an order, a customer), with a text payload. */
@Entity(
    tableName = "domain_events",
    indices = [Index(value = ["type", "aggregateId"])],
)
data class DomainEvent(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,
    val aggregateType: String,
    val aggregateId: String,
    val payload: String = "",
    val at: Long = nowMillis(),
)
