/*
 * Room entity logging one cutting job for an order: who cut it, how many pieces came out and any
 * waste.
 */
package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis
import com.brarirex.util.randomUuid
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

/**
 * Unlike the other entities, the key is a random Uuid made when the object is built, so a record
 * has its id before it is saved.
 */
@OptIn(ExperimentalUuidApi::class)
@Entity(
    tableName = "cutting_records",
    indices = [Index("orderId")],
)
data class CuttingRecord(
    @PrimaryKey
    val id: Uuid = randomUuid(),
    val orderId: String,
    val orderCode: String,
    val cutter: String,
    val pieces: Int,
    val waste: String = "",
    val note: String = "",
    val createdAt: Long = nowMillis(),
)
