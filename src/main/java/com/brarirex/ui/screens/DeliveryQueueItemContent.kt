/*
 * Renders one delivery-queue row as a full-width outlined card in a lazy list, fetching the row by
 * index and handing its order, the view model, shared state and system actions to
 * DeliveryQueueCardContent.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.platform.SystemActions
import com.brarirex.ui.vm.DeliveryQueueViewModel
import com.brarirex.ui.vm.DeliveryRow
import kotlin.uuid.Uuid

internal class DeliveryQueueItemContent(private val items: List<DeliveryRow>, private val vm: DeliveryQueueViewModel, private val designCodeByOrder: State<Map<String, String>>, private val system: SystemActions, private val shopName: String, private val deliverTarget: MutableState<Uuid?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        val order = row.order
        // The threshold is inclusive: waitingDays 3 is slow and 2 is not, and slow switches the
        // border to the error color.
        val slow = row.waitingDays >= 3
        // animateItem is a LazyItemScope extension, so scope.run supplies that receiver; with zero
        // elevation, the border alone outlines the card.
        Card(modifier = scope.run { Modifier.fillMaxWidth().animateItem() }, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp), border = BorderStroke(1.dp, if (slow) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outlineVariant)) { DeliveryQueueCardContent(order, row, vm, slow, designCodeByOrder, system, shopName, deliverTarget).run { invoke() } }
    }
}
