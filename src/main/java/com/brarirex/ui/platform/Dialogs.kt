package com.brarirex.ui.platform

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The program's alert dialog; the body comes as [text] or, under its other name, [content]. */
@Composable
fun AppAlertDialog(
    onDismiss: () -> Unit,
    title: @Composable () -> Unit,
    text: (@Composable () -> Unit)? = null,
    confirm: @Composable () -> Unit,
    dismiss: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = confirm,
        dismissButton = dismiss,
        title = title,
        text = text ?: content,
    )
}

@Composable
fun AppDropdownMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) = DropdownMenu(expanded = expanded, onDismissRequest = onDismiss, modifier = modifier, content = content)

@Composable
fun AppDropdownMenuItem(text: @Composable () -> Unit, onClick: () -> Unit) =
    DropdownMenuItem(text = text, onClick = onClick)
