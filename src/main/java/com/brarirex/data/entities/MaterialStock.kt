package com.brarirex.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on name plus unit permits one row per pair, so the same name may recur under a
 * different unit.
 */
@Entity(
    tableName = "material_stock",
    indices = [Index(value = ["name", "unit"], unique = true)]
)
data class MaterialStock(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val unit: String,
    val amount: Double,
    @ColumnInfo(defaultValue = "0") val avgPrice: Double = 0.0,
    @ColumnInfo(defaultValue = "0") val minLevel: Double = 0.0,
    val updatedAt: Long
)
