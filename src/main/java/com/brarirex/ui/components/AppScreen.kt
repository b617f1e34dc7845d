/*
 * Builds the common frame of a screen. BackScaffold is a Material3 Scaffold whose top bar holds
 * the title and a back button that calls onBack; it takes an optional floating button and passes
 * the Scaffold's inner padding to the body. AppScreen is built on BackScaffold and fills the body
 * with a vertically scrolling column spaced 12 dp apart.
 */
package com.brarirex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A screen with a title bar and a back button over a scrolling column. */
@Composable
fun AppScreen(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The Scaffold padding comes first so content clears the top bar; the 16 dp padding comes
    // after the scroll, so that margin scrolls with the content.
    BackScaffold(title, onBack) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/** The frame of every screen: a title bar with a back button, an optional [fab], and the [body] below the bar. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackScaffold(title: String, onBack: () -> Unit, fab: @Composable () -> Unit = {}, body: @Composable (PaddingValues) -> Unit) {
    // The auto-mirrored arrow flips under the right-to-left layout App sets, and the content
    // description labels the button for screen readers.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "بازگشت") }
                },
            )
        },
        floatingActionButton = fab,
        content = body,
    )
}
