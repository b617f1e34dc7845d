/*
 * Renders a row of three equal-width buttons, each starting one invoice document action for a
 * single order. A tap sets a shared busy flag and launches a coroutine on the given scope. That
 * coroutine passes the order, the current fabric, work item and payment lists, and the chosen
 * SheetAction to docs.orderInvoice. A non-null result goes to the view model's showMessage, then
 * the flag is cleared.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.platform.Docs
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.components.SheetAction
import com.brarirex.ui.vm.OrderDetailViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Invoice / document actions for one order: Print / PDF / Image. Each runs the
 * selected [SheetAction] and surfaces a failure message.
 */
class OrderDetailActions(
    private val scope: CoroutineScope,
    private val docs: Docs,
    private val order: Order,
    private val fabrics: State<List<OrderFabric>>,
    private val workItems: State<List<OrderWorkItem>>,
    private val payments: State<List<CustomerPayment>>,
    private val vm: OrderDetailViewModel,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // One flag shared by all three buttons and kept across recompositions, so an action in
        // progress blocks the other two as well.
        val sheetBusy = remember { mutableStateOf(false) }

        /** Runs one invoice document action, guarding against double taps and surfacing problems. */
        fun sheetAction(action: SheetAction) {
            // Checked and set on the tap itself, before the coroutine starts, so further taps on
            // any button are ignored until the launched work resets the flag.
            if (sheetBusy.value) return
            sheetBusy.value = true
            scope.launch {
                // The state lists are read inside the coroutine, so the invoice gets their values
                // at that moment, not at composition.
                val problem = docs.orderInvoice(
                    order,
                    fabrics.value,
                    workItems.value,
                    payments.value,
                    action,
                )
                // A null result means no problem and shows nothing.
                if (problem != null) vm.showMessage(problem)
                sheetBusy.value = false
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // All buttons read the same flag, so all show the busy text together.
            BusyButton(
                "چاپ", { sheetAction(SheetAction.PRINT) }, Modifier.weight(1f),
                busy = sheetBusy.value, busyText = "…",
                icon = { Icon(Icons.Filled.Print, contentDescription = null) },
            )
            BusyButton(
                "PDF", { sheetAction(SheetAction.PDF) }, Modifier.weight(1f),
                busy = sheetBusy.value, busyText = "…",
                icon = { Icon(Icons.Filled.PictureAsPdf, contentDescription = null) },
            )
            BusyButton(
                "تصویر", { sheetAction(SheetAction.IMAGE) }, Modifier.weight(1f),
                busy = sheetBusy.value, busyText = "…",
                icon = { Icon(Icons.Filled.Image, contentDescription = null) },
            )
        }
    }
}
