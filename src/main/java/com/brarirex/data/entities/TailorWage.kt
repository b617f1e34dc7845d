package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * A tailor's wage for a sewn batch; unpaid while [paidAt] is null.
 */
@Entity(
    tableName = "tailor_wages",
    indices = [Index("tailorLabel"), Index("assignmentId")],
)
data class TailorWage(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tailorLabel: String,
    val amount: Long,
    val orderCode: String = "",
    val assignmentId: Long = 0,
    val qty: Int = 0,
    val paidAt: Long? = null,
    val createdAt: Long = nowMillis(),
)
