package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An owner command from a linked device, kept by its client key so a resent command is answered
 * with the first outcome instead of being applied twice.
 */
@Entity(tableName = "lan_commands")
data class LanCommand(
    @PrimaryKey val clientKey: String,
    val deviceId: String,
    val type: String,
    val status: String,
    val reason: String,
    val createdAt: Long,
)
