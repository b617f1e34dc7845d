/*
 * Room access to orders and their child rows. Orders are keyed by Uuid, but fabrics and work items
 * link back through a text orderId, so a caller passes the order id as a string to read them. Each
 * observe method is a Flow that emits again whenever its table changes.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.brarirex.data.entities.Measurement
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow

@Dao
interface OrderDao {
    @Query("SELECT * FROM orders ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<Order>>

    /**
     * Emits null while no order has this id.
     */
    @Query("SELECT * FROM orders WHERE id = :id")
    fun observeById(id: Uuid): Flow<Order?>

    @Query("SELECT * FROM orders WHERE id = :id")
    suspend fun byId(id: Uuid): Order?

    @Query("SELECT COUNT(*) FROM orders")
    suspend fun count(): Int

    @Insert
    suspend fun insert(o: Order)

    @Update
    suspend fun update(o: Order)


    /** Every order's measurements, for the sewing hand-out and receipts. */
    @Query("SELECT * FROM measurements ORDER BY orderCode, id")
    fun observeMeasurements(): Flow<List<Measurement>>
    /**
     * Sums qty per design title over all orders, whatever their status. An order counts under the
     * title it stores, even after the design is renamed.
     */
    @Query("SELECT designTitle AS title, SUM(qty) AS total FROM orders GROUP BY designTitle")
    fun observeDesignProduction(): Flow<List<DesignProduction>>

    @Query("SELECT * FROM order_fabrics WHERE orderId = :orderId ORDER BY id")
    fun observeFabrics(orderId: String): Flow<List<OrderFabric>>

    /**
     * Sorted by displayOrder, with id breaking ties.
     */
    @Query("SELECT * FROM order_work_items WHERE orderId = :orderId ORDER BY displayOrder, id")
    fun observeWorkItems(orderId: String): Flow<List<OrderWorkItem>>

    @Insert
    suspend fun insertFabrics(f: List<OrderFabric>)

    @Insert
    suspend fun insertWorkItems(w: List<OrderWorkItem>)
}
