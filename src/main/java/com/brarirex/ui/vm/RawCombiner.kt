package com.brarirex.ui.vm

import com.brarirex.data.dao.PartyBalance
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.Transaction

/** Packs the four upstream emissions into a [RawData]. */
internal suspend fun combineRaw(
    orders: List<Order>,
    transactions: List<Transaction>,
    sales: List<FinishedSale>,
    balances: List<PartyBalance>,
): RawData = RawData(orders, transactions, sales, balances)
