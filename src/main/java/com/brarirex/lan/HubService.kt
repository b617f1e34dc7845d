package com.brarirex.lan

import com.brarirex.AppVersion
import com.brarirex.data.Db
import com.brarirex.data.entities.LanDevice
import com.brarirex.data.entities.LanHubRow
import com.brarirex.data.entities.LegacyMode
import com.brarirex.data.entities.requestWorkerLabel
import com.brarirex.data.repo.Repo
import com.brarirex.licence.LicenceGate
import com.brarirex.util.randomUuid
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Answers the hub's LAN requests: pairing, pair status and sync.
 */
class HubService(
    private val db: Db,
    private val guard: LanGuard,
    private val clock: () -> Long = { System.currentTimeMillis() },
    /** Current addresses and port, read each time the hub info is built. */
    private val addresses: () -> Pair<List<String>, Int>,
    val pairing: HubPairing = HubPairing(clock),
    val replay: ReplayGuard = ReplayGuard(clock),
    /** How long a pair-status request waits for a decision. */
    private val longPollMs: Long = HubProtocol.PAIR_LONG_POLL_MS,
) {
    /** Set by [prepare]; null until then. */
    @Volatile
    private var identity: LanHubRow? = null

    /**
     * True when [prepare] found the stored hub row pointing at a different machine than
     * the one this install runs on.
     */
    @Volatile
    var moved = false
        private set

    private val prepared = CompletableDeferred<Unit>()

    private val repo = Repo(db)

    /** Waits up to [ms] for [prepare] to finish; null on timeout. */
    suspend fun awaitPrepared(ms: Long): Unit? = withTimeoutOrNull(ms) { prepared.await() }

    /** False while refusing: booting, or boot found a different machine. */
    val ready: Boolean get() = identity != null && !moved
    fun hubId(): String = identity?.hubId ?: ""
    fun now(): Long = clock()

    data class HubInfo(val hubId: String, val hubName: String, val addresses: List<String>, val port: Int)

    // Before prepare, hubId and hubName are empty strings.
    private fun info(): HubInfo {
        val (ips, port) = addresses()
        val row = identity
        val hubId = row?.hubId ?: ""
        val hubName = row?.hubName ?: ""
        // Only private addresses, at most eight.
        val pairable = ips.filter { HostAddress.isPrivate(it) }.take(8)
        return HubInfo(hubId, hubName, pairable, port)
    }

    /**
     * Resolve which machine this install is. Returns false when the stored row belongs to
     * another machine. [prepared] is completed whether this succeeds or throws.
     */
    suspend fun prepare(machine: String, defaultName: String): Boolean {
        return try {
            val seeded = repo.ensureHubRow(machine, defaultName, clock())
            // A row with a blank machine is adopted by this one rather than counted as moved.
            val row = if (seeded.machine.isBlank()) {
                repo.updateHubRow { it.copy(machine = machine) }
                repo.hubRow() ?: seeded
            } else {
                seeded
            }
            // This is compared after any blank machine was adopted, so only a row naming another
            // machine sets moved.
            moved = row.machine != machine
            identity = row
            !moved
        } finally {
            // Completing in finally keeps awaitPrepared from waiting out its timeout when prepare
            // throws.
            prepared.complete(Unit)
        }
    }

    /**
     * The operator confirmed that this machine is the hub: the stored row is rebound to
     * [machine] and [moved] is cleared.
     */
    suspend fun confirmHere(machine: String) {
        repo.updateHubRow { it.copy(machine = machine) }
        // The row is re-read rather than copied, so identity matches what was stored.
        identity = repo.hubRow()
        moved = false
    }

    suspend fun updateIdentity(change: (LanHubRow) -> LanHubRow) {
        repo.updateHubRow(change)
        identity = repo.hubRow()
    }

    fun identityRow(): LanHubRow? = identity

    class Reply(val status: Int, val body: String)

    private fun json(status: Int, vararg pairs: Pair<String, Any?>): Reply =
        // Every error reply starts with ok:false.
        Reply(status, LanJson.write(mapOf("ok" to false, *pairs)))

    private fun unknown() = json(
        401,
        "code" to "AUTH",
        "error" to "این گوشی را کامپیوترِ کارگاه نمی‌شناسد — شاید دسترسی‌اش برداشته شده. روی کامپیوتر «افزودنِ گوشی» را بزنید و دوباره جفت کنید.",
    )

    private fun blocked(waitMs: Long) = json(429, "code" to "BLOCKED", "error" to LanGuard.blockedMessage(waitMs))

    suspend fun route(method: String, path: String, request: LanWire.Request, peer: String): Reply {
        /**
         * Any method other than POST is answered with the same not-found text as an unknown path.
         */
        if (method != "POST") return json(405, "error" to "مسیر پیدا نشد.")
        /**
         * Readiness is checked before the guard, so a not-ready hub answers 503 without touching
         * the peer's record.
         */
        if (!ready) return json(503, "code" to "DUP_HUB", "error" to NOT_READY)

        // A blocked client is told so without costing the CPU a decrypt or the DB a read.
        val cooling = guard.blockedFor(peer)
        if (cooling > 0) return blocked(cooling)

        return when (path) {
            "/v2/pair/hello" -> hello()
            "/v2/pair" -> pair(request.body, peer)
            "/v2/pair/status" -> pairStatus(request.body, peer)
            "/v2/sync" -> sync(request, peer)
            else -> json(404, "error" to "مسیر پیدا نشد.")
        }
    }

    private fun closed() = json(
        404,
        "code" to "CLOSED",
        "error" to "پنجرهٔ «افزودنِ گوشی» روی کامپیوترِ کارگاه باز نیست. روی کامپیوتر «افزودنِ گوشی» را بزنید و دوباره امتحان کنید.",
    )

    private fun hello(): Reply {
        val hello = pairing.hello(info().hubId) ?: return closed()
        return Reply(200, LanJson.write(hello.toJson()))
    }

    private fun pair(body: String, peer: String): Reply {
        val map = LanJson.parseObject(body) ?: return json(400, "error" to "درخواست خوانده نشد.")
        // Earlier rejections are cleared before each new submission.
        pairing.clearRejected()
        return when (val r = pairing.submit(map, peer)) {
            is HubPairing.Submit.Ok -> {
                // Only a successful submit clears the peer's record. Closed, Busy and OwnerNeedsQr
                // neither count for nor against it.
                guard.succeeded(peer)
                Reply(200, LanJson.write(mapOf("ok" to true, "requestId" to r.requestId)))
            }
            HubPairing.Submit.Closed -> closed()
            HubPairing.Submit.Busy -> json(
                409,
                "code" to "BUSY",
                "error" to "گوشیِ دیگری همین حالا منتظرِ اجازهٔ کارفرماست. کمی بعد دوباره امتحان کنید.",
            )
            HubPairing.Submit.OwnerNeedsQr -> json(
                403,
                "code" to "ROLE",
                "error" to "گوشیِ صاحبِ کار فقط با اسکنِ QR جفت می‌شود، نه با رمزِ دستی.",
            )
            is HubPairing.Submit.Wrong -> {
                // Only a wrong secret counts as a failed attempt. Once the peer is blocked, the
                // block reply replaces the auth error.
                val verdict = guard.admit(peer, false)
                if (verdict is LanGuard.Verdict.Blocked) {
                    blocked(verdict.waitMs)
                } else {
                    json(
                        401,
                        "code" to "AUTH",
                        "error" to if (r.codeShut) {
                            "چند رمزِ دستیِ نادرست پشتِ سرِ هم آمد و رمزِ دستیِ این پنجره برای امنیت خاموش شد. اگر خودتان نبودید، کسی روی همین وای‌فای حدس می‌زد. QR هنوز کار می‌کند؛ برای رمزِ تازه پنجره را دوباره باز کنید."
                        } else {
                            "رمزِ جفت شدن درست نیست. رمز یا QR را دوباره از صفحهٔ «کارگاهِ وصل» روی کامپیوتر بخوانید."
                        },
                    )
                }
            }
        }
    }

    private suspend fun pairStatus(body: String, peer: String): Reply {
        val map = LanJson.parseObject(body) ?: return json(400, "error" to "درخواست خوانده نشد.")
        // A missing requestId becomes an empty string.
        val requestId = jStr(map, "requestId").orEmpty()

        val key = pairing.keyFor(requestId)
            ?: return json(404, "code" to "CLOSED", "error" to "درخواستِ جفت شدن دیگر نیست؛ دوباره اسکن کنید.")
        val askNonce = HubEnvelope.openPairStatus(map, requestId, key)

        // A body that does not open with the request's key counts as a failure, the same as a bad
        // pairing secret.
        if (askNonce == null) {
            val verdict = guard.admit(peer, false)
            return if (verdict is LanGuard.Verdict.Blocked) blocked(verdict.waitMs) else unknown()
        }

        // Waits up to [longPollMs] for the owner's decision, then answers anyway.
        val outcome = pairing.await(requestId, longPollMs)

        // Every grant is stamped with the current time.
        val i = info()
        val now = clock()
        // Approved and Rejected outcomes, and the no-decision case, all carry the time of this
        // reply, not of the decision.
        val grant = when (outcome) {
            is HubPairing.Outcome.Approved ->
                outcome.grant.copy(serverTime = now)
            is HubPairing.Outcome.Rejected -> PairGrant(
                state = PairState.REJECTED,
                hubId = i.hubId,
                hubName = i.hubName,
                serverTime = now,
                reason = outcome.reason,
            )
            null -> PairGrant(
                // No decision yet: still waiting if the request is alive, otherwise expired.
                state = if (pairing.alive(requestId)) PairState.WAIT else PairState.EXPIRED,
                hubId = i.hubId,
                hubName = i.hubName,
                serverTime = now,
            )
        }
        // The reply is sealed with the request key and echoes askNonce.
        return Reply(200, HubEnvelope.pairReply(grant, requestId, key, askNonce))
    }

    // ---- The owner's side: approving a pair request and pulling a device ------------------

    /**
     * Approve the waiting device under [role]. [person] binds a worker device to that worker;
     * [name], when not blank, replaces the phone's own name. Returns a Persian message on
     * failure, null on success.
     */
    suspend fun approve(role: HubRole, person: String, name: String? = null): String? {
        val p = pairing.waiting()
            ?: return "گوشی‌ای منتظرِ اجازه نیست."

        // Owner devices pair only by QR.
        if (role == HubRole.OWNER &&
            p.via != PairVia.QR
        ) {
            return "گوشیِ صاحبِ کار فقط با اسکنِ QR جفت می‌شود، نه با رمزِ دستی."
        }

        // Only workers carry a person label; other roles store an empty one.
        val label = if (role == HubRole.WORKER) requestWorkerLabel(person) else ""

        // A worker device must belong to a worker.
        if (role == HubRole.WORKER && label.isEmpty()) {
            return "برای گوشیِ کارگر، کارگرش را انتخاب کنید."
        }

        // The device key is 32 random bytes, the only size sync accepts.
        val key = LanPrims.random(32)
        val now = clock()
        val device = LanDevice(
            deviceId = randomUuid().toString(),
            // The owner can rename a device here; otherwise the phone's own name stands.
            name = (name.orEmpty().trim().ifEmpty { p.info.name }).take(60),
            platform = p.info.platform,
            role = role.wire,
            personLabel = label,
            keyB64 = LanCrypto.b64(key),
            createdAt = now,
            lastIp = p.ip,
            appVersion = p.info.appVersion,
        )
        repo.addLanDevice(device)

        val i = info()
        val grant = PairGrant(
            PairState.APPROVED,
            i.hubId,
            i.hubName,
            now,
            device.deviceId,
            key,
            role,
            label,
            i.addresses,
            i.port,
        )

        // decide returns false when the request was already decided or has closed. The device row
        // written above must then not stay active.
        if (pairing.decide(p.requestId, HubPairing.Outcome.Approved(grant))) return null

        // The request could not be decided any more: undo the device just added.
        repo.revokeLanDevice(device.deviceId, now)
        return "پنجرهٔ «افزودنِ گوشی» بسته شد؛ دوباره باز کنید."
    }

    fun reject(): Boolean {
        val p = pairing.waiting() ?: return false
        return pairing.decide(p.requestId, HubPairing.Outcome.Rejected("کارفرما اجازه نداد."))
    }

    private val inbox = Mutex()

    /**
     * Pull a device off the LAN. Runs under [inbox] so it cannot interleave with a sync.
     */
    suspend fun revoke(deviceId: String): Boolean = inbox.withLock {
        val ok = repo.revokeLanDevice(deviceId, clock())
        replay.forget(deviceId)
        ok
    }

    private suspend fun sync(request: LanWire.Request, peer: String): Reply {
        val now = clock()

        // Header checks come first; the body is opened only with an active device's key.
        val head = HubEnvelope.readHead { request.header(it) }
        // Only a Stale verdict is kept, so the reply can carry the server time. Any other verdict
        // leaves tooOld null.
        val tooOld = head?.let { replay.timeOk(it.time) as? ReplayGuard.Verdict.Stale }

        // A stale timestamp skips the device lookup.
        val device = if (head != null && tooOld == null) {
            repo.lanDevice(head.deviceId)?.takeIf { it.active }
        } else {
            null
        }
        // A stored key that does not decode to exactly 32 bytes is treated like an unknown device,
        // matching the 32-byte keys made in approve.
        val key = device?.let { LanCrypto.unb64(it.keyB64) }?.takeIf { it.size == 32 }

        val plain = if (head == null || key == null) {
            null
        } else {
            HubEnvelope.openRequest(head, key, "/v2/sync", request.body)
        }

        // Counted as a success only when the body opened. A stale timestamp, an unknown or
        // inactive device, a bad key and a failed decrypt all count as failures against the peer.
        val verdict = guard.admit(peer, plain != null)
        if (verdict is LanGuard.Verdict.Blocked) return blocked(verdict.waitMs)
        if (verdict != LanGuard.Verdict.Pass) {
            // A clock error is reported with the server's time; anything else is unknown.
            return if (tooOld != null) json(
                401,
                "code" to "TIME",
                "serverTime" to tooOld.serverTime,
                "error" to "ساعتِ این گوشی با ساعتِ کامپیوترِ کارگاه بیش از ده دقیقه فرق دارد.",
            ) else {
                unknown()
            }
        }
        // Each of these holds once Pass is returned: plain is non-null only if head and key were,
        // and key is non-null only if device was.
        head!!
        device!!
        key!!
        plain!!

        // Each nonce is accepted only once.
        val fresh = replay.admit(head.deviceId, head.nonce, head.time)
        if (fresh != ReplayGuard.Verdict.Ok) {
            // A full replay table is answered as busy without blaming the peer. A reused or
            // rejected nonce counts as a failed attempt.
            return if (fresh == ReplayGuard.Verdict.Full) {
                json(429, "code" to "BLOCKED", "error" to "درخواست بیش از اندازه؛ کمی بعد.")
            } else {
                guard.failed(peer)
                unknown()
            }
        }

        // An unparseable ask still gets a sealed reply, so the device can read the ok:false. A
        // plain error would not be readable by it.
        val ask = SyncAsk.parse(plain) ?: return Reply(
            200,
            HubEnvelope.sealResponse(head, key, "/v2/sync", mapOf("ok" to false)),
        )

        // Serialised against [revoke].
        val acks: List<Ack> = inbox.withLock {
            // Re-read under the lock: the device may have been revoked or rekeyed meanwhile.
            val live = repo.lanDevice(device.deviceId)
                ?.takeIf { it.active && it.keyB64 == device.keyB64 }
                ?: return unknown()

            // Each outbox entry yields exactly one Ack, in order. An unknown type is rejected on
            // its own without failing the rest of the batch.
            ask.outbox.map { w ->
                val cmd = HubCommand.of(w.type)
                when {
                    cmd == null -> Ack(
                        w.key,
                        AckStatus.REJECTED,
                        "نوعِ درخواست پذیرفته نیست.",
                    )
                    cmd.queues -> repo.submitHubWork(live, w, ask.phoneNow, now)
                    else -> repo.applyOwnerCommand(live, w, now)
                }
            }
        }

        // This runs outside the lock, so the device is read again and must still be active before
        // a snapshot is built for it.
        repo.touchLanDevice(device.deviceId, now, peer, ask.appVersion)
        val refreshed = repo.lanDevice(device.deviceId)?.takeIf { it.active } ?: return unknown()

        val snapshot = HubViews.snapshot(db, repo, refreshed, now)
            ?: return unknown()
        val cursor = HubViews.cursorOf(snapshot)

        val i = info()
        val licence = LicenceGate.current()

        val response = SyncReply(
            now,
            acks,
            cursor,
            // Only a changed workspace is sent.
            if (cursor != ask.cursor) snapshot else null,
            licence?.state?.name,
            licence?.canWrite ?: true,
            HubRole.of(refreshed.role) ?: HubRole.WALL,
            refreshed.personLabel,
            refreshed.name,
            i.hubId,
            i.hubName,
            AppVersion.current,
            i.addresses,
        )

        return Reply(200, HubEnvelope.sealResponse(head, key, "/v2/sync", response.toJson()))
    }

    /**
     * Whether a phone still on the v1 protocol may be served, per the stored legacy mode.
     * Without a hub row it is allowed.
     */
    suspend fun legacyAllowed(): Boolean {
        // Without a hub row, v1 phones are allowed.
        val row = repo.hubRow() ?: return true
        return LegacyMode.allowed(
            LegacyMode.of(row.legacyV1),
            row.lastV1At,
            clock(),
        )
    }

    /**
     * Record that a v1 device asked. Written at most once a minute.
     */
    suspend fun noteLegacy() {
        val now = clock()
        val row = repo.hubRow() ?: return
        val last = row.lastV1At
        // Example: with lastV1At at 1_000_000, a request at 1_050_000 is skipped and one at
        // 1_060_000 is written.
        if (last != null && now - last < 60_000) return
        repo.updateHubRow { it.copy(lastV1At = now) }
    }

    companion object {
        const val UNKNOWN_DEVICE =
            "این گوشی را کامپیوترِ کارگاه نمی‌شناسد — شاید دسترسی‌اش برداشته شده. روی کامپیوتر «افزودنِ گوشی» را بزنید و دوباره جفت کنید."

        const val CLOCK =
            "ساعتِ این گوشی با ساعتِ کامپیوترِ کارگاه بیش از ده دقیقه فرق دارد."

        const val WRONG_SECRET =
            "رمزِ جفت شدن درست نیست. رمز یا QR را دوباره از صفحهٔ «کارگاهِ وصل» روی کامپیوتر بخوانید."

        const val NOT_READY = "کامپیوترِ کارگاه هنوز آماده نیست؛ اگر دفترش تازه از پشتیبان برگشته، روی کامپیوتر «مرکز اینجاست» را بزنید."

        const val BUSY =
            "گوشیِ دیگری همین حالا منتظرِ اجازهٔ کارفرماست. کمی بعد دوباره امتحان کنید."

        const val UPDATE_PHONE =
            "این کامپیوترِ کارگاه نسخهٔ تازهٔ خیاط‌یار دارد و گوشی‌های نسخهٔ قدیم را دیگر نمی‌پذیرد. برنامهٔ این گوشی را به نسخهٔ ۱.۱۱ یا تازه‌تر به‌روز کنید و با «افزودنِ گوشی» دوباره وصل شوید."
    }
}
