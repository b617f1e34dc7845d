/*
 * Starts the desktop program: reads settings from the data folder, loads the licence, starts the
 * LAN hub on the shared database, then opens the window around App. Ledger builds the database and
 * Repo lazily, so the first read of Ledger.db decides when a pending restore is applied.
 */
package com.brarirex

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.brarirex.data.Backup
import com.brarirex.data.Db
import com.brarirex.data.repo.Repo
import com.brarirex.lan.DesktopLanHost
import com.brarirex.lan.FileSecretStore
import com.brarirex.lan.LanHub
import com.brarirex.lan.HubSecrets
import com.brarirex.licence.LicenceGate
import com.brarirex.prefs.Settings
import com.brarirex.ui.App
import com.brarirex.ui.Services
import java.io.File

/** The folder that holds the program's data; the system property `khayatyar.data` moves it. */
fun dataDir(): File =
    File(System.getProperty("khayatyar.data") ?: File(System.getProperty("user.home"), ".khayatyar").path)
        .also { it.mkdirs() }

/** The workshop's database (`khayatyar.db` in the data folder) and its [Repo], made once. */
object Ledger {
    val file: File get() = File(dataDir(), "khayatyar.db")
    /**
     * applyPending deletes the old log files and moves the restored copy over the database file,
     * so it must run before Db.open touches them; lazy makes both happen once, on first use.
     */
    val db: Db by lazy { Backup.applyPending(file); Db.open(file) }
    val repo: Repo by lazy { Repo(db) }
}

fun main() {
    val settings = Settings(File(dataDir(), "prefs"))
    LicenceGate.load(settings)
    HubSecrets.store = FileSecretStore()
    LanHub.shared.autoStart(settings, DesktopLanHost(Ledger.db))
    val services = Services(settings, Ledger.repo)
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = AppInfo.NAME,
            state = rememberWindowState(width = 1200.dp, height = 760.dp),
        ) { App(services) }
    }
}
