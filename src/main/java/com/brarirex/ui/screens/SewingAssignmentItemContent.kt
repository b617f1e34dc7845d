/*
 * Renders one in-progress sewing assignment row of a lazy list. For the assignment at the given
 * index, it reads the current design codes, measurements, all assignments and pending wages from
 * their State holders. It builds a handover receipt that includes this tailor's pending wage
 * total. It then passes that receipt, with remembered update and done actions, to InProgressCard.
 * Because the State values are read inside this composable call, the row recomposes when any of
 * them changes.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.brarirex.data.entities.Measurement
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.entities.TailorWage
import com.brarirex.ui.vm.SewingViewModel

internal class SewingAssignmentItemContent(
    private val items: List<SewingAssignment>,
    private val shop: String,
    private val vm: SewingViewModel,
    private val designCodeByOrder: State<Map<String, String>>,
    private val measurementsByOrder: State<Map<String, List<Measurement>>>,
    private val allAssignments: State<List<SewingAssignment>>,
    private val pendingWages: State<List<TailorWage>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and selects from the same captured items list.
        val a = items[index]
        // An order with no map entry falls back to a blank design code and, on the next line, to
        // no measurements.
        val designCode = designCodeByOrder.value[a.orderCode] ?: ""
            val measurements = measurementsByOrder.value[a.orderCode] ?: emptyList()
            val assignments = allAssignments.value
            val wages = pendingWages.value
            // Wages match on tailor label alone. For example, pending wages of 300 and 200 for
            // this tailor make the total 500.
            val tailorWages = wages.filter {
                    wage ->
                wage.tailorLabel == a.tailorLabel
            }
            // Sum of this tailor's pending wages, printed on the handover receipt.
            var tailorWageTotal = 0L
            // The sum accumulates in a Long, starting from 0 when the tailor has no pending wages.
            for (wage in tailorWages) {
                tailorWageTotal += wage.amount
            }
            val receipt = handoverReceipt(shop, designCode, a, assignments, tailorWageTotal, measurements)
            // Keyed on the view model and the assignment, so the lambda is rebuilt only when
            // either of them changes.
            val onUpdate = remember(vm, a) {
                assignmentUpdateAction(vm, a)
            }
        // Uses the same keys as onUpdate, so both actions are refreshed together.
        val onDone = remember(vm, a) {
                assignmentDoneAction(vm, a)
            }
            InProgressCard(a, designCode, measurements, receipt, onUpdate, onDone)
    }
}
