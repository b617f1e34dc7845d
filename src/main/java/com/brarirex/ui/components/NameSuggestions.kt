package com.brarirex.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brarirex.util.NameMatch

/**
 * Names near [typed] from [existingNames], as chips: a chip goes to [onPick], or to
 * [onOpenExisting] when there is no [onPick]. A name already on record shows [existingHint],
 * which opens it when [onOpenExisting] is given.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun NameSuggestions(
    typed: String,
    existingNames: List<String>,
    onPick: ((String) -> Unit)? = null,
    onOpenExisting: ((String) -> Unit)? = null,
    existingHint: (String) -> String = { "«$it» از قبل ثبت است." },
) {
    val exact = NameMatch.exact(typed, existingNames)
    if (exact != null && onOpenExisting != null) {
        Text(
            existingHint(exact),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.clickable { onOpenExisting(exact) },
        )
    }
    val near = NameMatch.suggest(typed, existingNames).filter { !NameMatch.same(it, typed) }
    val choose = onPick ?: onOpenExisting
    if (near.isEmpty() || choose == null) return
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.xs)) {
        near.forEach { name -> SuggestionChip(onClick = { choose(name) }, label = { Text(name) }) }
    }
}
