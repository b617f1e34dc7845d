package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.SizeItem
import com.brarirex.data.entities.WorkCost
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

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSize(s: SizeItem): Long

    @Insert
    suspend fun insertWorkCost(w: WorkCost): Long
}
