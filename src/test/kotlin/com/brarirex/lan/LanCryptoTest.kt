/*
 * Checks the pairing crypto: two P-256 key pairs agree on a shared secret, and each side mixes it
 * with a secret derived from the code and a transcript of the pairing id, the method and both
 * public keys, so both ends reach the same key. A box sealed with one key opens with the other
 * only under the same associated data.
 */
package com.brarirex.lan

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LanCryptoTest {
    @Test fun pairKeysAgreeAndWrongAadIsRefused() {
        val hub = LanPrims.p256KeyPair()
        val phone = LanPrims.p256KeyPair()
        val secret = LanCrypto.codeSecret("123456789012".encodeToByteArray(), "pairing-1")
        val transcript = HubProtocol.pairTranscript("pairing-1", PairVia.CODE, hub.publicX963, phone.publicX963)
        val phoneKey = LanCrypto.pairKey(LanPrims.p256Agree(phone, hub.publicX963)!!, secret, transcript)
        val hubKey = LanCrypto.pairKey(LanPrims.p256Agree(hub, phone.publicX963)!!, secret, transcript)

        val plain = "سلام".encodeToByteArray()
        val aad = HubProtocol.aadPairRequest("pairing-1", PairVia.CODE)
        // seal returns the nonce with the box, and open needs both back along with the associated
        // data.
        val sealed = LanCrypto.seal(phoneKey, plain, aad)
        assertArrayEquals(plain, LanCrypto.open(hubKey, sealed.nonce, sealed.box, aad))
        // Same pairing id but QR instead of CODE gives different associated data, so open returns
        // null. Below, byte 64 is the last byte of Y in the 65-byte uncompressed X9.63 point, so
        // bumping it leaves a point that is not on the curve.
        assertNull(LanCrypto.open(hubKey, sealed.nonce, sealed.box, HubProtocol.aadPairRequest("pairing-1", PairVia.QR)))
        // A point off the curve is refused.
        assertNull(LanPrims.p256Agree(hub, phone.publicX963.copyOf().also { it[64] = (it[64] + 1).toByte() }))
    }
}
