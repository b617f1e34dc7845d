package com.brarirex.lan

/**
 * What step 1 of the exchange returns: the host's public key and the
 * `pairingId` for polling.
 */
data class PairHello(
    val hubId: String,
    val pairingId: String,
    /** The host's public key, validated to 65 bytes. */
    val hubPub: ByteArray,
    /** Lifetime of a pending pairing window, in ms. */
    val expiresInMs: Long,
) {
    fun toJson(): Map<String, Any?> = mapOf(
        "ok" to true, "protocol" to 2, "hubId" to hubId,
        "pairingId" to pairingId, "hubPub" to LanCrypto.b64(hubPub),
        "expiresIn" to expiresInMs
    )

    /**
     * ByteArray equality is by identity, so the key is compared by content.
     */
    override fun equals(other: Any?): Boolean = other is PairHello && hubId == other.hubId &&
        pairingId == other.pairingId && hubPub.contentEquals(other.hubPub) && expiresInMs == other.expiresInMs
    /**
     * Uses only the ids; hellos that are equal share them, so this stays consistent.
     */
    override fun hashCode(): Int = (hubId + pairingId).hashCode()
    override fun toString(): String = "PairHello(hubId=$hubId, pairingId=$pairingId, hubPub=${hubPub.contentToString()}, expiresInMs=$expiresInMs)"

    companion object {
        /** Null unless it's a well-formed `ok` hello with a 65-byte public key. */
        fun parse(o: Map<String, Any?>): PairHello? {
            // A missing or false ok rejects the hello.
            if (jBool(o, "ok") != true) return null
            val hubPub = LanCrypto.unb64(jStr(o, "hubPub")) ?: return null
            if (hubPub.size != 65) return null
            return PairHello(
                hubId = jStr(o, "hubId")?.cap(64) ?: return null,
                pairingId = jStr(o, "pairingId")?.cap(64) ?: return null,
                hubPub = hubPub,
                expiresInMs = jLong(o, "expiresIn") ?: 0L
            )
        }
    }
}
