package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * Pieces of an order handed to one tailor ("[code] name") at [unitWage] each. [doneQty] counts
 * the pieces reported sewn; the status becomes "DONE" when all [qty] are sewn.
 */
@Entity(
    tableName = "sewing_assignments",
    indices = [Index("orderCode"), Index("tailorLabel")],
)
data class SewingAssignment(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val orderCode: String,
    val tailorLabel: String,
    val qty: Int,
    val unitWage: Long,
    val status: String = "SEWING",
    val doneQty: Int = 0,
    val doneAt: Long? = null,
    val createdAt: Long = nowMillis(),
)
