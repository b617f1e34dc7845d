package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/** A cash movement as the reports read it: [type] INCOME, EXPENSE or TRANSFER. */
@Entity(
    tableName = "transactions",
    indices = [Index("createdAt")],
)
data class Transaction(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,
    val amount: Long,
    val category: String = "",
    val note: String = "",
    val createdAt: Long = nowMillis(),
)
