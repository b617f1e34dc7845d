/*
 * Room entity storing one installment amount due from a named customer on a due date, with
 * customerName and dueDate both indexed.
 */
package com.brarirex.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * Leaving id at 0 lets Room assign the key on insert, and createdAt is taken when the object is
 * built.
 */
@Entity(
    tableName = "customer_installments",
    indices = [Index("customerName"), Index("dueDate")],
)
data class CustomerInstallment(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val customerName: String,
    val amount: Long,
    val dueDate: Long,
    @ColumnInfo(defaultValue = "")
    val note: String = "",
    val createdAt: Long = nowMillis(),
)
