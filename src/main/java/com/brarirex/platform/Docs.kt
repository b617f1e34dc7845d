package com.brarirex.platform

import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.SheetAction

/** The documents the program prints or saves: shelf labels and order invoices. */
interface Docs {
    /** [message] is the Persian problem text when not [ok]. */
    data class Outcome(val ok: Boolean, val message: String? = null)

    /** Prints the QR shelf label of [stock]. */
    suspend fun printLabel(stock: FinishedStock, settings: Settings): Outcome

    /** Prints or saves the invoice of [order]; null when done, else a Persian problem text. */
    suspend fun orderInvoice(
        order: Order,
        fabrics: List<OrderFabric>,
        workItems: List<OrderWorkItem>,
        payments: List<CustomerPayment>,
        action: SheetAction,
    ): String?
}
