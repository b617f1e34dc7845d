package com.brarirex.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.theme.AppTheme

/** The program's root: theme, right-to-left layout and the desk. */
@Composable
fun App(nav: Nav = remember { Nav() }) {
    AppTheme {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            Desk(nav)
        }
    }
}
