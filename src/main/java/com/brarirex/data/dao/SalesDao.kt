/*
 * Room access for sales and money records: customers, instalments, measurements, finished stock
 * and sales, parties and recurring expenses. It also reads a party's ledger lines and all order
 * codes. Screens use the Flows, and multi-step changes use the suspend reads and writes. None of
 * these calls opens a transaction, so a caller groups related calls with Tx.atomic.
 */
package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.brarirex.data.entities.Customer
import com.brarirex.data.entities.CustomerInstallment
import com.brarirex.data.entities.CustomerMeasurement
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.Party
import com.brarirex.data.entities.RecurringExpense
import kotlinx.coroutines.flow.Flow

/** Sales and money: customers, their instalments, finished goods sold, fixed expenses. */
@Dao
interface SalesDao {
    @Query("SELECT * FROM customers ORDER BY name")
    fun observeCustomers(): Flow<List<Customer>>

    @Query("SELECT * FROM customers")
    suspend fun customers(): List<Customer>

    @Insert
    suspend fun insertCustomer(c: Customer): Long

    /**
     * Earliest due first; id orders instalments that share a dueDate.
     */
    @Query("SELECT * FROM customer_installments ORDER BY dueDate, id")
    fun observeInstallments(): Flow<List<CustomerInstallment>>

    @Insert
    suspend fun insertInstallment(i: CustomerInstallment): Long

    /**
     * Matches by primary key only.
     */
    @Delete
    suspend fun deleteInstallment(i: CustomerInstallment)

    @Insert
    suspend fun insertMeasurement(m: CustomerMeasurement): Long

    /**
     * Null when no finished stock row has this id.
     */
    @Query("SELECT * FROM finished_stock WHERE id = :id")
    suspend fun finished(id: Long): FinishedStock?

    @Insert
    suspend fun insertFinished(s: FinishedStock): Long

    @Update
    suspend fun updateFinished(s: FinishedStock)

    @Delete
    suspend fun deleteFinished(s: FinishedStock)

    @Query("SELECT * FROM finished_sales WHERE id = :id")
    suspend fun sale(id: Long): FinishedSale?

    @Query("SELECT COALESCE(MAX(id), 0) + 1 FROM finished_sales")
    suspend fun nextSaleId(): Long

    /**
     * nextSaleId reads the highest id and adds one. Two callers that both read it before either
     * inserts get the same number, so the read and this insert belong in one transaction.
     */
    @Insert
    suspend fun insertSale(s: FinishedSale): Long

    /**
     * Matches by id and rewrites every column, so pass a row read through sale().
     */
    @Update
    suspend fun updateSale(s: FinishedSale)

    /**
     * Matches type and name exactly. No ORDER BY is given, so sort the lines in code if order
     * matters.
     */
    @Query("SELECT * FROM ledger WHERE partyType = :type AND partyName = :name")
    suspend fun partyLines(type: String, name: String): List<LedgerEntry>

    /**
     * Every order code, unsorted.
     */
    @Query("SELECT orderCode FROM orders")
    suspend fun orderCodes(): List<String>

    /**
     * Same IGNORE rule as MaterialDao.insertParty: an existing party keeps its row, and -1 comes
     * back.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertParty(p: Party): Long

    @Query("SELECT * FROM recurring_expenses ORDER BY title")
    fun observeRecurring(): Flow<List<RecurringExpense>>

    @Query("SELECT * FROM recurring_expenses WHERE id = :id")
    suspend fun recurring(id: Long): RecurringExpense?

    @Insert
    suspend fun insertRecurring(r: RecurringExpense): Long

    /**
     * Matches by id and rewrites every column of the expense.
     */
    @Update
    suspend fun updateRecurring(r: RecurringExpense)
}
