/*
 * Small shared pieces for customer lists: icon buttons for headers and calls, a centred line for
 * an empty list, and the balance text and colour of a CustomerRow. The text and the colour follow
 * one sign rule. A positive balance is owed, a negative one is prepaid, and zero is settled, so
 * the two must be changed together.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.brarirex.ui.format.afn
import com.brarirex.ui.vm.CustomerRow

@Composable
internal fun HeaderIconButton(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) { Icon(icon, contentDescription) }
}

/** A muted line in the middle of an empty list. */
@Composable
internal fun EmptyState(title: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 32.dp), contentAlignment = Alignment.Center) {
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun CallButton(phone: String, onCall: (String) -> Unit) {
    // The phone string is handed to onCall unchanged.
    IconButton(onClick = { onCall(phone) }) { Icon(Icons.Default.Call, contentDescription = "تماس") }
}

/** What the customer owes, what they have prepaid, or settled. */
internal val CustomerRow.balanceText: String
    get() = when {
        balance > 0 -> "بدهکار ${afn(balance)}"
        // The negative balance is negated for display, for example -2000 shows as 2000 prepaid.
        balance < 0 -> "بیعانه ${afn(-balance)}"
        else -> "تسویه"
    }

internal val CustomerRow.balanceColor: Color
    /**
     * The getter is composable because it reads MaterialTheme, so it can only be used during
     * composition.
     */
    @Composable get() = when {
        balance > 0 -> MaterialTheme.colorScheme.error
        balance < 0 -> MaterialTheme.colorScheme.primary
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
