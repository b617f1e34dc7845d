package com.brarirex.ui.vm

import com.brarirex.data.PriceAdvisor
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/** The margin, in percent, a suggested price adds to the cost. */
const val SALE_MARGIN = 20

/** Finished-goods sales as the price history, at each tick of [now]; returned pieces are left out. */
fun saleBookFlow(repo: Repo, now: Flow<Long>): Flow<PriceAdvisor.Book> =
    combine(repo.observeFinishedSales(), now) { sales, t ->
        val sold = sales.filter { it.returnableQty > 0 }.map {
            PriceAdvisor.Sold(
                design = PriceAdvisor.key(it.productName, it.size),
                revenuePerUnit = it.netTotal / it.returnableQty,
                costPerUnit = it.netCost / it.returnableQty,
                at = it.createdAt,
            )
        }
        PriceAdvisor.Book(sold, SALE_MARGIN, t)
    }
