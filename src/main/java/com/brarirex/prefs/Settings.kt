/*
 * Keeps string settings in one properties file per name, caching each file in memory after its
 * first read. Reads are served from the cache. Every write edits the cached Properties, then
 * rewrites that whole file by writing a temporary file and atomically moving it over the old one.
 * Longs and booleans are stored as text, and a missing or unparsable value falls back to the
 * caller's default.
 */
package com.brarirex.prefs

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Properties

/**
 * Key-value settings kept in named files: one properties file per name under [dir], read once and
 * written whole (through a temporary file) on every change.
 */
class Settings(private val dir: File) {
    /**
     * The cache is keyed by file name and guarded by this object's lock through the synchronized
     * methods.
     */
    private val files = HashMap<String, Properties>()

    @Synchronized
    private fun props(file: String): Properties = files.getOrPut(file) {
        Properties().apply {
            val f = File(dir, "$file.properties")
            if (f.exists()) f.reader(Charsets.UTF_8).use { load(it) }
        }
    }

    @Synchronized
    private fun change(file: String, edit: Properties.() -> Unit) {
        // The cache is edited before the disk write, so if writing throws, the in-memory value
        // stays changed.
        val p = props(file).apply(edit)
        dir.mkdirs()
        val tmp = File(dir, "$file.properties.tmp")
        tmp.writer(Charsets.UTF_8).use { p.store(it, null) }
        // With ATOMIC_MOVE, anyone opening the file sees either the old or the new complete
        // contents, never a half-written one.
        Files.move(tmp.toPath(), File(dir, "$file.properties").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
    }

    @Synchronized
    fun getString(file: String, key: String, default: String = ""): String = props(file).getProperty(key) ?: default

    fun putString(file: String, key: String, value: String) = change(file) { setProperty(key, value) }

    /**
     * default is not passed on to getString, so a missing key or non-numeric text both fall back
     * to it. A stored "26" gives 26.
     */
    fun getLong(file: String, key: String, default: Long = 0L): Long = getString(file, key).toLongOrNull() ?: default

    fun putLong(file: String, key: String, value: Long) = putString(file, key, value.toString())

    /**
     * toBooleanStrictOrNull accepts only the exact texts "true" and "false"; anything else yields
     * the default.
     */
    fun getBoolean(file: String, key: String, default: Boolean = false): Boolean =
        getString(file, key).toBooleanStrictOrNull() ?: default

    fun putBoolean(file: String, key: String, value: Boolean) = putString(file, key, value.toString())

    fun remove(file: String, key: String) = change(file) { remove(key) }
}

/** No fallback value: reading it without a provider fails at once. */
val LocalSettings: ProvidableCompositionLocal<Settings> = staticCompositionLocalOf {
    error("LocalSettings داده نشده. ریشهٔ برنامه باید با CompositionLocalProvider(LocalSettings provides …) پیچیده شود.")
}
