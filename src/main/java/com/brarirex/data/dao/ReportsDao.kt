package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.SalaryPayment
import com.brarirex.data.entities.TailorWage
import com.brarirex.data.entities.Transaction
import kotlinx.coroutines.flow.Flow

/** What the reports, the ledger screen and the alerts read. */
@Dao
interface ReportsDao {
    /** Debit and credit totals per party of the ledger lines that name one; a general expense paid to a party is no claim on it. */
    @Query(
        "SELECT partyType AS type, partyName AS name, SUM(debit) AS debit, SUM(credit) AS credit, " +
            "SUM(debit - credit) AS net FROM ledger WHERE partyName != '' AND account != '" + Accounts.EXPENSE + "' " +
            "GROUP BY partyType, partyName " +
            "ORDER BY partyType, partyName"
    )
    fun observePartyBalances(): Flow<List<PartyBalance>>

    @Insert
    suspend fun insertTransaction(t: Transaction)

    @Query("SELECT * FROM transactions ORDER BY createdAt")
    fun observeTransactions(): Flow<List<Transaction>>

    @Query("SELECT * FROM salary_payments ORDER BY createdAt")
    fun observeSalaryPayments(): Flow<List<SalaryPayment>>

    @Query("SELECT * FROM tailor_wages WHERE paidAt IS NULL ORDER BY createdAt")
    fun observeUnpaidWages(): Flow<List<TailorWage>>
}
