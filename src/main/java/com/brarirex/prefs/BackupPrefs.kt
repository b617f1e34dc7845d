package com.brarirex.prefs

/** When the database was last backed up; 0 = never. */
object BackupPrefs {
    private const val FILE = "backup"

    fun lastAuto(s: Settings): Long = s.getLong(FILE, "last_auto")
    fun setLastAuto(s: Settings, at: Long) = s.putLong(FILE, "last_auto", at)
}
