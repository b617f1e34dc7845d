/*
 * Carries an item's sending fields and checks them when read back.
 */
package com.brarirex.lan

/** One outbound item as it travels on the wire. */
data class OutboxWire(
    val key: String,
    val at: Long,
    val type: String,
    val payload: Map<String, Any?>
) {
    fun toJson(): Map<String, Any?> =
        mapOf("key" to key, "at" to at, "type" to type, "p" to payload)

    companion object {
        // Accepts 8 to 64 letters, digits or hyphens, so a 7-character key fails parse.
        private val KEY = Regex("^[A-Za-z0-9-]{8,64}$")

        fun parse(o: Map<String, Any?>): OutboxWire? {
            val key = o.jStr("key")?.takeIf { KEY.matches(it) } ?: return null
            val at = o.jLong("at") ?: return null
            val type = o.jStr("type")?.let { cap(it, 32) } ?: return null
            // A missing payload becomes an empty map rather than rejecting the item.
            return OutboxWire(key, at, type, o.jObj("p") ?: emptyMap())
        }
    }
}
