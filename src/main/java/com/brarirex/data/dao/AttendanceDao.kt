/*
 * Reads and writes shift records and the daily break list through Room. Shifts are found by the
 * bare employee name and sorted by check-in time, so findOpen and latest both give the newest
 * matching row. The observe methods are Flows that emit again whenever their table changes.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.brarirex.data.entities.BreakTime
import com.brarirex.data.entities.AttendanceRecord
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendanceDao {
    /** The person's latest shift that has no check-out yet. */
    @Query("SELECT * FROM attendance WHERE employee = :employee AND checkOut IS NULL ORDER BY checkIn DESC LIMIT 1")
    suspend fun findOpen(employee: String): AttendanceRecord?

    @Query("SELECT * FROM attendance ORDER BY checkIn DESC")
    fun observeAll(): Flow<List<AttendanceRecord>>

    /** The latest 500 shifts, newest first. */
    @Query("SELECT * FROM attendance ORDER BY checkIn DESC LIMIT 500")
    fun observeRecent(): Flow<List<AttendanceRecord>>

    /**
     * Returns the id Room generated; leave the record's id at 0 so autoGenerate assigns one.
     */
    @Insert
    suspend fun insert(r: AttendanceRecord): Long

    /**
     * Matches the row by primary key only, so the record should come from a read such as findOpen
     * or byId.
     */
    @Update
    suspend fun update(r: AttendanceRecord)

    /** The person's latest shift, open or closed. */
    @Query("SELECT * FROM attendance WHERE employee = :employee ORDER BY checkIn DESC LIMIT 1")
    suspend fun latest(employee: String): AttendanceRecord?

    @Query("SELECT * FROM attendance WHERE id = :id")
    suspend fun byId(id: Long): AttendanceRecord?

    @Query("SELECT * FROM break_times ORDER BY hour, minute")
    fun observeBreaks(): Flow<List<BreakTime>>

    /**
     * Inserts a break whose id is new and replaces the break that already has that id.
     */
    @Upsert
    suspend fun upsertBreak(b: BreakTime)

    @Query("DELETE FROM break_times WHERE id = :id")
    suspend fun deleteBreak(id: Long)
}
