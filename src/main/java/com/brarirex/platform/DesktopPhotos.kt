/*
 * Copies a picture the user chooses into dir under a fresh random name, and later loads or deletes
 * it by that name. Callers keep only the returned name, never the user's original path.
 */
package com.brarirex.platform

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.Image
import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import java.util.UUID

/** Photos on the desktop: chosen with the system file dialog and copied into [dir]. */
class DesktopPhotos(private val dir: File) : Photos {
    override fun pick(): String? {
        val dialog = FileDialog(null as Frame?, "انتخابِ عکس", FileDialog.LOAD)
        dialog.setFilenameFilter { _, name -> name.substringAfterLast('.').lowercase() in EXTENSIONS }
        dialog.isVisible = true
        val chosen = dialog.file?.let { File(dialog.directory, it) } ?: return null
        dir.mkdirs()
        // The name is a random UUID plus the lowercased extension, so photo.JPG is stored as
        // <uuid>.jpg and copies do not clash with earlier ones.
        val name = "${UUID.randomUUID()}.${chosen.extension.lowercase()}"
        chosen.copyTo(File(dir, name))
        return name
    }

    override fun load(file: String): ImageBitmap? =
        runCatching { Image.makeFromEncoded(File(dir, file).readBytes()).toComposeImageBitmap() }.getOrNull()

    override fun delete(file: String) {
        // Blank names are ignored, so only a named file under dir is removed.
        if (file.isNotBlank()) File(dir, file).delete()
    }

    private companion object {
        val EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "bmp", "gif")
    }
}
