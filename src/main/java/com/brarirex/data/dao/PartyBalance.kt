package com.brarirex.data.dao

/** Debit and credit totals of one party ([type], [name]), with [net] = debit − credit. */
data class PartyBalance(val type: String, val name: String, val debit: Long, val credit: Long, val net: Long)
