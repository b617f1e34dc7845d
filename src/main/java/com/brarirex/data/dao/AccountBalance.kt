package com.brarirex.data.dao

/** Debit and credit totals of one account, with [net] = debit − credit. */
data class AccountBalance(val account: String, val debit: Long, val credit: Long, val net: Long)
