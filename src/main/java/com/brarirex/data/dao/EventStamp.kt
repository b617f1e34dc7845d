package com.brarirex.data.dao

/** An id paired with a timestamp. */
data class EventStamp(val id: String, val at: Long)
