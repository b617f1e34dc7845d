package com.brarirex.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brarirex.data.entities.LedgerEntry
import kotlinx.coroutines.flow.Flow

@Dao
interface LedgerDao {
    @Insert
    suspend fun insertAll(lines: List<LedgerEntry>)

    /** The next free entry number. */
    @Query("SELECT COALESCE(MAX(entryId), 0) + 1 FROM ledger")
    suspend fun nextEntryId(): Long

    @Query("SELECT * FROM ledger ORDER BY at, id")
    fun observeAll(): Flow<List<LedgerEntry>>

    /** Debit minus credit of one account. */
    @Query("SELECT COALESCE(SUM(debit - credit), 0) FROM ledger WHERE account = :account")
    fun balanceOf(account: String): Flow<Long>

    /** Per-account totals of the lines dated in [from, to). */
    @Query(
        "SELECT account, SUM(debit) AS debit, SUM(credit) AS credit, SUM(debit - credit) AS net " +
            "FROM ledger WHERE at >= :from AND at < :to GROUP BY account ORDER BY account"
    )
    fun balancesBetween(from: Long, to: Long): Flow<List<AccountBalance>>

    /** The lines about one thing, e.g. refType "ORDER" and an order code. */
    @Query("SELECT * FROM ledger WHERE refType = :refType AND refId = :refId ORDER BY at, id")
    suspend fun linesFor(refType: String, refId: String): List<LedgerEntry>

    /** Entries whose debit and credit totals differ. */
    @Query("SELECT entryId, SUM(debit) AS debit, SUM(credit) AS credit FROM ledger GROUP BY entryId HAVING SUM(debit) <> SUM(credit)")
    suspend fun unbalancedEntries(): List<EntryTotal>
}
