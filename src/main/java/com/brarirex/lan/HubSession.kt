/*
 * Keeps the phone's link to the workshop computer. A pairing request is polled until the desktop
 * approves it, rejects it or the window ends, and an approved grant is saved to settings and the
 * secret store before a first sync. Commands go into a persisted outbox through enqueue and are
 * sent only by sync, which holds a mutex, sends the due items, and then applies acks or failure
 * marks to the queue as re-read from settings. Settings are the source of truth: each change is
 * written there first and then copied into the single published state, often through reload. When
 * the saved address misses twice in a row, and at most once per finder gap, the hub is searched
 * for elsewhere and the sync is repeated.
 */
package com.brarirex.lan

import com.brarirex.AppVersion
import com.brarirex.licence.LicenceGate
import com.brarirex.licence.LicenceState
import com.brarirex.licence.MainLicence
import com.brarirex.prefs.Settings
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.fa
import com.brarirex.util.nowMillis
import com.brarirex.util.randomUuid
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The phone side of the link to the workshop computer: pairing, sync, finding the computer
 * again and the command queue. The UI watches [state], a single published value.
 */
class HubSession(
    private val settings: Settings,
    private val platform: String,
    transport: HubTransport = hubTransport(),
    private val clock: () -> Long = { nowMillis() },
    private val store: () -> SecretStore? = { HubSecrets.store },
    private val ownIp: () -> String? = { phoneLanIp() },
    private val appVersion: String = AppVersion.current,
    private val pairRetryMs: Long = 2_000L,
) {
    companion object {
        const val NO_KEY = "کلیدِ اتصالِ این گوشی پیدا نشد؛ دوباره جفت کنید."
        const val NO_SAFE_STORE = "این گوشی جای امنی برای کلیدِ اتصال ندارد؛ جفت نشد."
        const val CLOCK_OFF = "ساعتِ این گوشی با کامپیوترِ کارگاه جور نشد؛ ساعتِ گوشی را درست کنید."

        /**
         * A new search runs only when more than this many milliseconds have passed since
         * lastFinderAt.
         */
        const val FINDER_GAP_MS = 120_000L
    }

    // The client gets the same injected clock as the session, so deadlines, timestamps and offsets
    // are measured on one scale.
    private val client = HubClient(transport, clock)
    // Only sync takes this lock, so two runs of once never overlap; pairing, enqueue and
    // clearFinished run without it.
    private val lock = Mutex()

    private val _state = MutableStateFlow(HubClientState())
    val state: StateFlow<HubClientState> = _state.asStateFlow()

    /** The pairing being waited on, if any. */
    private var pending: PairPending? = null

    // Initialisers run in declaration order, so this block must stay below _state; reload reads
    // nothing declared further down.
    init {
        reload()
    }

    // MutableStateFlow.update may run the lambda more than once under contention, so lambdas
    // passed here must only build a copy.
    private fun snap(apply: HubClientState.() -> HubClientState) = _state.update { it.apply() }

    // Copies the saved link fields into state and keeps transient flags such as connected,
    // syncing, problem and waitingApproval. needsPairing survives only while still paired, so
    // forget clears it, and the snapshot is dropped when unpaired.
    fun reload() {
        val paired = HubLinkPrefs.paired(settings)
        _state.update {
            it.copy(
                paired = paired,
                role = HubLinkPrefs.role(settings),
                person = HubLinkPrefs.person(settings),
                hubName = HubLinkPrefs.hubName(settings),
                hubVersion = HubLinkPrefs.hubVersion(settings),
                host = HubLinkPrefs.host(settings),
                snapshot = if (paired) HubLinkPrefs.snapshot(settings) else null,
                lastSyncAt = HubLinkPrefs.lastSync(settings),
                outbox = HubLinkPrefs.outbox(settings),
                needsPairing = paired && it.needsPairing,
            )
        }
    }

    // ----- pairing -------------------------------------------------------------------------

    /**
     * Returns only once the desktop has answered: null when the phone is paired, otherwise
     * the reason it is not.
     */
    suspend fun pairWithLink(raw: String, info: PhoneInfo): String? {
        // An unparseable link returns the refusal text for the raw input. A parsed link supplies
        // its own port and secret, and is also passed to the client.
        val link = PairingV2.parse(raw) ?: return PairingV2.refusal(raw)
        return waitFor(link.host) {
            client.requestPair(link.host, link.port, PairVia.QR, link.secret, info.copy(platform = platform), link)
        }
    }

    suspend fun pairWithCode(rawHost: String, rawCode: String, info: PhoneInfo): String? {
        val host = when (val h = HostAddress.check(rawHost)) {
            is HostAddress.Result.Bad -> return h.reason
            is HostAddress.Result.Ok -> h.host
        }
        // Null means the code could not be normalised to the required digit count.
        val code = PairingV2.normalizeManualCode(rawCode)
            ?: return "رمزِ جفت شدن باید ${fa(HubProtocol.MANUAL_CODE_DIGITS)} رقم باشد."
        // The owner does not pair with a manual code.
        if (info.wantRole == HubRole.OWNER) {
            return "گوشیِ صاحبِ کار فقط با اسکنِ QR جفت می‌شود، نه با رمزِ دستی."
        }
        // The manual code is sent as UTF-8 bytes in place of a link secret, always on the fixed
        // protocol port.
        return waitFor(host) {
            client.requestPair(host, HubProtocol.PORT, PairVia.CODE, code.encodeToByteArray(), info.copy(platform = platform))
        }
    }

    // The waiting loop notices this only at its next check, so a poll or delay already in progress
    // finishes first. That can be up to pairRetryMs, or 2,000 ms by default, before waitFor
    // returns the cancel message.
    fun cancelPairing() {
        pending = null
        snap { copy(waitingApproval = false) }
    }

    // The secret store is checked before any request, so no pairing starts when the grant could
    // not be kept.
    private suspend fun waitFor(host: String, request: suspend () -> LanResult<PairPending>): String? {
        if (store() == null) return NO_SAFE_STORE
        val p = when (val r = request()) {
            is LanResult.Ok -> r.value
            is LanResult.Err -> return r.message
        }
        // Identity, not equality, ties the loop to this request: a newer pairing replaces pending,
        // and the older loop then ends as cancelled.
        pending = p
        snap { copy(problem = null, waitingApproval = true) }
        try {
            // The deadline is fixed once. With clock 1,000 and window W, the loop stops at the
            // first check where clock is at least 1,000 + W.
            val deadline = clock() + HubProtocol.PAIR_WINDOW_MS
            while (true) {
                // Cancellation is checked first, so it wins over a deadline that passed at the
                // same moment.
                if (pending !== p || clock() >= deadline) {
                    return if (pending !== p) "جفت شدن لغو شد."
                    else "ده دقیقه گذشت و کارفرما جواب نداد؛ دوباره امتحان کنید."
                }
                when (val g = client.pollPair(p)) {
                    is LanResult.Err -> {
                        // Only an unreachable desktop is waited out; any other error ends the wait.
                        if (g.message != "به کامپیوترِ کارگاه نرسید. مطمئن شوید این گوشی و کامپیوتر روی یک وای‌فایِ کارگاه‌اند و روی کامپیوتر «کارگاهِ وصل» روشن است.") {
                            return g.message
                        }
                        delay(pairRetryMs)
                    }
                    is LanResult.Ok -> when (g.value.state) {
                        PairState.WAIT -> delay(pairRetryMs)
                        // A blank reason from the desktop falls back to a default refusal.
                        PairState.REJECTED -> return g.value.reason.ifBlank { "کارفرما اجازه نداد." }
                        PairState.EXPIRED ->
                            return "پنجرهٔ «افزودنِ گوشی» بسته شد؛ روی کامپیوتر دوباره باز کنید."
                        // adopt returns null on success, which is what makes waitFor's null mean
                        // paired.
                        PairState.APPROVED -> return adopt(g.value, host)
                    }
                }
            }
        } finally {
            // Runs on every return and on cancellation, but clears only this request's own
            // pending.
            clearPending(p)
        }
    }

    private suspend fun adopt(grant: PairGrant, host: String): String? {
        // When saving the grant fails, nothing else changes and the pairing is reported as not
        // done.
        if (!HubLinkPrefs.save(settings, store(), grant, host, DeviceName.current)) return NO_SAFE_STORE
        // Queued commands are rebound to the new device id and person.
        val keyed = Outbox.rebind(HubLinkPrefs.outbox(settings), grant.deviceId ?: "", grant.person, clock())
        // A grant without a device id rebinds the queue to an empty id.
        HubLinkPrefs.saveOutbox(settings, keyed)
        consecutiveFinderMisses = 0
        // State is reset to defaults before reload so problem, connected and hubReadOnly from the
        // old link do not linger. sync's result is ignored: pairing succeeds even if the first
        // sync fails.
        snap { HubClientState() }
        reload()
        sync()
        return null
    }

    fun forget() {
        // The credential is removed from the store as well as from settings. State is reset, then
        // refilled from what remains.
        HubLinkPrefs.forget(settings, store())
        snap { HubClientState() }
        reload()
    }

    // ----- the queue -----------------------------------------------------------------------

    /**
     * Only writes to the queue; sending is left to [sync]. Returns why the command was
     * refused, or what the queue reported, if anything.
     */
    fun enqueue(cmd: HubCommand, payload: Map<String, Any?>, summary: String): String? {
        val s = _state.value
        // The role is read from the published state, not from settings, so it reflects the last
        // reload.
        val role = s.role ?: return "این گوشی به کامپیوترِ کارگاه جفت نشده."
        if (role !in cmd.roles) return "این کار از «${role.label}» پذیرفته نیست."
        // The device id comes from the stored credential, so a command cannot be queued while the
        // key is missing.
        val deviceId = HubLinkPrefs.cred(settings, store())?.deviceId
            ?: return NO_KEY
        val item = OutboxItem(
            key = randomUuid().toString(), type = cmd.wire, payload = payload,
            summary = summary, createdAt = clock(), deviceId = deviceId, person = s.person
        )
        val (next, err) = Outbox.add(HubLinkPrefs.outbox(settings), item)
        // The result of add is saved even when it also returns a message.
        HubLinkPrefs.saveOutbox(settings, next)
        snap { copy(outbox = next) }
        return err
    }

    /** Drops finished commands from the queue. */
    fun clearFinished() {
        val next = Outbox.clearDone(HubLinkPrefs.outbox(settings))
        HubLinkPrefs.saveOutbox(settings, next)
        snap { copy(outbox = next) }
    }

    suspend fun retryNow(): Boolean {
        // Items are rescheduled in settings first, so the sync that follows sees them as due; its
        // result is returned.
        HubLinkPrefs.saveOutbox(settings, Outbox.retryNow(HubLinkPrefs.outbox(settings), clock()))
        return sync()
    }

    // ----- sync, the clock offset and the finder -------------------------------------------

    suspend fun sync(): Boolean = lock.withLock {
        // An unpaired phone returns false without touching state.
        if (!HubLinkPrefs.paired(settings)) return@withLock false
        val cred = HubLinkPrefs.cred(settings, store())
        if (cred == null) {
            // Paired but the key is gone: only pairing again can fix it.
            snap { copy(connected = false, problem = NO_KEY, needsPairing = true) }
            return@withLock false
        }
        snap { copy(syncing = true) }
        try {
            once(cred, allowRetry = true)
        } finally {
            // Runs on failure and cancellation too, so the syncing flag never stays set.
            snap { copy(syncing = false) }
        }
    }

    // allowRetry bounds the recursion: a clock mismatch is retried once, and a second mismatch
    // fails with CLOCK_OFF.
    private suspend fun once(cred: DeviceCred, allowRetry: Boolean): Boolean {
        val now = clock()
        // Expired commands are dropped before the send.
        val queue = Outbox.expire(HubLinkPrefs.outbox(settings), now)
        // Only items due at now are sent. Their keys are what fail later marks as failed.
        val due = Outbox.due(queue, now)
        val host = HubLinkPrefs.host(settings)
        val port = HubLinkPrefs.port(settings)
        val ask = SyncAsk(now, HubLinkPrefs.cursor(settings), due.map { it.toWire() }, appVersion, platform)

        val r = client.sync(cred, host, port, ask, HubLinkPrefs.offset(settings))
        when (r) {
            is SyncResult.Ok -> {
                // Acks are stamped with the time the reply arrived, not the time the request was
                // sent.
                val at = clock()
                consecutiveFinderMisses = 0
                // Acks are applied to the queue as saved now, so a command queued during the
                // request stays.
                val merged = Outbox.acked(Outbox.expire(HubLinkPrefs.outbox(settings), now), r.reply.acks, at)
                HubLinkPrefs.saveOutbox(settings, merged)
                HubLinkPrefs.setOffset(settings, r.offsetMs)
                HubLinkPrefs.saveReply(settings, r.reply, at)
                r.reply.snapshot?.let { HubLinkPrefs.saveSnapshot(settings, it, r.reply.cursor) }
                r.reply.licenceState?.let {
                    // The licence state is matched by enum name; an unknown name is ignored, and
                    // nothing is reported when no listener is set.
                    val state = LicenceState.entries.find { e -> e.name == it }
                    if (state != null) LicenceGate.onMainReport?.invoke(MainLicence(state, r.reply.licenceWritable, at))
                }
                snap {
                    copy(
                        connected = true, problem = null,
                        needsPairing = false, hubReadOnly = !r.reply.licenceWritable
                    )
                }
                // reload republishes what was just saved, including the outbox, snapshot and last
                // sync time.
                reload()
                return true
            }
            is SyncResult.Clock -> {
                // The offset is the server time minus local time. For example, serverTime
                // 1,000,500 against a local 1,000,000 stores 500 before the retry.
                HubLinkPrefs.setOffset(settings, r.serverTime - clock())
                return if (allowRetry) once(cred, allowRetry = false)
                else fail(due, CLOCK_OFF)
            }
            is SyncResult.Unpaired -> {
                // The queue is left untouched here, so due items keep their state until pairing is
                // fixed.
                snap { copy(connected = false, problem = r.message, needsPairing = true) }
                return false
            }
            is SyncResult.Blocked -> return fail(due, r.message)
            is SyncResult.Failed -> return fail(due, r.message)
            is SyncResult.Unreachable -> {
                // Due items are marked failed first, even if a later search finds the hub and the
                // retry succeeds.
                val gone = fail(due, offlineText())
                // Look for the computer elsewhere only after repeated misses, and not too often.
                consecutiveFinderMisses += 1
                // On the first miss the counter is 1 and the search is skipped. On the second miss
                // at clock 500,000, with lastFinderAt 0, the gap 500,000 exceeds 120,000, so the
                // search runs. The counter resets only on success or after pairing.
                if (consecutiveFinderMisses < 2 || clock() - lastFinderAt <= FINDER_GAP_MS) return gone
                lastFinderAt = clock()
                // lastFinderAt was just set, so an unreachable retry inside the gap will not
                // search again.
                return if (refind(cred, host, port))
                    once(cred, allowRetry = allowRetry) else gone
            }
        }
    }

    private var consecutiveFinderMisses = 0
    private var lastFinderAt = 0L

    private fun fail(due: List<OutboxItem>, message: String): Boolean {
        // The queue is read again, so a command queued during the request stays.
        val merged = Outbox.failed(Outbox.expire(HubLinkPrefs.outbox(settings), clock()), due.map { it.key }, clock())
        HubLinkPrefs.saveOutbox(settings, merged)
        snap { copy(connected = false, outbox = merged, problem = message) }
        return false
    }

    /**
     * The recorded address failed. Look for the same hub, identified by its `hub_id`,
     * elsewhere on the network.
     */
    private suspend fun refind(cred: DeviceCred, dead: String, port: Int): Boolean {
        // Any non-Ok ping counts as no answer and leads straight to the search.
        val p = (client.ping(dead, port) as? LanResult.Ok)?.value
        // A desktop that only offers the old protocol is refused rather than searched past.
        if (p != null && ProtocolChoice.decide(true, p) == ProtocolChoice.Use.REFUSE_DOWNGRADE) {
            snap {
                copy(
                    problem = "کامپیوترِ این نشانی فقط نسخهٔ قدیمِ اشتراک را نشان می‌دهد. این گوشی با نسخهٔ امن جفت شده و به رمزِ شش‌رقمی برنمی‌گردد. اگر کامپیوتر به نسخهٔ پیش برگشته، آن را دوباره به ۱.۱۱ یا تازه‌تر به‌روز کنید.",
                    needsPairing = true
                )
            }
            return false
        }
        // Returns false when the hub is not found, keeping the old host.
        val found = HubFinder.find(
            client, cred.hubId, port, dead, HubLinkPrefs.alternatives(settings), ownIp()
        ) ?: return false
        // Finding the same address gives no reason to retry, so the miss stands.
        if (found == dead) return false
        // The new host is saved so later syncs use it without searching.
        HubLinkPrefs.setHost(settings, found)
        snap { copy(host = found) }
        return true
    }

    private fun offlineText(): String {
        val last = HubLinkPrefs.lastSync(settings)
        // The last-sync time is added only when one is known.
        val tail = if (last == null) "" else " — آخرین داده: ${PersianDate.shortWithTime(last)}"
        return "به کامپیوترِ کارگاه وصل نیست$tail."
    }

    private fun clearPending(p: PairPending) {
        // The identity check keeps a finished older request from clearing a newer one's waiting
        // flag.
        if (pending === p) {
            pending = null
            snap { copy(waitingApproval = false) }
        }
    }
}
