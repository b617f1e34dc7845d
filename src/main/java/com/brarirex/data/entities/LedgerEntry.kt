package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * One line of a double-entry posting. Lines sharing an [entryId] form one entry whose debits
 * equal its credits. [account] is an [Accounts] code; the party (CUSTOMER, SUPPLIER, TAILOR, …)
 * and the reference ([refType], [refId], e.g. an order code) say what the line is about.
 */
@Entity(
    tableName = "ledger",
    indices = [Index("account"), Index(value = ["partyType", "partyName"]), Index("entryId"), Index("at")],
)
data class LedgerEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val entryId: Long,
    val account: String,
    val debit: Long = 0,
    val credit: Long = 0,
    val partyType: String = "",
    val partyName: String = "",
    val refType: String = "",
    val refId: String = "",
    val note: String = "",
    val at: Long = nowMillis(),
)
