package com.brarirex.lan

import com.brarirex.dataDir
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermissions

/**
 * [SecretStore] for the desktop: one file per name in [dir], readable by the owner only where
 * the file system has POSIX permissions.
 */
class FileSecretStore(private val dir: File = File(dataDir(), "secrets")) : SecretStore {
    private fun file(name: String) = File(dir, name.replace(Regex("[^A-Za-z0-9._-]"), "_"))

    @Synchronized
    override fun put(name: String, value: ByteArray): Boolean = runCatching {
        dir.mkdirs()
        runCatching { Files.setPosixFilePermissions(dir.toPath(), PosixFilePermissions.fromString("rwx------")) }
        // A temp file made by Files is owner-only on POSIX systems; the move puts it in place whole.
        val tmp = Files.createTempFile(dir.toPath(), "secret", ".tmp")
        Files.write(tmp, value)
        Files.move(tmp, file(name).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        true
    }.getOrDefault(false)

    @Synchronized
    override fun get(name: String): ByteArray? = file(name).takeIf { it.isFile }?.let { runCatching { it.readBytes() }.getOrNull() }

    @Synchronized
    override fun remove(name: String) {
        file(name).delete()
    }
}
