/*
 * Renders one stock folder as a card row: a tinted folder icon, the folder's name with its design
 * and quantity totals, and an open button. The row holds no state of its own, and opening the
 * folder is left entirely to the onOpen callback that the caller supplies.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.data.StockFolders
import com.brarirex.ui.format.fa

/** One folder of the shelf; [onOpen] shows its pieces. */
@Composable
internal fun FolderRow(folder: StockFolders.Folder, onOpen: () -> Unit) {
    Card {
        // The positional arguments are horizontalArrangement then verticalAlignment, and
        // SpaceBetween pushes the button to the far edge.
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically,
        ) {
            // A null content description marks the icon as decorative for accessibility services.
            Icon(Icons.Default.Folder, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column all the width left after the icon, spacer and
            // button, so long names wrap instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(folder.name, fontWeight = FontWeight.SemiBold)
                // The secondary line, in a smaller, muted style, combines the design count and the
                // total quantity.
                Text(
                    "${fa(folder.designs)} طرح • ${fa(folder.totalQty)} عدد",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Opens this folder's contents
            TextButton(onClick = onOpen) { Text("باز کردن") }
        }
    }
}
