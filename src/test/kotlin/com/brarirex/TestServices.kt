package com.brarirex

import com.brarirex.data.Db
import com.brarirex.data.repo.Repo
import com.brarirex.platform.DesktopPhotos
import com.brarirex.prefs.Settings
import com.brarirex.ui.Services
import java.io.File
import java.nio.file.Files

/** Services over a fresh temporary data folder and an in-memory database, for tests. */
fun testServices(): Services = Files.createTempDirectory("khayatyar-test").toFile()
    .let { Services(Settings(it), Repo(Db.inMemory()), DesktopPhotos(File(it, "photos"))) }
