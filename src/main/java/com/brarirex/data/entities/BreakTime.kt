package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A daily break at [hour]:[minute]; reminders are armed only for enabled ones.
 */
@Entity(tableName = "break_times")
data class BreakTime(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val hour: Int,
    val minute: Int,
    val enabled: Boolean = true,
) {
    /** "HH:mm" in Latin digits; callers convert the digits for display. */
    val clock: String get() = "%02d:%02d".format(hour, minute)
}
