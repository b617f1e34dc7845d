/*
 * Renders one handout card inside a lazy list: it picks the handout at the given index and reads
 * the design code, tailors and measurements from State holders, looking them up by the handout's
 * order code. The card's assignment and lock callbacks go to the view model. Reading each State's
 * value here makes the card recompose when that state changes.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.brarirex.data.entities.Measurement
import com.brarirex.data.entities.Tailor
import com.brarirex.ui.vm.OrderHandout
import com.brarirex.ui.vm.SewingViewModel
import com.brarirex.work.DeliveryForecast

internal class SewingHandoutItem(
    private val items: List<OrderHandout>,
    private val loads: Map<String, DeliveryForecast.TailorLoad>,
    private val vm: SewingViewModel,
    private val designCodeByOrder: State<Map<String, String>>,
    private val tailors: State<List<Tailor>>,
    private val measurementsByOrder: State<Map<String, List<Measurement>>>,
) {
    @Composable
    fun content(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the list's item count has to come from this same
        // list.
        val h = items[index]
        val designCode = designCodeByOrder.value[h.order.orderCode] ?: ""
        // The comparator looks up each "[code] name" label in loads, so loads needs keys in that
        // format. If no label matches, every entry compares equal and the stable sort keeps the
        // tailors' order.
        val tailorNames = tailors.value
            .map { "[${it.code}] ${it.name}" }
            .sortedWith(TailorLoadComparator(loads))
        // Each callback is remembered against vm and, where it uses it, h, so it stays the same
        // object across recompositions until those change.
        HandoutCard(
            h,
            designCode,
            tailorNames,
            loads,
            measurementsByOrder.value[h.order.orderCode] ?: emptyList(),
            remember(vm, h) { { role, tailor, locked -> vm.assignTailor(h.order.orderCode, role, tailor, locked) } },
            remember(vm) { { locked -> vm.toggleGlobalLock(locked) } },
            remember(vm, h) { { vm.toggleLocked(h.order.orderCode, h.role) } },
        )
    }
}
