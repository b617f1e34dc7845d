/*
 * Flows over finished goods, sales, materials and stock movements, plus a lookup and writes for
 * finished stock. Here a finished item is found by its name and size pair, while SalesDao reads
 * and writes the same finished_stock table by id.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.entities.StockMovement
import kotlinx.coroutines.flow.Flow

/** Finished goods, their sales, and raw materials. */
@Dao
interface StockDao {
    @Query("SELECT * FROM finished_stock ORDER BY name, size")
    fun observeFinished(): Flow<List<FinishedStock>>

    /**
     * Newest sale first.
     */
    @Query("SELECT * FROM finished_sales ORDER BY createdAt DESC")
    fun observeSales(): Flow<List<FinishedSale>>

    @Query("SELECT * FROM material_stock ORDER BY name, unit")
    fun observeMaterials(): Flow<List<MaterialStock>>

    /**
     * Movements at or after [since], oldest first; a since of 0 returns all of them.
     */
    @Query("SELECT * FROM stock_movements WHERE createdAt >= :since ORDER BY createdAt")
    fun observeMovementsSince(since: Long): Flow<List<StockMovement>>

    /**
     * Null when no row has this exact name and size.
     */
    @Query("SELECT * FROM finished_stock WHERE name = :name AND size = :size")
    suspend fun finished(name: String, size: String): FinishedStock?

    @Insert
    suspend fun insertFinished(s: FinishedStock): Long

    /**
     * Matches by primary key, so pass the row returned by finished().
     */
    @Update
    suspend fun updateFinished(s: FinishedStock)
}
