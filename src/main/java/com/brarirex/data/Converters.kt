package com.brarirex.data

import androidx.room.TypeConverter
import com.brarirex.util.uuidOf
import kotlin.uuid.Uuid

/** Stores Uuid columns as their string form. */
class Converters {
    @TypeConverter fun uuidToString(v: Uuid?): String? = v?.toString()
    /**
     * Nulls pass through unchanged, and other strings go to uuidOf.
     */
    @TypeConverter fun stringToUuid(v: String?): Uuid? = v?.let(::uuidOf)
}
