package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/** A salary payment to [employee] for the Persian month [periodKey] ("1403-05"). */
@Entity(
    tableName = "salary_payments",
    indices = [Index("employee"), Index("periodKey")],
)
data class SalaryPayment(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val employee: String,
    val periodKey: String,
    val amount: Long,
    val createdAt: Long = nowMillis(),
)
