/*
 * Room row for one purchased line, tied to its invoice through a text invoiceId that is indexed
 * for lookups.
 */
package com.brarirex.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "purchase_items",
    indices = [Index("invoiceId")],
)
/**
 * perPack is 0 both in the Kotlin default and in the column definition.
 */
data class PurchaseItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val invoiceId: String,
    val name: String,
    val unit: String,
    val qty: Double,
    val unitPrice: Long,
    val total: Long,
    @ColumnInfo(defaultValue = "0") val perPack: Int = 0,
)
