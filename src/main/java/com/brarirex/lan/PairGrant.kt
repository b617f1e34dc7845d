package com.brarirex.lan

/**
 * Result of a pairing poll. Only a [PairState.APPROVED] grant carries the
 * device id, key, role, person, addresses and port; other states keep the
 * defaults for those fields.
 */
data class PairGrant(
    val state: PairState,
    val hubId: String,
    val hubName: String,
    val serverTime: Long,
    /** Only meaningful for [PairState.APPROVED]; null otherwise. */
    val deviceId: String? = null,
    val deviceKey: ByteArray? = null,
    val role: HubRole? = null,
    val person: String = "",
    /** Private-network addresses of the host, at most 8. */
    val addresses: List<String> = emptyList(),
    /** Port paired with those addresses. */
    val port: Int = HubProtocol.PORT,
    val reason: String = "",
) {
    // The key is left out so it never ends up in logs.
    override fun toString(): String =
        "PairGrant(state=$state, hubId=$hubId, deviceId=$deviceId, role=$role, person=$person, key=\u2026)"

    /**
     * Equality rests on the fields toString shows plus the key bytes, so hubName, serverTime,
     * addresses, port and reason take no part.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PairGrant) return false
        if (toString() != other.toString()) return false
        val a = deviceKey
        val b = other.deviceKey
        // Both keys absent, or both present with the same bytes; the first test ensures b is
        // non-null when a is.
        return (a == null) == (b == null) && (a == null || LanCrypto.sameBytes(a, b!!))
    }

    /**
     * Built from the same string equals compares, so equal grants hash alike.
     */
    override fun hashCode(): Int = toString().hashCode()

    /** JSON projection; the approval fields are only written for an approved grant. */
    fun toJson(): Map<String, Any?> {
        val out = mutableMapOf<String, Any?>(
            "state" to state.name,
            "hubId" to hubId,
            "hubName" to hubName,
            "serverTime" to serverTime,
            "reason" to reason
        )
        if (state == PairState.APPROVED) {
            out["deviceId"] = deviceId; out["deviceKey"] = deviceKey?.let(LanCrypto::b64)
            out["role"] = role?.wire; out["person"] = person
            out["addresses"] = addresses; out["port"] = port
        }
        return out.toMap()
    }

    companion object {
        /**
         * Parse a host's poll answer. Null for an unknown state, a missing id,
         * or an incomplete approval (no 32-byte key, blank device id, unknown
         * role). An out-of-range port falls back to the default. Display
         * strings are capped.
         */
        fun parse(o: Map<String, Any?>): PairGrant? {
            // An absent, empty or unknown state makes valueOf throw, which becomes null here.
            val state = runCatching { PairState.valueOf(jStr(o, "state").orEmpty()) }.getOrNull() ?: return null
            val hubId = jStr(o, "hubId")?.cap(64) ?: return null
            val base = PairGrant(state, hubId, jStr(o, "hubName").orEmpty().cap(80), jLong(o, "serverTime") ?: 0L,
                reason = jStr(o, "reason").orEmpty().cap(300))
            // Non-approved grants skip all key, device and role checks.
            if (state != PairState.APPROVED) return base
            val key = LanCrypto.unb64(jStr(o, "deviceKey")) ?: return null
            // Anything but a 32-byte key rejects the whole approval.
            if (key.size != 32) return null
            return PairGrant(state, hubId,
                base.hubName, base.serverTime, reason = base.reason,
                deviceId = jStr(o, "deviceId")?.cap(64)?.takeIf { it.isNotBlank() } ?: return null,
                deviceKey = key,
                role = HubRole.of(jStr(o, "role")) ?: return null,
                person = jStr(o, "person").orEmpty().cap(80),
                addresses = jStrings(o, "addresses").filter(HostAddress::isPrivate).take(8),
                port = jInt(o, "port")?.takeIf { it in 1..65535 } ?: HubProtocol.PORT)
        }
    }
}
