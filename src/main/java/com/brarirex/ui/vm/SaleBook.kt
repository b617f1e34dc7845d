package com.brarirex.ui.vm

import com.brarirex.data.PriceAdvisor
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/** The margin the price advice adds to a piece's cost, in percent. */
const val SALE_MARGIN_PERCENT = 30

/** The finished-goods sales history, per unit after returns, as the price advice reads it. */
fun saleBookFlow(repo: Repo, now: Flow<Long> = clockTicks()): Flow<PriceAdvisor.Book> =
    combine(repo.observeFinishedSales(), now) { sales, t ->
        val sold = sales.filter { it.returnableQty > 0 }.map {
            PriceAdvisor.Sold(PriceAdvisor.key(it.productName, it.size), it.netTotal / it.returnableQty, it.netCost / it.returnableQty, it.createdAt)
        }
        PriceAdvisor.Book(sold, SALE_MARGIN_PERCENT, t)
    }
