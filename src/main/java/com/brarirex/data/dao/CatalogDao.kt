/*
 * Room access to the catalogue tables. Screens get Flows sorted by title, and lookups get one-shot
 * unsorted reads; single rows are renamed, updated and deleted by id. Designs and sizes are
 * inserted with IGNORE, so a conflicting row returns -1 instead of throwing, while work costs are
 * inserted plainly.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.SizeItem
import com.brarirex.data.entities.WorkCost
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/** Designs, sizes and work costs. */
@Dao
interface CatalogDao {
    @Query("SELECT * FROM designs ORDER BY title")
    fun observeDesigns(): Flow<List<DesignItem>>

    @Query("SELECT * FROM designs")
    suspend fun designs(): List<DesignItem>

    /** A title already present keeps its row; Room then returns -1. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDesign(d: DesignItem): Long

    /**
     * Same rule as insertDesign: on a conflict the existing size keeps its row and -1 comes back.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSize(s: SizeItem): Long

    /**
     * No conflict strategy is set, so a constraint clash throws instead of returning -1.
     */
    @Insert
    suspend fun insertWorkCost(w: WorkCost): Long

    @Query("SELECT * FROM sizes ORDER BY title")
    fun observeSizes(): Flow<List<SizeItem>>

    @Query("SELECT * FROM work_costs ORDER BY title")
    fun observeWorkCosts(): Flow<List<WorkCost>>

    @Query("SELECT * FROM sizes")
    suspend fun sizes(): List<SizeItem>

    @Query("SELECT * FROM work_costs")
    suspend fun workCosts(): List<WorkCost>

    /**
     * Rewrites every column of the row with the same id, while renameDesign changes only the
     * title.
     */
    @Update
    suspend fun updateDesign(d: DesignItem)

    /**
     * Titles are unique in designs, so a title already held by another design makes this update
     * throw.
     */
    @Query("UPDATE designs SET title = :title WHERE id = :id")
    suspend fun renameDesign(id: Long, title: String)

    @Query("UPDATE sizes SET title = :title WHERE id = :id")
    suspend fun renameSize(id: Long, title: String)

    /**
     * Sets title and price together. If the id is absent, no row changes.
     */
    @Query("UPDATE work_costs SET title = :title, price = :price WHERE id = :id")
    suspend fun updateWorkCost(id: Long, title: String, price: Long)

    /**
     * An id with no row deletes nothing.
     */
    @Query("DELETE FROM designs WHERE id = :id")
    suspend fun deleteDesign(id: Long)

    @Query("DELETE FROM sizes WHERE id = :id")
    suspend fun deleteSize(id: Long)

    @Query("DELETE FROM work_costs WHERE id = :id")
    suspend fun deleteWorkCost(id: Long)
}
