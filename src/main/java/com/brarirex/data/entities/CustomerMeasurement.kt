/*
 * Room entity holding one labelled measurement value for a customer, indexed by customerId so a
 * customer's measurements can be looked up together.
 */
package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

@Entity(
    tableName = "customer_measurements",
    indices = [Index("customerId")],
)
data class CustomerMeasurement(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val customerId: Long,
    val label: String,
    val value: String,
    val updatedAt: Long = nowMillis(),
)
