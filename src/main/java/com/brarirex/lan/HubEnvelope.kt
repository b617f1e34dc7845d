package com.brarirex.lan

/**
 * AEAD envelopes for LAN hub pairing and device requests. Every frame is AES-GCM with
 * authenticated associated data built from the header fields, so stripping or swapping
 * any plaintext field breaks the tag.
 */
object HubEnvelope {

    private val DEVICE_ID = Regex("^[A-Za-z0-9-]{8,64}$")

    // MARK: Pairing round trip

    /** A built pair_request: the serialized body plus the key the phone must keep to read the
     *  reply. `key` is rendered redacted in `toString()`, so an accidental log can't leak it. */
    class PairDraft(
        val body: String,
        /** Pair key, needed to read the reply. */
        val key: ByteArray,
    ) {
        override fun toString() = "PairDraft(…)"
    }

    /** An opened (decrypted, not yet decided) pair_request. */
    class PairOpened(
        val via: PairVia,
        val info: PhoneInfo,
        /** Pair key, also used to read pair_status and seal pair_reply. Redacted from
         *  `toString`. */
        val key: ByteArray,
        /** The phone's ephemeral agreement pubkey. */
        val phonePub: ByteArray,
    ) {
        override fun toString(): String =
            "PairOpened(via=$via, info=$info, key=…)"
    }

    /** The per-route pairing secret (the code goes through `codeSecret` for `CODE`). */
    private fun routeSecret(via: PairVia, secret: ByteArray, pairingId: String): ByteArray =
        if (via == PairVia.CODE) LanCrypto.codeSecret(secret, pairingId) else secret

    /** Build a pair_request sealed to the scanned hub pubkey. */
    fun pairRequest(
        hello: PairHello,
        via: PairVia,
        secret: ByteArray,
        info: PhoneInfo,
    ): PairDraft {
        val eph = LanPrims.p256KeyPair()
        // An off-curve hub key throws here, while the open functions return null instead.
        val shared = LanPrims.p256Agree(eph, hello.hubPub)
            ?: error("کلیدِ عمومیِ کامپیوتر روی منحنی نیست")
        // Both sides must pass the same pairingId, because the CODE route derives its secret from
        // it.
        val ps = routeSecret(via, secret, hello.pairingId)
        val key = LanCrypto.pairKey(shared, ps, HubProtocol.pairTranscript(hello.pairingId, via, hello.hubPub, eph.publicX963))
        val sealed = LanCrypto.seal(key, LanJson.write(info.toJson()).encodeToByteArray(),
            HubProtocol.aadPairRequest(hello.pairingId, via))
        val body = LanJson.write(
            mapOf(
                "pairingId" to hello.pairingId,
                "via" to via.wire,
                "phonePub" to LanCrypto.b64(eph.publicX963),
                "nonce" to LanCrypto.b64(sealed.nonce),
                "box" to LanCrypto.b64(sealed.box),
            )
        )
        // The caller must keep key for pairStatusAsk and openPairReply, because it never goes on
        // the wire.
        return PairDraft(body, key)
    }

    fun pairVia(body: Map<String, Any?>): PairVia? = PairVia.of(body.jStr("via"))

    /** Open a pair_request with the hub's key pair. `null` on any malformed field or tag failure. */
    fun openPairRequest(
        body: Map<String, Any?>,
        pairingId: String,
        hubPair: EcKeyPair,
        secretFor: (PairVia) -> ByteArray?,
    ): PairOpened? {
        // pairingId is also in the transcript and the AAD. This early check only skips the crypto
        // for a stale or foreign pairing.
        if (body.jStr("pairingId") != pairingId) return null
        val via = pairVia(body) ?: return null
        // If no secret is available for this route, the request is refused before any key
        // agreement.
        val secret = secretFor(via) ?: return null
        // 65 bytes is an uncompressed X9.63 P-256 point (0x04 prefix, then 32-byte X and 32-byte
        // Y). Any other length is rejected before key agreement runs.
        val phonePub = body.jStr("phonePub").let(LanCrypto::unb64)?.takeIf { it.size == 65 } ?: return null
        val nonce = body.jStr("nonce").let(LanCrypto::unb64)?.takeIf { it.size == 12 } ?: return null
        val box = body.jStr("box").let(LanCrypto::unb64) ?: return null
        val shared = LanPrims.p256Agree(hubPair, phonePub) ?: return null
        val ps = routeSecret(via, secret, pairingId)
        // The transcript order here (hub pub, then phone pub) must match pairRequest, which passes
        // hello.hubPub before eph.publicX963. If the order differs, the two sides derive different
        // keys and every open fails.
        val key = LanCrypto.pairKey(shared, ps, HubProtocol.pairTranscript(pairingId, via, hubPair.publicX963, phonePub))
        val pt = LanCrypto.open(key, nonce, box, HubProtocol.aadPairRequest(pairingId, via)) ?: return null
        val obj = LanJson.parseObject(pt.decodeToString()) ?: return null
        val info = PhoneInfo.parse(obj) ?: return null
        return PairOpened(via, info, key, phonePub)
    }

    /** Phone-side pair_status poll: the sealed body plus the nonce it was sealed with. */
    class StatusAsk(val body: String, val nonce: ByteArray)

    fun pairStatusAsk(requestId: String, key: ByteArray, phoneNow: Long): StatusAsk {
        val sealed = LanCrypto.seal(
            key,
            LanJson.write(mapOf("t" to phoneNow)).encodeToByteArray(),
            HubProtocol.aadPairStatus(requestId),
        )
        /**
         * The nonce is returned so the phone can later open the reply bound to this ask.
         */
        return StatusAsk(
            LanJson.write(
                mapOf(
                    "requestId" to requestId,
                    "nonce" to LanCrypto.b64(sealed.nonce),
                    "box" to LanCrypto.b64(sealed.box),
                )
            ),
            sealed.nonce,
        )
    }

    /** Open a pair_status ask. Returns its nonce (which the reply is bound to), or `null`. */
    fun openPairStatus(body: Map<String, Any?>, requestId: String, key: ByteArray): ByteArray? {
        if (body.jStr("requestId") != requestId) return null
        val nonce = body.jStr("nonce").let(LanCrypto::unb64)?.takeIf { it.size == 12 }
            ?: return null
        val box = body.jStr("box").let(LanCrypto::unb64) ?: return null
        if (LanCrypto.open(key, nonce, box, HubProtocol.aadPairStatus(requestId)) == null) return null
        // The ask's plaintext is thrown away, because only a valid tag matters here. The nonce is
        // returned so that pairReply can bind its AAD to this exact poll. A reply sealed for one
        // ask then fails to open against another.
        return nonce
    }

    /** The hub's reply, sealed with the pair key and bound to the askNonce. */
    fun pairReply(grant: PairGrant, requestId: String, key: ByteArray, askNonce: ByteArray): String {
        val sealed = LanCrypto.seal(
            key,
            LanJson.write(grant.toJson()).encodeToByteArray(),
            HubProtocol.aadPairReply(requestId, askNonce),
        )
        return LanJson.write(
            mapOf(
                "ok" to true,
                "nonce" to LanCrypto.b64(sealed.nonce),
                "box" to LanCrypto.b64(sealed.box),
            )
        )
    }

    /** Open a pair_reply. `null` on any tag failure = a forged or mis-bound reply. */
    fun openPairReply(
        body: Map<String, Any?>,
        requestId: String,
        key: ByteArray,
        askNonce: ByteArray,
    ): PairGrant? {
        val nonce = body.jStr("nonce").let(LanCrypto::unb64)?.takeIf { it.size == 12 } ?: return null
        val box = body.jStr("box").let(LanCrypto::unb64) ?: return null
        // askNonce must be the nonce kept from pairStatusAsk. Any other value breaks the tag even
        // when the key is right.
        val pt = LanCrypto.open(key, nonce, box, HubProtocol.aadPairReply(requestId, askNonce)) ?: return null
        val obj = LanJson.parseObject(pt.decodeToString()) ?: return null
        return PairGrant.parse(obj)
    }

    // MARK: Trusted generic request / response

    /** Build a sealed request. Returns the 3 device headers, the JSON body, and
     *  the nonce the outer caller needs to open the response. */
    class Sealed(
        val headers: Map<String, String>,
        val body: String,
        val nonce: ByteArray,
    )

    /** Assemble a sealed `{headers, body(JSON), requestNonce}`. */
    fun sealRequest(
        deviceId: String,
        deviceKey: ByteArray,
        path: String,
        time: Long,
        plain: Map<String, Any?>,
    ): Sealed {
        /**
         * Requests and responses use separate directional keys, so a sealed request body can't be
         * replayed back as a response.
         */
        val keys = LanCrypto.directional(deviceKey)
        /**
         * The nonce is generated here rather than inside a seal helper, because it has to appear
         * in the header and also inside the AAD.
         */
        val nonce = LanPrims.random(12)
        val box = LanPrims.gcmSeal(
            keys.request, nonce,
            LanJson.write(plain).encodeToByteArray(),
            HubProtocol.aadRequest(path, deviceId, time, nonce).encodeToByteArray(),
        )
        return Sealed(
            headers = mapOf(
                "X-KY-Device" to deviceId,
                "X-KY-Time" to time.toString(),
                "X-KY-Nonce" to LanCrypto.b64(nonce),
            ),
            body = LanJson.write(mapOf("box" to LanCrypto.b64(box))),
            nonce = nonce,
        )
    }

    /** The device id, timestamp and nonce read from a request's headers. */
    class Head(val deviceId: String, val time: Long, val nonce: ByteArray)

    /** Shape-check a request's headers. `null` if any is missing or malformed. */
    fun readHead(header: (String) -> String?): Head? {
        /**
         * The id is trimmed first, then it must be 8–64 ASCII letters, digits or hyphens.
         */
        val deviceId = header("X-KY-Device")?.trim()?.takeIf { DEVICE_ID.matches(it) } ?: return null
        /**
         * This only checks the shape of the time value; nothing here compares it to the current
         * clock.
         */
        val time = header("X-KY-Time")?.trim()?.toLongOrNull() ?: return null
        val nonce = header("X-KY-Nonce")?.trim()
            .let(LanCrypto::unb64)?.takeIf { it.size == 12 } ?: return null
        return Head(deviceId, time, nonce)
    }

    /** Open a received request. `null` on any malformed field or tag failure. */
    fun openRequest(
        head: Head,
        deviceKey: ByteArray,
        path: String,
        body: String,
    ): Map<String, Any?>? {
        val envelope = LanJson.parseObject(body) ?: return null
        val box = envelope.jStr("box")?.let(LanCrypto::unb64) ?: return null
        val keys = LanCrypto.directional(deviceKey)
        val pt = LanPrims.gcmOpen(
            keys.request, head.nonce, box,
            HubProtocol.aadRequest(path, head.deviceId, head.time, head.nonce).encodeToByteArray(),
        ) ?: return null
        // The result is null if the plaintext isn't a JSON object.
        return LanJson.parseObject(pt.decodeToString())
    }

    /** Seal the response under the response key, with AAD bound to the path, device id and
     *  request nonce. Returns the wire-body JSON. */
    fun sealResponse(
        head: Head,
        deviceKey: ByteArray,
        path: String,
        plain: Map<String, Any?>,
    ): String {
        val keys = LanCrypto.directional(deviceKey)
        val sealed = LanCrypto.seal(
            keys.response,
            LanJson.write(plain).encodeToByteArray(),
            HubProtocol.aadResponse(path, head.deviceId, head.nonce),
        )
        return LanJson.write(
            mapOf("ok" to true, "nonce" to LanCrypto.b64(sealed.nonce), "box" to LanCrypto.b64(sealed.box))
        )
    }

    /** Open an outer `{ok, nonce, box}` response on the phone side. */
    fun openResponse(
        deviceId: String,
        deviceKey: ByteArray,
        path: String,
        requestNonce: ByteArray,
        body: String,
    ): Map<String, Any?>? {
        val outer = LanJson.parseObject(body) ?: return null
        val nonce = outer.jStr("nonce").let(LanCrypto::unb64)?.takeIf { it.size == 12 } ?: return null
        val box = outer.jStr("box").let(LanCrypto::unb64) ?: return null
        val keys = LanCrypto.directional(deviceKey)
        // The AAD binds to the nonce this phone sent with its request, not the response's own
        // nonce. A response captured for a different request won't open.
        val pt = LanCrypto.open(
            keys.response, nonce, box,
            HubProtocol.aadResponse(path, deviceId, requestNonce),
        ) ?: return null
        return LanJson.parseObject(pt.decodeToString())
    }
}
