/*
 * Pairs an entry id with its debit and credit amounts, all as Long values.
 */
package com.brarirex.data.dao

data class EntryTotal(val entryId: Long, val debit: Long, val credit: Long)
