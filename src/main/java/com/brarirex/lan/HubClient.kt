/*
 * Runs the phone's side of pairing and syncing with a workshop hub over a HubTransport, turning
 * each exchange into a LanResult or SyncResult that carries a user-facing message. Transport
 * errors are returned unchanged. A bad status, an unparsable body or a failed envelope check
 * becomes an error result instead. requestPair calls hello first and keeps the key from the sealed
 * pair request in PairPending, and pollPair reuses that key to seal its status ask and open the
 * grant. sync seals each request with the DeviceCred key and accepts an opened reply only if it
 * names the credential's hub.
 */
package com.brarirex.lan

import com.brarirex.util.nowMillis

/**
 * The phone side of v2, as plain verbs over a [HubTransport]:
 *
 *   ping → hello → requestPair → pollPair(poll) → (grant) → sync(rounds)
 *
 * No retries hide in here.
 */
class HubClient(
    private val transport: HubTransport,
    private val clock: () -> Long = { nowMillis() },
) {

    // EXPECTED_APP is the only app name ping accepts. The three messages are returned for a closed
    // pairing window, a stale or foreign QR, and an owner trying to pair by code.
    companion object {
        const val EXPECTED_APP = "KhayatYar"
        const val PAIR_CLOSED =
            "پنجرهٔ «افزودنِ گوشی» روی کامپیوترِ کارگاه باز نیست. روی کامپیوتر «افزودنِ گوشی» را بزنید و دوباره امتحان کنید."
        const val STALE_QR =
            "این QR کهنه است یا مالِ کامپیوترِ دیگری است. روی کامپیوترِ کارگاه دوباره «افزودنِ گوشی» را بزنید و QRِ تازه را اسکن کنید."
        const val OWNER_NEEDS_QR =
            "گوشیِ صاحبِ کار فقط با اسکنِ QR جفت می\u200cشود، نه با رمزِ دستی."
    }

    // Error bodies may be empty or not JSON. The empty map lets jStr lookups fall back to default
    // messages instead of failing.
    private fun errorOf(body: String): Map<String, Any?> =
        LanJson.parseObject(body) ?: emptyMap()

    // The read timeout is fixed at 8000 ms and only the connect timeout can be changed. An empty
    // app field is accepted; only a different non-empty name is refused.
    suspend fun ping(host: String, port: Int = HubProtocol.PORT, connectTimeoutMs: Int = 6_000): LanResult<PingInfo> {
        val rawProbe = transport.exchange(host, port, "GET", "/ping", emptyMap(), null, 8_000, connectTimeoutMs)
        val reply = when (rawProbe) { is LanResult.Err -> return rawProbe; is LanResult.Ok -> rawProbe.value }
        val info = LanJson.parseObject(reply.body)?.let { PingInfo.parse(it) }
            ?: return LanResult.Err("این نشانی خیاط\u200cیار نیست.")
        if (info.app.isNotEmpty() && info.app != EXPECTED_APP)
            return LanResult.Err("این نشانی خیاط\u200cیار نیست.")
        return LanResult.Ok(info)
    }

    suspend fun hello(host: String, port: Int): LanResult<PairHello> {
        val rawPairHello = transport.exchange(
            host, port, "POST", "/v2/pair/hello",
            emptyMap(), "{}", 8_000,
        )
        val reply = when (rawPairHello) { is LanResult.Err -> return rawPairHello; is LanResult.Ok -> rawPairHello.value }
        // Checked before parsing, so a 404 maps to PAIR_CLOSED whatever its body holds.
        if (reply.status == 404) return LanResult.Err(PAIR_CLOSED)
        // For any other status, a body that is not JSON is treated as the phone not reaching the
        // hub.
        val o = LanJson.parseObject(reply.body)
            ?: return LanResult.Err(
                "به کامپیوترِ کارگاه نرسید. مطمئن شوید این گوشی و کامپیوتر روی یک وای\u200cفایِ " +
                    "کارگاه\u200cاند و روی کامپیوتر «کارگاهِ وصل» روشن است.",
            )
        if (reply.status != 200)
            return LanResult.Err(jStr(o, "error") ?: PAIR_CLOSED)
        val hello = PairHello.parse(o)
            ?: return LanResult.Err("جوابِ کامپیوتر خوانده نشد.")
        return LanResult.Ok(hello)
    }

    suspend fun requestPair(
        host: String, port: Int, via: PairVia,
        secret: ByteArray, info: PhoneInfo,
        expected: PairingV2.Link? = null,
    ): LanResult<PairPending> {
        // This runs before any network call, so an owner asking over CODE never contacts the hub.
        if (via == PairVia.CODE && info.wantRole == HubRole.OWNER)
            return LanResult.Err(OWNER_NEEDS_QR)
        val rawHello = hello(host, port)
        val hello = when (rawHello) { is LanResult.Err -> return rawHello; is LanResult.Ok -> rawHello.value }
        // With a QR link, both hubId and pairingId must match the live hello, otherwise the result
        // is STALE_QR.
        if (expected != null && (expected.hubId != hello.hubId || expected.pairingId != hello.pairingId))
            return LanResult.Err(STALE_QR)
        // Any exception while building the request is returned as an error result rather than
        // thrown.
        val sent = runCatching { HubEnvelope.pairRequest(hello, via, secret, info) }
            .getOrElse { return LanResult.Err("جوابِ کامپیوتر سنجیده نشد.") }
        val rawReply = transport.exchange(host, port, "POST", "/v2/pair", emptyMap(),
            sent.body, 10_000)
        val reply = when (rawReply) { is LanResult.Err -> return rawReply; is LanResult.Ok -> rawReply.value }
        val o = errorOf(reply.body)
        // Both status 200 and ok == true are required. For example, 200 with ok false yields the
        // server's error text or the default.
        if (reply.status != 200 || jBool(o, "ok") != true)
            return LanResult.Err(jStr(o, "error") ?: "درخواستِ جفت شدن پذیرفته نشد.")
        val requestId = jStr(o, "requestId")
            ?: return LanResult.Err("جوابِ کامپیوتر خوانده نشد.")
        return LanResult.Ok(PairPending(host, port, requestId, hello.hubId, via, sent.key))
    }

    /**
     * One look at a pending request. The grant is inside the sealed answer;
     * it is opened only after the outer status check, and must name the same hub.
     */
    suspend fun pollPair(p: PairPending): LanResult<PairGrant> {
        // Each poll seals a new ask with the current clock. That ask's nonce is handed to
        // openPairReply together with requestId and key.
        val statusAsk = HubEnvelope.pairStatusAsk(p.requestId, p.key, clock())
        val rawPoll = transport.exchange(p.host, p.port, "POST", "/v2/pair/status",
            emptyMap(), statusAsk.body, HubProtocol.PAIR_CLIENT_TIMEOUT_MS)
        val reply = when (rawPoll) { is LanResult.Err -> return rawPoll; is LanResult.Ok -> rawPoll.value }
        val o = errorOf(reply.body)
        if (reply.status != 200)
            return LanResult.Err(jStr(o, "error") ?: "درخواستِ جفت شدن دیگر نیست.")
        val grant = HubEnvelope.openPairReply(o, p.requestId, p.key, statusAsk.nonce)
            ?: return LanResult.Err("جوابِ کامپیوتر سنجیده نشد.")
        // p.hubId was taken from hello when the request was made.
        if (grant.hubId != p.hubId)
            return LanResult.Err("جوابِ کامپیوتر سنجیده نشد.")
        return LanResult.Ok(grant)
    }

    /**
     * One sync round. [offsetMs] is added to the local clock for the sealed
     * timestamp; the new offset is the server's time measured against our clock.
     */
    suspend fun sync(
        cred: DeviceCred,
        host: String,
        port: Int,
        ask: SyncAsk,
        offsetMs: Long,
    ): SyncResult {
        // Example: clock 1,000,000 and offset -2,000 give ts 998,000.
        val ts = clock() + offsetMs
        val sent = HubEnvelope.sealRequest(
            cred.deviceId, cred.key, "/v2/sync", ts, ask.toJson())
        val rawExchange = transport.exchange(host, port, "POST", "/v2/sync",
            sent.headers, sent.body, 15_000)
        val reply = rawExchange.let {
            when (it) {
                is LanResult.Err -> return SyncResult.Unreachable(it.message)
                is LanResult.Ok -> it.value
            }
        }
        // The code field picks the result. AUTH gives Unpaired. TIME with serverTime gives Clock;
        // without serverTime it gives Failed. BLOCKED gives Blocked, and anything else gives
        // Failed.
        if (reply.status != 200) {
            val o = errorOf(reply.body)
            val msg = jStr(o, "error") ?: "همگام\u200cسازی پذیرفته نشد."
            return when (jStr(o, "code")) {
                "AUTH" -> SyncResult.Unpaired(msg)
                "TIME" -> jLong(o, "serverTime")
                    ?.let { SyncResult.Clock(it) } ?: SyncResult.Failed(msg)
                "BLOCKED" -> SyncResult.Blocked(msg)
                else -> SyncResult.Failed(msg)
            }
        }
        // Only 200 replies are opened, using the same path and nonce that sealed the request.
        val o = HubEnvelope.openResponse(
            cred.deviceId, cred.key, "/v2/sync", sent.nonce, reply.body,
        ) ?: return SyncResult.Failed("جوابِ کامپیوتر سنجیده نشد.")
        val parsed = SyncReply.parse(o)
            ?: return SyncResult.Failed("جوابِ کامپیوتر خوانده نشد.")
        if (parsed.hubId != cred.hubId)
            return SyncResult.Failed("جوابِ کامپیوتر سنجیده نشد.")
        // Example: serverTime 5,000,500 against a clock of 5,000,000 gives an offset of 500,
        // suited to offsetMs in a later round.
        return SyncResult.Ok(parsed, parsed.serverTime - clock())
    }
}
