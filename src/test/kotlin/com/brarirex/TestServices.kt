package com.brarirex

import com.brarirex.platform.DesktopPhotos
import com.brarirex.prefs.Settings
import com.brarirex.ui.Services
import java.io.File
import java.nio.file.Files

/** Services over a fresh temporary data folder, for tests. */
fun testServices(): Services = Files.createTempDirectory("khayatyar-test").toFile()
    .let { Services(Settings(it), DesktopPhotos(File(it, "photos"))) }
