package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/** One recorded change: what was done ([action]) and to what ([detail]), in Persian. */
@Entity(
    tableName = "audit_log",
    indices = [Index("at")],
)
data class AuditLog(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val action: String,
    val detail: String = "",
    val at: Long = nowMillis(),
)
