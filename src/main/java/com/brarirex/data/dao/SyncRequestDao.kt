/*
 * Stores sync requests and finds them by id, by client key, by worker label or by pending status.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.brarirex.data.entities.SyncRequest
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncRequestDao {
    @Query("SELECT * FROM sync_requests WHERE id = :id")
    suspend fun getById(id: Long): SyncRequest?

    @Query("SELECT * FROM sync_requests WHERE clientKey = :key")
    suspend fun byClientKey(key: String): SyncRequest?

    /** The newest requests of one worker, by the label stored on the request. */
    @Query("SELECT * FROM sync_requests WHERE worker = :worker ORDER BY createdAt DESC LIMIT :limit")
    suspend fun recentFor(worker: String, limit: Int): List<SyncRequest>

    /**
     * Counts only this device's requests whose status is 'PENDING'.
     */
    @Query("SELECT COUNT(*) FROM sync_requests WHERE deviceId = :deviceId AND status = 'PENDING'")
    suspend fun pendingCount(deviceId: String): Int

    /** Waiting requests, oldest first. */
    @Query("SELECT * FROM sync_requests WHERE status = 'PENDING' ORDER BY createdAt")
    fun observePending(): Flow<List<SyncRequest>>

    @Insert
    suspend fun insert(r: SyncRequest): Long

    /**
     * Matches by id. Moving a request's status away from 'PENDING' drops it from observePending
     * and from pendingCount.
     */
    @Update
    suspend fun update(r: SyncRequest)
}
