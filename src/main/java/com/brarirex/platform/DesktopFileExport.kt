/*
 * Builds, within a composition, a callback that asks for a location with a modal save dialog. It
 * then writes the provided text there as UTF-8, in a coroutine tied to that composition.
 */
package com.brarirex.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

/** Saves text through the system's save dialog; the saver takes a suggested name ([fileName] when blank). */
class DesktopFileExport : FileExport {
    @Composable
    override fun rememberTextSaver(fileName: String, textProvider: suspend () -> String): (String) -> Unit {
        val scope = rememberCoroutineScope()
        return { suggested ->
            val dialog = FileDialog(null as Frame?, "ذخیره", FileDialog.SAVE)
            dialog.file = suggested.ifBlank { fileName }
            dialog.isVisible = true
            // A cancelled dialog leaves file null, so nothing is launched. textProvider is called
            // only after a target has been chosen, and the write runs on IO.
            dialog.file?.let { File(dialog.directory, it) }?.let { target ->
                scope.launch {
                    val text = textProvider()
                    withContext(Dispatchers.IO) { target.writeText(text, Charsets.UTF_8) }
                }
            }
        }
    }
}
