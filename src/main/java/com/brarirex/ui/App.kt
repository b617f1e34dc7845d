package com.brarirex.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.brarirex.data.repo.Repo
import com.brarirex.platform.DesktopDocs
import com.brarirex.platform.Docs
import com.brarirex.platform.LocalDocs
import com.brarirex.prefs.LocalSettings
import com.brarirex.prefs.Settings
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.screens.LoginScreen
import com.brarirex.ui.vm.AuthViewModel
import com.brarirex.ui.vm.NewSaleViewModel
import com.brarirex.ui.theme.AppTheme

/** The objects start-up creates once and the screens share. */
class Services(val settings: Settings, val repo: Repo) {
    val auth by lazy { AuthViewModel(settings) }
    val docs: Docs by lazy { DesktopDocs(settings) }
    /** The sale invoice being written; the finished-goods shelf adds to it. */
    val newSale by lazy { NewSaleViewModel(repo) }
}

/** The program's root: theme, right-to-left layout and the desk. */
@Composable
fun App(services: Services, nav: Nav = remember { Nav() }) {
    AppTheme {
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Rtl,
            LocalSettings provides services.settings,
            LocalDocs provides services.docs,
        ) {
            if (nav.route == Routes.LOGIN) LoginScreen(services.auth) { nav.reset(Routes.POST_LOGIN) }
            else Desk(nav, services)
        }
    }
}
