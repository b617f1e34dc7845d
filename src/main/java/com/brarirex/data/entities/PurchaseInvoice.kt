/*
 * Room row for a purchase invoice, keyed by a random Uuid made at construction, with a Long total
 * and the pay source stored as plain text.
 */
package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis
import com.brarirex.util.randomUuid
import kotlin.uuid.Uuid

@Entity(tableName = "purchase_invoices")
data class PurchaseInvoice(
    @PrimaryKey val id: Uuid = randomUuid(),
    val code: String,
    val supplier: String = "",
    val note: String = "",
    val total: Long,
    val paySource: String,
    val createdAt: Long = nowMillis(),
)
