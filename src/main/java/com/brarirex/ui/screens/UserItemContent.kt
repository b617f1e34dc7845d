/*
 * Renders one user of a lazy list as a flat outlined card, looking the user up by index and
 * passing it, along with the shared editing and deleting state holders, to the card body.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarirex.ui.vm.AppUser

internal class UserItemContent(
    private val items: List<AppUser>,
    private val editing: MutableState<AppUser?>,
    private val deleting: MutableState<AppUser?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val user = items[index]
        // Zero elevation plus a 1dp outline border sets the card apart from the surface without a
        // shadow.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 0.dp
            ),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            // Passes the state holders themselves rather than their values, so the body reads and
            // can write the same editing and deleting selection.
            UsersScreenCardContent(user, editing, deleting)
        }
    }
}
