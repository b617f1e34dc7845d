/*
 * Exposes the LAN share's random bytes, SHA-256, HMAC, PBKDF2, GCM seal/open and P-256 key
 * functions as internal top-level calls, each a one-line delegate to PlatformPrims with the same
 * arguments and result.
 */
package com.brarirex.lan

// =============================================================================
//  LAN SHARE — platform primitives (JVM actuals).
//  Thin delegates to PlatformPrims — single source of truth for crypto behavior.
//  Never log keys/plaintext.
// =============================================================================

internal fun primRandom(n: Int): ByteArray = PlatformPrims.random(n)

internal fun primSha256(data: ByteArray): ByteArray = PlatformPrims.sha256(data)

internal fun primHmacSha256(key: ByteArray, data: ByteArray): ByteArray = PlatformPrims.hmacSha256(key, data)

/**
 * Arguments go through unchanged in password, salt, iterations, length order; no range checks
 * happen here.
 */
internal fun primPbkdf2Sha256(password: ByteArray, salt: ByteArray, iterations: Int, length: Int): ByteArray =
    PlatformPrims.pbkdf2Sha256(password, salt, iterations, length)

internal fun primGcmSeal(key: ByteArray, nonce: ByteArray, plain: ByteArray, aad: ByteArray): ByteArray =
    PlatformPrims.gcmSeal(key, nonce, plain, aad)

/**
 * The nullable result from PlatformPrims is returned as is, so callers must handle null.
 */
internal fun primGcmOpen(key: ByteArray, nonce: ByteArray, sealed: ByteArray, aad: ByteArray): ByteArray? =
    PlatformPrims.gcmOpen(key, nonce, sealed, aad)

internal fun primP256KeyPair(): EcKeyPair = PlatformPrims.p256KeyPair()

/**
 * May return null, passed straight through from PlatformPrims.
 */
internal fun primP256Agree(own: EcKeyPair, peerX963: ByteArray): ByteArray? =
    PlatformPrims.p256Agree(own, peerX963)
