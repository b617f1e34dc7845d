package com.brarirex.data

import androidx.room.useWriterConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption.REPLACE_EXISTING

/**
 * Copies of the database file. A backup folds the write-ahead log into the file first; a restore
 * leaves the chosen copy beside the database, and the next start puts it in place before opening.
 */
object Backup {
    private fun pending(dbFile: File) = File(dbFile.path + ".restore")

    suspend fun save(db: Db, dbFile: File, target: File) {
        db.useWriterConnection { c -> c.usePrepared("PRAGMA wal_checkpoint(FULL)") { while (it.step()) Unit } }
        withContext(Dispatchers.IO) { Files.copy(dbFile.toPath(), target.toPath(), REPLACE_EXISTING) }
    }

    suspend fun restore(source: File, dbFile: File) = withContext(Dispatchers.IO) {
        Files.copy(source.toPath(), pending(dbFile).toPath(), REPLACE_EXISTING)
    }

    /** At start, before the database opens: a restore waiting from the last run replaces the file. */
    fun applyPending(dbFile: File) {
        val p = pending(dbFile)
        if (!p.exists()) return
        listOf("-wal", "-shm").forEach { File(dbFile.path + it).delete() }
        Files.move(p.toPath(), dbFile.toPath(), REPLACE_EXISTING)
    }
}
