package com.brarirex

import com.brarirex.prefs.Settings
import com.brarirex.ui.Services
import java.nio.file.Files

/** Services over a fresh temporary data folder, for tests. */
fun testServices(): Services = Services(Settings(Files.createTempDirectory("khayatyar-test").toFile()))
