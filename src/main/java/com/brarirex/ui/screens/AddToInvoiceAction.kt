/*
 * Passes the chosen stock item unchanged to the invoice callback supplied by the caller.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.FinishedStock

internal fun addToInvoice(onAddToInvoice: (FinishedStock) -> Unit, item: FinishedStock) { onAddToInvoice(item) }
