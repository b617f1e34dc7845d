/*
 * Each function forwards to a matching prim function defined outside this object, which serves as
 * one entry point for the crypto primitives; only pbkdf2Sha256 checks its arguments before
 * forwarding.
 */
package com.brarirex.lan

/** دروازهٔ پایه‌های رمزنگاری؛ پیاده‌سازی‌ها در سکوی JVM هستند. */
object LanPrims {
    fun random(n: Int): ByteArray = primRandom(n)

    fun sha256(data: ByteArray): ByteArray = primSha256(data)

    fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray = primHmacSha256(key, data)

    /**
     * Every failed require throws IllegalArgumentException before the primitive runs; a password
     * holding any byte outside 32..126, such as the negative bytes of UTF-8 encoded Persian text,
     * is rejected.
     */
    fun pbkdf2Sha256(password: ByteArray, salt: ByteArray, iterations: Int, length: Int): ByteArray {
        require(password.isNotEmpty() && salt.isNotEmpty()) {
            "PBKDF2 \u0628\u06cc \u0631\u0645\u0632 \u06cc\u0627 \u0646\u0645\u06a9"
        }
        // رمز فقط از نویسه‌های چاپیِ ASCII
        require(password.all { it in 32..126 }) {
            "\u0631\u0645\u0632\u0650 PBKDF2 \u0628\u0627\u06cc\u062f ASCII\u0650 \u0686\u0627\u067e\u06cc \u0628\u0627\u0634\u062f"
        }
        // The upper bound 8160 equals 255 blocks of 32-byte SHA-256 output.
        require(iterations >= 1 && length in 1..8160) {
            "PBKDF2 \u0628\u06cc\u0631\u0648\u0646 \u0627\u0632 \u0628\u0627\u0632\u0647"
        }
        return primPbkdf2Sha256(password, salt, iterations, length)
    }

    fun gcmSeal(key: ByteArray, nonce: ByteArray, plain: ByteArray, aad: ByteArray): ByteArray =
        primGcmSeal(key, nonce, plain, aad)

    /**
     * The nullable result means callers must handle a null return rather than expect an exception.
     */
    fun gcmOpen(key: ByteArray, nonce: ByteArray, sealed: ByteArray, aad: ByteArray): ByteArray? =
        primGcmOpen(key, nonce, sealed, aad)

    fun p256KeyPair(): EcKeyPair = primP256KeyPair()

    fun p256Agree(own: EcKeyPair, peerX963: ByteArray): ByteArray? = primP256Agree(own, peerX963)
}
