package com.brarirex.lan

/** Result wrapper for operations that can fail recoverably. */
sealed interface LanResult<out T> {
    data class Ok<T>(val value: T) : LanResult<T>
    /**
     * Carries only a message string; no exception or cause is kept.
     */
    data class Err(val message: String) : LanResult<Nothing>
}
