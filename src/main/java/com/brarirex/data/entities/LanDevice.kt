package com.brarirex.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A paired LAN device. A device counts as [active] while it has not been
 * revoked and still holds a shared key.
 */
@Entity(tableName = "lan_devices")
data class LanDevice(
    @PrimaryKey val deviceId: String,
    val name: String,
    @ColumnInfo(defaultValue = "") val platform: String = "",
    val role: String,
    @ColumnInfo(defaultValue = "") val personLabel: String = "",
    val keyB64: String,                // shared key, base64
    val createdAt: Long,
    val lastSeenAt: Long? = null,
    @ColumnInfo(defaultValue = "") val lastIp: String = "",
    @ColumnInfo(defaultValue = "") val appVersion: String = "",
    val revokedAt: Long? = null,
) {
    /**
     * Both conditions must hold, so a device with an empty keyB64 reads as inactive even when
     * revokedAt is null. The property has no backing field and is recomputed on every read.
     */
    val active: Boolean get() = revokedAt == null && keyB64.isNotEmpty()

    /**
     * Hand-written toString() that excludes [keyB64] so the shared key
     * never ends up in logs.
     */
    override fun toString(): String =
        "LanDevice(deviceId=$deviceId, name=$name, role=$role, person=$personLabel, " +
            "active=$active, key=…)"
}
