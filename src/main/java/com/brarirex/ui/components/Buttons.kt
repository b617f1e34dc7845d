/*
 * Holds two shared buttons. BusyButton turns itself off while its work runs and, during that time,
 * shows busy text or a small spinner in place of its icon and label. AddFab is the extended
 * floating add button that list screens use.
 */
package com.brarirex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A button that is off while its work runs, showing [busyText] or a small spinner meanwhile. */
@Composable
fun BusyButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    busyText: String? = null,
    icon: (@Composable () -> Unit)? = null,
) {
    // Disabled while busy as well as when not enabled, so a second click cannot start the work
    // again.
    Button(onClick = onClick, modifier = modifier, enabled = enabled && !busy) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // busyText takes priority over the spinner, and the icon and label show only when not
            // busy.
            when {
                busy && busyText != null -> Text(busyText)
                // The 18 dp spinner uses LocalContentColor, so it matches the colour the button
                // gives its text in the current state.
                busy -> CircularProgressIndicator(Modifier.size(18.dp), LocalContentColor.current, strokeWidth = 2.dp)
                else -> {
                    icon?.invoke()
                    Text(text)
                }
            }
        }
    }
}

/** The floating "add" button of a list screen. */
@Composable
fun AddFab(label: String, onClick: () -> Unit) {
    // The add icon has no description because the label beside it names the action.
    ExtendedFloatingActionButton(
        onClick = onClick,
        icon = { Icon(Icons.Filled.Add, contentDescription = null) },
        text = { Text(label) },
    )
}
