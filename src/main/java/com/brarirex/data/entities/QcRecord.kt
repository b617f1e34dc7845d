/*
 * Room row for a quality check on an order, keyed by a random Uuid, holding the inspector and
 * result text with optional problem, note and tailor fields.
 */
package com.brarirex.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis
import com.brarirex.util.randomUuid
import kotlin.uuid.Uuid

/**
 * The orderId index serves lookups by order, and the tailor column defaults to an empty string.
 */
@Entity(
    tableName = "qc_records",
    indices = [Index("orderId")],
)
data class QcRecord(
    @PrimaryKey val id: Uuid = randomUuid(),
    val orderId: String,
    val orderCode: String,
    val inspector: String,
    val result: String,
    val problem: String = "",
    val note: String = "",
    @ColumnInfo(defaultValue = "") val tailor: String = "",
    val createdAt: Long = nowMillis(),
)
