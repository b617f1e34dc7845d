/*
 * Renders one sewn group of a lazy list as a full-width outlined card. It picks the group by index
 * and passes it, with the view model, to SewnGroupCardContent. The design-code state is handed on
 * as a holder rather than as a value.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.ui.vm.SewingViewModel
import com.brarirex.ui.vm.SewnGroup

internal class SewingGroupItemContent(
    private val items: List<SewnGroup>,
    private val vm: SewingViewModel,
    private val designCodeByOrder: State<Map<String, String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val g = items[index]
            // Flat styling: zero elevation, the theme's surface color, and a 1 dp outlineVariant
            // border.
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // designCodeByOrder is passed unread, so any lookup in it happens inside the card
                // content.
                SewnGroupCardContent(g, vm, designCodeByOrder)
            }
    }
}
