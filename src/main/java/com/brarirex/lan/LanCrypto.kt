package com.brarirex.lan

import java.util.Base64

/** The LAN protocol's crypto built on [LanPrims]: encodings, ids, key derivation and sealing. */
object LanCrypto {
    /** An AES-GCM sealed message: its 12-byte nonce and the ciphertext with tag. */
    class Box(val nonce: ByteArray, val box: ByteArray)

    /** The two one-way keys derived from a device key. */
    class Keys(val request: ByteArray, val response: ByteArray) {
        override fun toString() = "Keys(…)"
    }

    private const val CODE_ITERATIONS = 100_000
    private const val B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    /** Null for null or text that is not Base64. */
    fun unb64(s: String?): ByteArray? = s?.let { runCatching { Base64.getDecoder().decode(it) }.getOrNull() }

    /** RFC 4648 Base32 without padding. */
    fun b32(bytes: ByteArray): String {
        val sb = StringBuilder()
        var buf = 0
        var bits = 0
        for (b in bytes) {
            buf = (buf shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                bits -= 5
                sb.append(B32[(buf shr bits) and 31])
            }
        }
        if (bits > 0) sb.append(B32[(buf shl (5 - bits)) and 31])
        return sb.toString()
    }

    /** Case-insensitive; null on any character outside the alphabet. */
    fun unb32(s: String): ByteArray? {
        val out = java.io.ByteArrayOutputStream()
        var buf = 0
        var bits = 0
        for (c in s) {
            val v = B32.indexOf(c.uppercaseChar())
            if (v < 0) return null
            buf = (buf shl 5) or v
            bits += 5
            if (bits >= 8) {
                bits -= 8
                out.write((buf shr bits) and 0xFF)
            }
        }
        return out.toByteArray()
    }

    /** Constant-time comparison. */
    fun sameBytes(a: ByteArray, b: ByteArray): Boolean = java.security.MessageDigest.isEqual(a, b)

    /** Hex of [bytes] random bytes. */
    fun randomId(bytes: Int): String = LanPrims.random(bytes).joinToString("") { "%02x".format(it) }

    /** The manual code stretched into a 32-byte secret, salted by the pairing window. */
    fun codeSecret(code: ByteArray, pairingId: String): ByteArray =
        LanPrims.pbkdf2Sha256(code, "ky2|code|$pairingId".encodeToByteArray(), CODE_ITERATIONS, 32)

    /** HKDF-SHA256 (RFC 5869), 32 bytes: salt [routeSecret], input [shared], info [transcript]. */
    fun pairKey(shared: ByteArray, routeSecret: ByteArray, transcript: String): ByteArray {
        val prk = LanPrims.hmacSha256(routeSecret, shared)
        return LanPrims.hmacSha256(prk, transcript.encodeToByteArray() + byteArrayOf(1))
    }

    fun seal(key: ByteArray, plain: ByteArray, aad: String): Box {
        val nonce = LanPrims.random(12)
        return Box(nonce, LanPrims.gcmSeal(key, nonce, plain, aad.encodeToByteArray()))
    }

    /** Null when the box does not open under [key] and [aad]. */
    fun open(key: ByteArray, nonce: ByteArray, box: ByteArray, aad: String): ByteArray? =
        LanPrims.gcmOpen(key, nonce, box, aad.encodeToByteArray())

    fun directional(deviceKey: ByteArray): Keys = Keys(
        LanPrims.hmacSha256(deviceKey, "ky2|key|request".encodeToByteArray()),
        LanPrims.hmacSha256(deviceKey, "ky2|key|response".encodeToByteArray()),
    )
}
