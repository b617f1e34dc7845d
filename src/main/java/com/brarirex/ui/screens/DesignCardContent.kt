/*
 * Draws one design row inside a column: a weighted text block on the left and three action buttons
 * on the right. Each button only writes this item into one of the three MutableState holders
 * passed in, and the card never reads or clears them. Acting on those holders and resetting them
 * is left to whoever owns them.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.DesignItem

// Card content for one design: title, folder and the rename, design and delete actions.
@Composable
internal fun ColumnScope.DesignCard(
    item: DesignItem,
    editing: MutableState<DesignItem?>,
    editingDesign: MutableState<DesignItem?>,
    deleting: MutableState<DesignItem?>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text the width left over after the buttons are measured.
        Column(modifier = Modifier.weight(1f)) {
            // A blank code adds no prefix, so code "A1" with title "Coat" shows "[A1] Coat", and a
            // blank code shows just "Coat".
            Text((if (item.code.isNotBlank()) "[${item.code}] " else "") + item.title, fontWeight = FontWeight.Medium)
            // A blank category falls back to a fixed label and uses the muted onSurfaceVariant
            // color, while a filed item uses the primary color.
            Text("پوشه: ${item.category.ifBlank { "دسته\u200cبندی\u200cنشده" }}", style = MaterialTheme.typography.labelSmall, color = if (item.category.isBlank()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary)
        }
        // remember keyed on item keeps the same lambda across recompositions and builds a new one
        // only when the item changes.
        TextButton(onClick = remember(item) { { editing.value = item } }) { Text("نام") }
        IconButton(onClick = remember(item) { { editingDesign.value = item } }) { Icon(Icons.Filled.Palette, null) }
        IconButton(onClick = remember(item) { { deleting.value = item } }) { Icon(Icons.Filled.Delete, null) }
    }
}
