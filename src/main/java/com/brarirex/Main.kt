package com.brarirex

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.brarirex.licence.LicenceGate
import com.brarirex.prefs.Settings
import com.brarirex.ui.App
import com.brarirex.ui.Services
import java.io.File

/** The folder that holds the program's data; the system property `khayatyar.data` moves it. */
fun dataDir(): File =
    File(System.getProperty("khayatyar.data") ?: File(System.getProperty("user.home"), ".khayatyar").path)
        .also { it.mkdirs() }

fun main() {
    val settings = Settings(File(dataDir(), "prefs"))
    LicenceGate.load(settings)
    val services = Services(settings)
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = AppInfo.NAME,
            state = rememberWindowState(width = 1200.dp, height = 760.dp),
        ) { App(services) }
    }
}
