package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.brarirex.data.entities.Measurement
import com.brarirex.data.entities.Order
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow

@Dao
interface OrderDao {
    @Query("SELECT * FROM orders ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<Order>>

    @Insert
    suspend fun insert(o: Order)

    @Update
    suspend fun update(o: Order)

    @Query("SELECT * FROM orders WHERE id = :id")
    suspend fun byId(id: Uuid): Order?

    /** Every order's measurements, for the sewing hand-out and receipts. */
    @Query("SELECT * FROM measurements ORDER BY orderCode, id")
    fun observeMeasurements(): Flow<List<Measurement>>
}
