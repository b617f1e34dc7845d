package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One shift of one person, by bare name. The person is inside while [checkOut] is null.
 */
@Entity(
    tableName = "attendance",
    indices = [Index("employee"), Index("checkIn")],
)
data class AttendanceRecord(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val employee: String,
    val checkIn: Long,
    val checkOut: Long? = null,
)
