package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.BackScaffold

/** A list screen: title bar with a back button, an optional [fab], an optional notice line, then the [content] rows [spacing] apart. */
@Composable
internal fun ListScreen(
    title: String, onBack: () -> Unit, message: String? = null, spacing: Dp = 8.dp,
    fab: @Composable () -> Unit = {}, content: LazyListScope.() -> Unit,
) {
    BackScaffold(title, onBack, fab) { pad ->
        LazyColumn(Modifier.padding(pad).fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(spacing)) {
            if (message != null) item { Text(message, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold) }
            content()
        }
    }
}

/** A section heading within a list screen. */
internal fun LazyListScope.heading(text: String) = item {
    Text(text, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 8.dp))
}
