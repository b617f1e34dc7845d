package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.brarirex.data.entities.Order
import kotlinx.coroutines.flow.Flow

@Dao
interface OrderDao {
    @Query("SELECT * FROM orders ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<Order>>
}
