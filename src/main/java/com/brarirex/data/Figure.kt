package com.brarirex.data

/** A figure that is either known or unknown for a plain-language [Unknown.reason]. */
sealed interface Figure<out T> {
    data class Known<out T>(val value: T) : Figure<T>
    data class Unknown(val reason: String) : Figure<Nothing>
}
