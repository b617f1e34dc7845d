package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.lan.AttendanceClock

/**
 * A worker's request from a linked device, waiting for the owner. [status] is PENDING, APPROVED
 * or REJECTED; [clientAt] is the press time corrected to the hub's clock (null when the phone's
 * clock was out of range) and [receivedAt] when the hub got it. [clientKey] is unique, so a
 * resent request is stored once.
 */
@Entity(
    tableName = "sync_requests",
    indices = [Index(value = ["clientKey"], unique = true), Index("status"), Index("worker")],
)
data class SyncRequest(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val clientKey: String? = null,
    val deviceId: String = "",
    val deviceName: String,
    val worker: String,
    val type: String,
    val payload: String = "{}",
    val summary: String,
    val note: String = "",
    val status: String = "PENDING",
    val decidedNote: String = "",
    val decidedAt: Long? = null,
    val createdAt: Long,
    val receivedAt: Long? = null,
    val clientAt: Long? = null,
)

/** True when the phone's press time cannot be trusted against the time the hub received it. */
fun clockSuspect(r: SyncRequest): Boolean = !AttendanceClock.trusted(r.clientAt, r.receivedAt ?: r.createdAt)

/** The worker label a device and its requests carry: trimmed, single-spaced, at most 80 characters. */
fun requestWorkerLabel(person: String): String = person.trim().replace(Regex("\\s+"), " ").take(80)

/** The Persian name of a request type; an unknown type shows as itself. */
fun syncRequestLabel(type: String): String = when (type) {
    "ATTENDANCE_IN" -> "ورود"
    "ATTENDANCE_OUT" -> "خروج"
    "SEWING_DONE" -> "تمام شد"
    "NOTE" -> "پیام"
    else -> type
}
