package com.brarirex.util

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

// JVM implementations backed by JCE: a platform CSPRNG, PBKDF2 and SHA-256.

fun secureRandomBytes(n: Int): ByteArray =
    ByteArray(n).also { SecureRandom().nextBytes(it) }

fun pbkdf2(pin: String, salt: ByteArray, iterations: Int, keyBits: Int, algo: String): ByteArray? {
    // null when the algorithm is unavailable on this platform
    val f = runCatching { SecretKeyFactory.getInstance(algo) }.getOrNull() ?: return null
    val spec = PBEKeySpec(pin.toCharArray(), salt, iterations, keyBits)
    // A failure during key derivation also yields null, the same as a missing algorithm.
    return runCatching { f.generateSecret(spec).encoded }.getOrNull()
}

/**
 * Every Java platform must provide SHA-256, so there is no null fallback here.
 */
fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)
