package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A fixed monthly expense. It is due while enabled and [lastPostedYm] (the Persian month key
 * it was last posted for, "" = never) is before the current month.
 */
@Entity(tableName = "recurring_expenses")
data class RecurringExpense(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val amount: Long,
    val enabled: Boolean = true,
    val lastPostedYm: String = "",
)
