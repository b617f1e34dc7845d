/*
 * Implements the LAN primitives on JDK providers: random bytes, SHA-256, HMAC-SHA256, PBKDF2,
 * AES-GCM and P-256 ECDH. Each call builds its own MessageDigest, Mac, SecretKeyFactory, Cipher or
 * KeyAgreement; the SecureRandom is the only object shared between calls. Public keys travel as
 * 65-byte uncompressed points built by p256KeyPair. p256Agree checks that form and the curve
 * equation before agreeing.
 */
package com.brarirex.lan

import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECFieldFp
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/** The JDK's crypto behind [LanPrims]: SecureRandom, SHA-256, HMAC, PBKDF2, AES-GCM, P-256 ECDH. */
internal object PlatformPrims {
    private val rng = SecureRandom()

    fun random(n: Int): ByteArray = ByteArray(n).also { rng.nextBytes(it) }

    fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

    fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        // SecretKeySpec refuses an empty key; HMAC pads keys with zeros, so one zero byte is the same key.
        mac.init(SecretKeySpec(if (key.isEmpty()) ByteArray(1) else key, "HmacSHA256"))
        return mac.doFinal(data)
    }

    /** [password] is printable ASCII (checked by [LanPrims]), so each byte maps to one char. */
    fun pbkdf2Sha256(password: ByteArray, salt: ByteArray, iterations: Int, length: Int): ByteArray {
        // length is in bytes but PBEKeySpec wants bits, so a length of 32 asks for 256 bits.
        val spec = PBEKeySpec(CharArray(password.size) { password[it].toInt().toChar() }, salt, iterations, length * 8)
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        } finally {
            // This runs even when derivation throws, clearing the password copy held by the spec.
            spec.clearPassword()
        }
    }

    private fun gcm(mode: Int, key: ByteArray, nonce: ByteArray, aad: ByteArray): Cipher =
        Cipher.getInstance("AES/GCM/NoPadding").apply {
            // A 128-bit tag is 16 bytes; seal appends it and open checks it.
            init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
            // GCM needs the AAD before any data, so it is fed here, ahead of doFinal.
            updateAAD(aad)
        }

    /** Ciphertext followed by the 16-byte tag. */
    fun gcmSeal(key: ByteArray, nonce: ByteArray, plain: ByteArray, aad: ByteArray): ByteArray =
        gcm(Cipher.ENCRYPT_MODE, key, nonce, aad).doFinal(plain)

    /** Null when the tag, key, nonce or AAD does not match. */
    fun gcmOpen(key: ByteArray, nonce: ByteArray, sealed: ByteArray, aad: ByteArray): ByteArray? =
        runCatching { gcm(Cipher.DECRYPT_MODE, key, nonce, aad).doFinal(sealed) }.getOrNull()

    private fun pad32(n: BigInteger): ByteArray {
        val b = n.toByteArray()
        // toByteArray is signed and minimal. A coordinate with its top bit set gives 33 bytes with
        // a leading zero, which are trimmed to the last 32. A small coordinate gives fewer bytes,
        // which are left-padded with zeros.
        return if (b.size >= 32) b.copyOfRange(b.size - 32, b.size) else ByteArray(32 - b.size) + b
    }

    fun p256KeyPair(): EcKeyPair {
        val kp = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1"), rng) }
            .generateKeyPair()
        val w = (kp.public as ECPublicKey).w
        // The 0x04 prefix marks the uncompressed form, giving 1 + 32 + 32 = 65 bytes.
        return EcKeyPair(byteArrayOf(4) + pad32(w.affineX) + pad32(w.affineY), kp.private)
    }

    /** The 32-byte shared x, or null for a malformed or off-curve peer key. */
    fun p256Agree(own: EcKeyPair, peerX963: ByteArray): ByteArray? {
        // Anything other than a 65-byte uncompressed point is refused before parsing.
        if (peerX963.size != 65 || peerX963[0] != 4.toByte()) return null
        // Any exception, including a failed cast of own.secret, becomes null.
        return runCatching { agree(own, peerX963) }.getOrNull()
    }

    private fun agree(own: EcKeyPair, peerX963: ByteArray): ByteArray? {
        val params = (own.secret as ECPrivateKey).params
        val p = (params.curve.field as ECFieldFp).p
        val x = BigInteger(1, peerX963.copyOfRange(1, 33))
        val y = BigInteger(1, peerX963.copyOfRange(33, 65))
        // The coordinates are read as unsigned, so only the upper bound against the field prime p
        // needs a check.
        if (x >= p || y >= p) return null
        val right = x.pow(3).add(params.curve.a.multiply(x)).add(params.curve.b).mod(p)
        // This checks y² = x³ + ax + b mod p, so a point off the curve never reaches the key
        // agreement.
        if (y.multiply(y).mod(p) != right) return null
        val peer = KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(ECPoint(x, y), params))
        return KeyAgreement.getInstance("ECDH").run {
            init(own.secret as PrivateKey)
            doPhase(peer, true)
            generateSecret()
        }
    }
}
