/*
 * Backs up and restores the database through native AWT file dialogs, either as a full screen or
 * as a block placed inside another screen. Both buttons go through the local run helper. It opens
 * the dialog on the Swing thread, stops if the user cancels, then runs the chosen work with busy
 * set, and shows either the work's result text or the error. A save also writes the current time
 * to settings as the last backup. A restore first stops the shared LAN hub and then hands the
 * chosen file to Backup.restore.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.brarirex.data.Backup
import com.brarirex.data.Db
import com.brarirex.lan.LanHub
import com.brarirex.prefs.BackupPrefs
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.format.PersianDate
import com.brarirex.util.nowMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

/** Backs the database up to a file the user picks, or restores one at the next start. */
@Composable
fun BackupScreen(db: Db, dbFile: File, settings: Settings, onBack: () -> Unit) {
    AppScreen(title = "پشتیبان و بازیابی", onBack = onBack) { BackupPart(db, dbFile, settings) }
}

/** The backup and restore buttons; also Settings' backup part, where the backup alerts send the user. */
@Composable
fun BackupPart(db: Db, dbFile: File, settings: Settings) {
    val scope = rememberCoroutineScope()
    // Read from settings once. A successful save updates both this state and the stored value, so
    // the label matches settings without a reload.
    var last by remember { mutableStateOf(BackupPrefs.lastAuto(settings)) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // mode is FileDialog.SAVE or FileDialog.LOAD. suggested is the starting file name, or null for
    // none. The work's returned string becomes the message shown under the buttons.
    fun run(mode: Int, title: String, suggested: String?, work: suspend (File) -> String) = scope.launch {
        // The AWT dialog is modal, so it runs on the Swing dispatcher, and this coroutine waits
        // there until the user closes it.
        val file = withContext(Dispatchers.Swing) {
            val d = FileDialog(null as Frame?, title, mode)
            d.file = suggested
            d.isVisible = true
            // A cancelled dialog leaves the directory or the file null. That gives a null File,
            // which ends the launch with busy and the message unchanged.
            d.directory?.let { dir -> d.file?.let { File(dir, it) } }
        } ?: return@launch
        busy = true
        // Any exception from work becomes an error message built from its text, or from the
        // exception itself when it has no text. busy is then cleared on the next line either way.
        message = runCatching { work(file) }.getOrElse { "کار انجام نشد: ${it.message ?: it}" }
        busy = false
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(if (last == 0L) "هنوز پشتیبانی گرفته نشده." else "آخرین پشتیبان: ${PersianDate.shortWithTime(last)}")
        BusyButton("پشتیبان‌گیری", busy = busy, onClick = {
            run(FileDialog.SAVE, "ذخیرهٔ پشتیبان", "khayatyar-${PersianDate.short(nowMillis()).replace('/', '-')}.db") {
                Backup.save(db, dbFile, it)
                last = nowMillis()
                BackupPrefs.setLastAuto(settings, last)
                "پشتیبان ذخیره شد: ${it.name}"
            }
        })
        OutlinedButton(enabled = !busy, onClick = {
            run(FileDialog.LOAD, "انتخابِ پشتیبان", null) {
                // The hub is stopped before Backup.restore runs, so this order must be kept.
                LanHub.shared.stopForRestore()
                Backup.restore(it, dbFile)
                "پشتیبان آماده است؛ برنامه را ببندید و دوباره باز کنید تا داده‌ها جایگزین شوند."
            }
        }) { Text("بازیابی از پشتیبان") }
        message?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary) }
    }
}
