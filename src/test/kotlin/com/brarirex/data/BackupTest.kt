/*
 * Checks that restoring a backup is staged rather than immediate. After restore, the open database
 * still shows both customers. Only after the database is closed, applyPending runs and the file is
 * reopened does the data match the saved copy.
 */
package com.brarirex.data

import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.addCustomer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

class BackupTest {
    @Test fun aRestoredBackupDropsWhatCameAfterIt() = runBlocking {
        val dir = Files.createTempDirectory("backup-test").toFile()
        val file = File(dir, "khayatyar.db")
        val copy = File(dir, "copy.db")
        var db = Db.open(file)
        Repo(db).addCustomer("سارا", "", "")
        Backup.save(db, file, copy)
        Repo(db).addCustomer("کریم", "", "")
        Backup.restore(copy, file)
        // The restore has not touched the open database yet.
        assertEquals(2, db.salesDao().customers().size)
        db.close()
        // Must run while the database is closed.
        Backup.applyPending(file)
        db = Db.open(file)
        assertEquals(listOf("سارا"), db.salesDao().customers().map { it.name })
        db.close()
    }
}
