/*
 * Renders one row of a lazy review list as a flat card with an outline border, wrapping
 * ReviewCardContent. The class holds the list, maps keyed by each order's id string, shared state
 * holders, the view model and the reject target. Its invoke, called with an item scope and index,
 * reads that order's picked value and menu flag, then hands them and all the holders to
 * ReviewCardContent.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarirex.data.entities.Order
import com.brarirex.ui.vm.ReviewViewModel

    class ReviewItemContent(
        private val items: List<Any?>,
        private val pickMap: SnapshotStateMap<String, String>,
        private val menuMap: SnapshotStateMap<String, Boolean>,
        private val designCodeByOrder: State<Map<String, String>>,
        private val inspectors: State<List<String>>,
        private val vm: ReviewViewModel,
        private val rejectTarget: MutableState<Order?>
    ) {

        @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
            // The cast throws unless the element at this index is an Order.
            val o = items[index] as Order
            // A missing key yields an empty string, not null.
            val picked = pickMap[o.id.toString()].orEmpty()
            // Comparing with true treats both an absent key and false as a closed menu.
            val menuOpen = menuMap[o.id.toString()] == true
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
            ) {
                ReviewCardContent(o, menuOpen, designCodeByOrder, menuMap, picked, inspectors, pickMap, vm, rejectTarget)
            }
        }
     }
