package com.brarirex.lan

/**
 * Per-device secrets as a small key-value store. Values are raw bytes.
 */
interface SecretStore {
    fun put(name: String, value: ByteArray): Boolean
    /**
     * The result is nullable, so callers must handle a name with no value.
     */
    fun get(name: String): ByteArray?
    fun remove(name: String)
}
