/*
 * Renders a flat, outlined card in a lazy list where the user sets the month's number of working
 * days. Two lines of text on the left take the free width, and a numeric field on the right is
 * capped at 96dp. The field shows the caller's workingDays state. Each edit writes a clamped value
 * back to that state and then to PayrollPrefs with the given settings, so the displayed value and
 * the stored one stay in step.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarirex.prefs.PayrollPrefs
import com.brarirex.prefs.Settings
import com.brarirex.ui.format.digitsOnly

/**
 * Extends LazyItemScope, so it can only be called inside a lazy list item. The caller owns
 * workingDays and sees every accepted edit.
 */
@Composable
internal fun LazyItemScope.PayrollSummaryItem(
    settings: Settings,
    workingDays: MutableState<Int>,
) {
    // Zero elevation with a one-dp outline border, so the card is set apart by its outline, not by
    // shadow.
    Card(
        modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp), border = BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outlineVariant
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(
                8.dp
            )
        ) {
            // Weight 1f gives the labels all the row width left after the text field.
            Column(
                modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // Title line of the card.
                Text(
                    text = "\u0631\u0648\u0632\u0647\u0627\u06cc \u06a9\u0627\u0631\u06cc\u0650 \u0645\u0627\u0647",
                    style = MaterialTheme.typography.bodyMedium
                )
                // Smaller hint line in a muted colour under the title.
                Text(
                    text = "\u067e\u0627\u06cc\u0647\u0654 \u00ab\u062d\u0642\u0648\u0642\u0650 \u0647\u0631 \u0631\u0648\u0632\u00bb \u0648 \u0627\u0636\u0627\u0641\u0647\u200c\u06a9\u0627\u0631\u06cc. \u062c\u0645\u0639\u0647\u200c\u0647\u0627 \u0648 \u0631\u062e\u0635\u062a\u06cc \u0631\u0627 \u06a9\u0645 \u06a9\u0646\u06cc\u062f.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // The shown text always comes from the Int state, so a rejected edit is redrawn as the
            // previous number. The handler is remembered with settings as its key, so it is
            // rebuilt only when settings changes.
            OutlinedTextField(
                value = workingDays.value.toString(), onValueChange = remember(
                    settings
                ) {
                    { v: String ->
                        // Non-numeric input keeps the current value; numbers are clamped to 1..31.
                        val d =
                            digitsOnly(v).toIntOrNull()?.coerceIn(1, 31) ?: workingDays.value
                        // The state is updated first so the field redraws with the accepted
                        // number. For example, if digitsOnly yields 45 the field shows 31, and if
                        // it yields 0 the field shows 1.
                        workingDays.value = d
                        // Stores the same accepted value with the given settings. Input that is
                        // not a number arrives here as the unchanged current value, so that value
                        // is written again.
                        PayrollPrefs.setWorkingDays(settings, d)
                    }
                }, modifier = Modifier.widthIn(max = 96.dp), singleLine = true
            )
        }
    }
}
