package com.brarirex.data.repo

import com.brarirex.data.dao.PartyBalance
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.SalaryPayment
import com.brarirex.data.entities.TailorWage
import com.brarirex.data.entities.Transaction
import kotlinx.coroutines.flow.Flow

/** Every party's balance off the ledger: net > 0 means the party owes the shop. */
fun Repo.observePartyBalances(): Flow<List<PartyBalance>> = db.reportsDao().observePartyBalances()

/** Every ledger line, oldest first. */
fun Repo.observeLedger(): Flow<List<LedgerEntry>> = db.ledgerDao().observeAll()

fun Repo.observeTransactions(): Flow<List<Transaction>> = db.reportsDao().observeTransactions()
fun Repo.observeSalaryPayments(): Flow<List<SalaryPayment>> = db.reportsDao().observeSalaryPayments()

/** Tailor wages not settled yet, oldest first. */
fun Repo.observeUnpaidWages(): Flow<List<TailorWage>> = db.reportsDao().observeUnpaidWages()
