package com.brarirex.data.entities

/**
 * Which time an approved request is recorded at: AUTO takes the phone's time unless its clock
 * is suspect, PHONE the phone's time, RECEIVED the time the hub received it.
 */
enum class RequestTime {
    AUTO, PHONE, RECEIVED;

    companion object {
        /** Unknown or null names give AUTO. */
        fun of(s: String?): RequestTime = entries.firstOrNull { it.name == s } ?: AUTO
    }
}
