package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A catalogue work line and its price in Afghani. */
@Entity(tableName = "work_costs")
data class WorkCost(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val price: Long,
)
