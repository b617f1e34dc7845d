package com.brarirex.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Hub record for this machine, stored as a single row with id 1 by default.
 */
@Entity(tableName = "lan_hub")
data class LanHubRow(
    @PrimaryKey val id: Int = 1,
    val hubId: String,
    @ColumnInfo(defaultValue = "") val hubName: String = "",
    @ColumnInfo(defaultValue = "") val machine: String = "",
    /** Legacy v1 preference; defaults to AUTO. */
    @ColumnInfo(defaultValue = "AUTO") val legacyV1: String = "AUTO",
    val lastV1At: Long? = null,
    val createdAt: Long,
)
