/*
 * Read-only Flows over customer measurements and payments.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Query
import com.brarirex.data.entities.Customer
import com.brarirex.data.entities.CustomerPayment
import kotlinx.coroutines.flow.Flow

/** Customers, their measurements and payments. */
@Dao
interface CustomerDao {
    /**
     * The inner join drops any measurement whose customerId matches no customer. Rows come grouped
     * by customer name, in entry order within each customer.
     */
    @Query(
        "SELECT c.name AS customerName, m.label AS label, m.value AS value, m.updatedAt AS updatedAt " +
            "FROM customer_measurements m JOIN customers c ON c.id = m.customerId ORDER BY c.name, m.id"
    )
    fun observeNamedMeasurements(): Flow<List<NamedMeasurement>>

    @Query("SELECT * FROM customer_payments ORDER BY createdAt")
    fun observePayments(): Flow<List<CustomerPayment>>

    /**
     * orderId is matched as text.
     */
    @Query("SELECT * FROM customer_payments WHERE orderId = :orderId ORDER BY createdAt")
    fun observePaymentsOf(orderId: String): Flow<List<CustomerPayment>>
}
