/*
 * Room data access for LAN devices, commands looked up by client key, and a single hub row held at
 * id 1.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.brarirex.data.entities.LanCommand
import com.brarirex.data.entities.LanDevice
import com.brarirex.data.entities.LanHubRow
import kotlinx.coroutines.flow.Flow

@Dao
interface LanDao {
    /**
     * Emits all devices oldest first, and emits again whenever the table changes.
     */
    @Query("SELECT * FROM lan_devices ORDER BY createdAt ASC")
    fun observeDevices(): Flow<List<LanDevice>>

    @Query("SELECT * FROM lan_devices WHERE deviceId = :id")
    suspend fun device(id: String): LanDevice?

    @Insert
    suspend fun insertDevice(d: LanDevice)

    @Update
    suspend fun updateDevice(d: LanDevice)

    /**
     * Updates only a device whose revokedAt is null, so a revoked or unknown id changes no rows
     * and raises no error.
     */
    @Query("UPDATE lan_devices SET lastSeenAt = :at, lastIp = :ip, appVersion = :version WHERE deviceId = :id AND revokedAt IS NULL")
    suspend fun touch(
        id: String,
        at: Long,
        ip: String,
        version: String,
    )

    /**
     * insertCommand below uses ABORT, so a conflicting row throws instead of being replaced.
     */
    @Query("SELECT * FROM lan_commands WHERE clientKey = :key")
    suspend fun command(key: String): LanCommand?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertCommand(c: LanCommand)

    /**
     * Returns null until a hub row with id 1 exists.
     */
    @Query("SELECT * FROM lan_hub WHERE id = 1")
    suspend fun hub(): LanHubRow?

    @Query("SELECT * FROM lan_hub WHERE id = 1")
    fun observeHub(): Flow<LanHubRow?>

    /**
     * IGNORE keeps an existing hub row and returns -1 rather than throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertHub(h: LanHubRow): Long

    @Update
    suspend fun updateHub(h: LanHubRow)
}
