/*
 * Start-up builds one Services object that holds the settings, the repository and the desktop
 * platform helpers, and App hands them to every screen through composition locals rather than as
 * parameters. The auth, docs, new-sale and reminders objects are lazy: each is built on first read
 * and then kept. Docs and reminders are first read when App provides them, and auth is first read
 * when a screen reaches for it. While the route is LOGIN the login screen shows. Otherwise the
 * desk shows, and notices from the system actions appear in a snackbar over either.
 */
package com.brarirex.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.brarirex.data.repo.Repo
import com.brarirex.platform.DesktopDocs
import com.brarirex.platform.Docs
import com.brarirex.platform.LocalDocs
import com.brarirex.dataDir
import com.brarirex.platform.DesktopFileExport
import com.brarirex.platform.DesktopPhotos
import com.brarirex.platform.DesktopReminders
import com.brarirex.platform.LocalReminders
import com.brarirex.platform.DesktopSystemActions
import com.brarirex.platform.FileExport
import com.brarirex.platform.LocalFileExport
import com.brarirex.platform.LocalPhotos
import com.brarirex.platform.LocalSystemActions
import com.brarirex.platform.Photos
import com.brarirex.prefs.LocalSettings
import com.brarirex.prefs.Settings
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.screens.LoginScreen
import com.brarirex.ui.vm.AuthViewModel
import java.io.File
import com.brarirex.ui.vm.NewSaleViewModel
import com.brarirex.ui.theme.AppTheme

/** The objects start-up creates once and the screens share. */
class Services(val settings: Settings, val repo: Repo, val photos: Photos = DesktopPhotos(File(dataDir(), "photos"))) {
    val system = DesktopSystemActions()
    val fileExport: FileExport = DesktopFileExport()
    /**
     * Lazy and then kept, so the login screen and the desk's settings, users and my-work screens
     * all share one AuthViewModel and its signed-in state.
     */
    val auth by lazy { AuthViewModel(settings) }
    val docs: Docs by lazy { DesktopDocs(settings) }
    /** The sale invoice being written; the finished-goods shelf adds to it. */
    val newSale by lazy { NewSaleViewModel(repo) }
    /** Shift-end and break reminders, shown as in-app notices. */
    val reminders by lazy { DesktopReminders(repo) { title, text -> system.notice("$title — $text") } }
}

/** The program's root: theme, right-to-left layout and the desk. */
@Composable
fun App(services: Services, nav: Nav = remember { Nav() }) {
    AppTheme {
        // Every screen below lays out right to left, and each provided local is read by screens in
        // place of a constructor argument.
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Rtl,
            LocalSettings provides services.settings,
            LocalDocs provides services.docs,
            LocalSystemActions provides services.system,
            LocalFileExport provides services.fileExport,
            LocalPhotos provides services.photos,
            LocalReminders provides services.reminders,
        ) {
            val notices = remember { SnackbarHostState() }
            // Keyed on the system-actions instance, so collection restarts only if that instance
            // changes; showSnackbar suspends until the notice is dismissed, so notices queue one
            // after another.
            LaunchedEffect(services.system) { services.system.notices.collect { notices.showSnackbar(it) } }
            // Runs in the effect's coroutine, which is cancelled when App leaves the composition.
            LaunchedEffect(services.reminders) { services.reminders.run() }
            Box(Modifier.fillMaxSize()) {
                // A successful login resets the navigation to the post-login route, which takes
                // this branch to the desk on the next composition.
                if (nav.route == Routes.LOGIN) LoginScreen(services.auth) { nav.reset(Routes.POST_LOGIN) }
                else Desk(nav, services)
                // Declared after the screen inside the Box, so it draws on top of it at the bottom
                // centre.
                SnackbarHost(notices, Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}
