/*
 * Models one worker request row, writing it out as a string-keyed map through toJson and reading
 * it back through parse, which limits each text field and rejects records without an id.
 */
package com.brarirex.lan

/**
 * مدلِ مشترکِ سطرِ درخواست کارگر.
 */
data class RequestLine(
    val id: Long,
    val clientKey: String,
    val type: String,
    val summary: String,
    val worker: String,        // هویت کارگر
    val device: String,        // نام دستگاهِ کارگر
    val status: String,
    val note: String,
    val receivedAt: Long,
    val pressedAt: Long?,
    val clockSuspect: Boolean,
) {
    /**
     * Keys differ from property names (clientKey is "key", receivedAt is "at", clockSuspect is
     * "suspect"), and parse reads these same keys, so renaming one side alone breaks the round
     * trip.
     */
    fun toJson(): Map<String, Any?> = mapOf(
        "id" to id, "key" to clientKey, "type" to type,
        "summary" to summary, "worker" to worker, "device" to device,
        "status" to status, "note" to note,
        "at" to receivedAt, "pressedAt" to pressedAt,
        "suspect" to clockSuspect,
    )

    companion object {
        /** خواندن ورودی با کوتاه‌کردن فیلدها؛ رکورد بدون id رد می‌شود. */
        fun parse(o: Map<String, Any?>): RequestLine? {
            // When jLong yields null for "id", parse returns null.
            val id = jLong(o, "id") ?: return null
            // A missing string becomes empty before cap applies its per-field limit (64 for key,
            // 300 for note), a missing "at" becomes 0, pressedAt may stay null, and suspect is set
            // only when jBool gives exactly true.
            return RequestLine(
                id = id,
                clientKey = cap(jStr(o, "key") ?: "", 64),
                type = cap(jStr(o, "type") ?: "", 32),
                summary = cap(jStr(o, "summary") ?: "", 200),
                worker = cap(jStr(o, "worker") ?: "", 80),
                device = cap(jStr(o, "device") ?: "", 60),
                status = cap(jStr(o, "status") ?: "", 16),
                note = cap(jStr(o, "note") ?: "", 300),
                receivedAt = jLong(o, "at") ?: 0L,
                pressedAt = jLong(o, "pressedAt"),
                clockSuspect = jBool(o, "suspect") == true,
            )
        }
    }
}
