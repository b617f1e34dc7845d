/*
 * Builds and reads the second pairing payload, which carries host, port, two ids and a base32
 * secret, and makes and normalizes the short manual digit code. Parse returns null on any
 * malformed field, and refusal gives display text for a rejected payload, handing non-v2 input to
 * Pairing.refusal.
 */
package com.brarirex.lan

/** `kylink2:<ip>:<port>:<hub-id>:<pairing-id>:<b32 secret>` */
object PairingV2 {
    const val PREFIX = "kylink2:"
    const val SECRET_BYTES = 16

    data class Link(
        val host: String,
        val port: Int,
        val hubId: String,
        val pairingId: String,
        val secret: ByteArray,
    ) {
        /**
         * The secret is masked so that logging a Link never prints its bytes.
         */
        override fun toString() =
            "Link(host=$host, port=$port, hubId=$hubId, pairingId=$pairingId, secret=…)"
        /**
         * ByteArray's own equals compares references, so the secrets are compared through
         * LanCrypto.sameBytes.
         */
        override fun equals(other: Any?) = other is Link && host == other.host &&
            port == other.port && hubId == other.hubId && pairingId == other.pairingId &&
            LanCrypto.sameBytes(secret, other.secret)
        /**
         * The secret is left out of the hash. Equal Links still hash alike because their other
         * fields match.
         */
        override fun hashCode() = (host + port + hubId + pairingId).hashCode()
    }

    fun encode(l: Link): String = PREFIX + listOf(
        l.host,
        l.port.toString(),
        l.hubId,
        l.pairingId,
        LanCrypto.b32(l.secret),
    ).joinToString(":")

    private val ID = Regex("^[A-Za-z0-9-]{8,64}$")

    fun parse(raw: String): Link? {
        val t = raw.trim()
        if (!t.startsWith(PREFIX, ignoreCase = true)) return null
        // Splitting on every colon means a colon inside any field gives more than five fields, and
        // the payload is refused.
        val f = t.substring(PREFIX.length).split(':')
        if (f.size != 5) return null
        val host = (HostAddress.check(f[0]) as? HostAddress.Result.Ok)?.host ?: return null
        // Values such as "0", "70000" or "abc" give null.
        val port = f[1].toIntOrNull()?.takeIf { it in 1..65535 } ?: return null
        if (!ID.matches(f[2]) || !ID.matches(f[3])) return null
        val secret = LanCrypto.unb32(f[4]) ?: return null
        if (secret.size != SECRET_BYTES) return null
        return Link(host, port, f[2], f[3], secret)
    }

    fun looksLikeOurs(raw: String): Boolean {
        val t = raw.trim()
        return t.startsWith(PREFIX, true) || t.startsWith(Pairing.PREFIX, true)
    }

    fun refusal(raw: String): String {
        val t = raw.trim()
        if (!t.startsWith(PREFIX, true)) return Pairing.refusal(raw)
        // The host is read up to the first colon, while Pairing.refusal reads up to the last one.
        val host = t.substring(PREFIX.length).substringBefore(':')
        (HostAddress.check(host) as? HostAddress.Result.Bad)?.let { return it.reason }
        return "این QRِ «افزودنِ گوشی» خوانده نشد؛ روی کامپیوترِ کارگاه دوباره «افزودنِ گوشی» را بزنید."
    }

    // ── Short manual code ───────────────────────────────────────────────────
    // Twelve random digits.
    fun newManualCode(): String {
        val sb = StringBuilder()
        // Rejection-sample every digit so there is no modulo bias.
        while (sb.length < HubProtocol.MANUAL_CODE_DIGITS) {
            for (b in LanPrims.random(16)) {
                // Keeping only 0..249 gives each digit 25 byte values, and 250..255 are discarded.
                // For example, 243 yields '3'.
                val v = b.toInt() and 0xFF
                if (v < 250 && sb.length < HubProtocol.MANUAL_CODE_DIGITS) sb.append('0' + v % 10)
            }
        }
        return sb.toString()
    }
    // Accepts ASCII, Persian and Arabic-Indic digits; skips spaces, dashes, NBSP and ZWNJ.
    fun normalizeManualCode(raw: String): String? {
        val out = StringBuilder()
        for (ch in raw) when {
            ch.code in '0'.code..'9'.code -> out.append(ch)
            // Persian digits map by offset, so U+06F7 becomes '7'.
            ch.code in 0x06F0..0x06F9 -> out.append('0' + (ch.code - 0x06F0))
            ch.code in 0x0660..0x0669 -> out.append('0' + (ch.code - 0x0660))
            ch == ' ' || ch == '-' || ch == '\u00A0' || ch == '\u200C' -> {}
            else -> return null
        }
        return out.toString().takeIf { it.length == HubProtocol.MANUAL_CODE_DIGITS }
    }
    /**
     * For example, "123456789012" becomes "1234 5678 9012".
     */
    fun groupManualCode(code: String) = code.chunked(4).joinToString(" ")
}
