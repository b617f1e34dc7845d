/*
 * Shows the buyer row by passing the current customer text, an edit callback and a hint chosen
 * from view-model state into PartyRow.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.brarirex.ui.format.afn
import com.brarirex.ui.vm.NewSaleUi
import com.brarirex.ui.vm.NewSaleViewModel

internal class PartyRowItem(
    private val vm: NewSaleViewModel,
    private val ui: State<NewSaleUi>,
    private val customerIsNew: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val title = "خریدار"
        val customer = ui.value.customer
        // The bound reference is recreated only when vm changes.
        val onCustomerChange = remember(vm) { vm::setCustomer }
        // The first match wins, so a prepay of 500 shows the prepay text even when customerIsNew
        // is true.
        val customerHint =
            if (ui.value.prepay > 0) {
                "بیعانهٔ نزدِ ما: ${afn(ui.value.prepay)}"
            } else if (customerIsNew.value) {
                "خریدار جدید — با ثبتِ فاکتور ساخته می‌شود"
            } else if (customer.isNotBlank()) {
                "مشتریِ ثبت‌شده"
            } else {
                // A blank customer with no prepay and no new-customer flag gets no hint.
                null
            }

        PartyRow(
            title,
            customer,
            true,
            onCustomerChange,
            customerHint
        )
    }
}
