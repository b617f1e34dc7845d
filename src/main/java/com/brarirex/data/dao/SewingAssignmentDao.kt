/*
 * Room access to sewing assignments and to the tailor_wages rows tied to them. Assignments and
 * wages both link to an order through its text orderCode. Every list here comes oldest first by
 * createdAt.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.entities.TailorWage
import kotlinx.coroutines.flow.Flow

/** Sewing assignments and the wages their sewn batches earn. */
@Dao
interface SewingAssignmentDao {
    @Query("SELECT * FROM sewing_assignments ORDER BY createdAt")
    fun observeAll(): Flow<List<SewingAssignment>>

    /**
     * An assignment counts as in progress whenever its status is anything other than exactly
     * 'DONE'.
     */
    @Query("SELECT * FROM sewing_assignments WHERE status != 'DONE' ORDER BY createdAt")
    fun observeInProgress(): Flow<List<SewingAssignment>>

    /**
     * Null when no assignment has this id.
     */
    @Query("SELECT * FROM sewing_assignments WHERE id = :id")
    suspend fun byId(id: Long): SewingAssignment?

    @Insert
    suspend fun insert(a: SewingAssignment): Long

    @Update
    suspend fun update(a: SewingAssignment)

    /**
     * Returns the id of the new wage row.
     */
    @Insert
    suspend fun insertWage(w: TailorWage): Long

    @Query("SELECT * FROM tailor_wages ORDER BY createdAt")
    fun observeWages(): Flow<List<TailorWage>>

    @Query("SELECT * FROM sewing_assignments WHERE orderCode = :orderCode ORDER BY createdAt")
    suspend fun forOrder(orderCode: String): List<SewingAssignment>

    /**
     * All wages recorded against the order code, paid or not.
     */
    @Query("SELECT * FROM tailor_wages WHERE orderCode = :orderCode ORDER BY createdAt")
    suspend fun wagesOf(orderCode: String): List<TailorWage>
}
