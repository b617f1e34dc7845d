package com.brarirex.lan

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The **open pairing window** — the server half of the v2 pairing flow.
 * Opening it mints a 10-minute window carrying a one-time `pairingId`,
 * two credentials (the high-entropy QR `secret` and the human manual `code`), and a
 * fresh hub keypair.
 *
 * One state machine with its own rules (expiry, failure lockout, owner-via-QR-only);
 * time comes from the injected [clock].  Pure session logic — no sockets, no Android.
 */
class HubPairing(private val clock: () -> Long = { System.currentTimeMillis() }) {

    /** What an incoming `/pair/submit` turned into. */
    sealed interface Submit {
        /** Accepted → the owner's verdict arrives through [decide]. */
        data class Ok(val requestId: String) : Submit
        /** The request didn't open (bad tag / wrong code).  [codeShut] = this failure locked the code path. */
        data class Wrong(val codeShut: Boolean) : Submit
        /** A manual-CODE request asked for OWNER — owner always needs the QR. */
        data object OwnerNeedsQr : Submit
        /** A phone is already waiting on the hub owner. */
        data object Busy : Submit
        /** No window is open (never opened, expired, closed, or already approved). */
        data object Closed : Submit
    }

    /** Snapshot for the UI. */
    data class View(
        val open: Boolean = false,
        val qrText: String = "",
        val code: String = "",
        val expiresAt: Long = 0,
        val allowCode: Boolean = true,
        val waiting: PhoneInfo? = null,
        val waitingVia: PairVia? = null,
        val waitingIp: String = "",
        /** Set once a pairing was approved — the name of the approved phone. */
        val approvedName: String = "",
        /** Why the window isn't open (shown after close/expiry). */
        val closedReason: String = "",
        /** Why this window's manual-code path is shut — ten wrong codes burned it,
         *  and an honest screen says so rather than showing a code
         *  that can only refuse. */
        val codeNote: String = "",
    ) {
        /**
         * The QR text and code are left out so logging a View doesn't print the credentials.
         */
        override fun toString() =
            "View(open=$open, expiresAt=$expiresAt, waiting=$waiting, approved=$approvedName, closed=$closedReason)"
    }

    /** A not-yet-decided submit waiting on the hub owner's tap.  Carries the request's
     *  one-time key (see [keyFor]). */
    class Pending(
        val requestId: String,
        internal val key: ByteArray,
        val via: PairVia,
        val info: PhoneInfo,
        val ip: String,
        val at: Long,
    ) {
        /**
         * The key is masked for the same reason.
         */
        override fun toString() = "Pending(requestId=$requestId, via=$via, info=$info, ip=$ip, key=…)"
    }

    /** The owner's verdict on a pending request (approve → grant,
     *  reject → reason). */
    sealed interface Outcome {
        data class Approved(val grant: PairGrant) : Outcome
        data class Rejected(val reason: String) : Outcome
    }

    // The window state — MUTATED ONLY under the monitor (every public fun below is
    // @Synchronized on `this`), so concurrent submits can't both slip past the
    // wrong-code limit.
    private class Window(
        val pairingId: String,
        val secret: ByteArray,                 // raw QR bytes, never shown as text
        val code: String,                      // the manual code
        val hubPair: EcKeyPair,                // this session's hub half
        val qrText: String,
        val expiresAt: Long,
        var allowCode: Boolean,
    ) {
        var codeFailures = 0
        var codeNote = ""
        var pending: Pending? = null
        var outcome: Outcome? = null           // set by the decision; UI reflects it
    }

    // Null means no window: never opened, closed, or expired.
    private var window: Window? = null
    private val _view = MutableStateFlow(View())
    val view: StateFlow<View> = _view.asStateFlow()

    /** Bumps on every state change; [await] wakes on it. */
    private val tick = MutableStateFlow(0L)

    /** Open a fresh window for this hub.  Replaces any previous one (a new QR is a
     *  new invitation — old codes die). */
    @Synchronized
    fun open(host: String, port: Int, hubId: String, allowCode: Boolean = true): View {
        val pairingId = LanCrypto.randomId(8)
        val secret = LanPrims.random(PairingV2.SECRET_BYTES)
        val w = Window(
            pairingId = pairingId,
            secret = secret,
            code = PairingV2.newManualCode(),
            hubPair = LanPrims.p256KeyPair(),
            qrText = PairingV2.encode(PairingV2.Link(host, port, hubId, pairingId, secret)),
            expiresAt = clock() + HubProtocol.PAIR_WINDOW_MS,
            allowCode = allowCode,
        )
        // Replacing the window drops any pending request, so that request's key is gone and its
        // await() ends with null.
        window = w
        publish()
        return _view.value
    }

    /** Close the window and record why.  Idempotent. */
    @Synchronized
    fun close(reason: String = "") {
        // close() clears the window itself, because publish() does nothing once the window is
        // null.
        window = null
        _view.value = View(closedReason = reason)
        tick.value++
    }

    /** The live window, or null after expiry (expiry closes it and records why). */
    private fun live(): Window? {
        val w = window ?: return null
        // Expiry is detected lazily on each access, never by a timer; at exactly expiresAt the
        // window already counts as expired.
        if (clock() >= w.expiresAt) {
            window = null
            // Bump tick so await() callers wake, see keyFor() return null, and stop waiting.
            _view.value = View(closedReason = EXPIRED)
            tick.value++
            return null
        }
        return w
    }

    // An approved window stays live until it expires or is closed, but it no longer counts as
    // open.
    @Synchronized fun isOpen(): Boolean = live()?.let { it.outcome !is Outcome.Approved } ?: false

    private fun publish() {
        val w = window ?: return
        val p = w.pending
        _view.value = View(
            open = true,
            qrText = w.qrText,
            code = w.code,
            expiresAt = w.expiresAt,
            allowCode = w.allowCode,
            waiting = if (p != null && w.outcome == null) p.info else null,
            waitingVia = if (p != null && w.outcome == null) p.via else null,
            waitingIp = if (p != null && w.outcome == null) p.ip else "",
            approvedName = if (w.outcome is Outcome.Approved) p?.info?.name ?: "" else "",
            codeNote = w.codeNote,
        )
        tick.value++
    }

    /** The phase-1 hello body (`/pair/hello`) — the phone needs the hub public key +
     *  pairingId BEFORE it can build a sealed request.  Null when no live window
     *  or the window is already approved. */
    @Synchronized
    fun hello(hubId: String): PairHello? {
        val w = live() ?: return null
        if (w.outcome is Outcome.Approved) return null
        // Milliseconds left; always positive, since live() just rejected an expired window.
        return PairHello(hubId, w.pairingId, w.hubPair.publicX963, w.expiresAt - clock())
    }

    /** Phase 2: open an incoming sealed submit (with the QR secret or — only while
     *  the hub still offers it — the manual code), enforce the rules, and either park
     *  it as [Pending] for the owner's decision or tell the phone why not.  On ANY
     *  tag failure we report [Submit.Wrong] and reveal nothing. */
    @Synchronized
    fun submit(body: Map<String, Any?>, ip: String): Submit {
        val w = live() ?: return Submit.Closed
        if (w.outcome is Outcome.Approved) return Submit.Closed
        if (w.pending != null && w.outcome == null) return Submit.Busy
        val opened = HubEnvelope.openPairRequest(body, w.pairingId, w.hubPair) { via ->
            when (via) {
                PairVia.QR -> w.secret
                // Null offers no key for the code path once it is shut or was never allowed.
                PairVia.CODE -> if (w.allowCode) w.code.encodeToByteArray() else null
            }
        } ?: run {
            // Count only CODE-looking failures toward the 10-strikes lockout; a QR
            // tag mismatch must not burn the manual path.
            if (HubEnvelope.pairVia(body) == PairVia.CODE && w.allowCode) {
                // Counts only while the code path is still offered; once shut, later CODE submits
                // return Wrong(codeShut = false) and add nothing.
                w.codeFailures++
                if (w.codeFailures >= HubProtocol.PAIR_MAX_FAILURES) {
                    w.allowCode = false
                    w.codeNote = TOO_MANY
                    // Publish so the screen swaps the dead code for codeNote.
                    publish()
                    return Submit.Wrong(codeShut = true)
                }
            }
            return Submit.Wrong(codeShut = false)
        }
        // A manual-CODE request may never claim OWNER: owner pairing always needs the QR.
        if (opened.via == PairVia.CODE && opened.info.wantRole == HubRole.OWNER) {
            return Submit.OwnerNeedsQr
        }
        val p = Pending(LanCrypto.randomId(10), opened.key, opened.via, opened.info, ip, clock())
        w.pending = p
        // A new submit is only reachable when nothing is undecided, so this also drops an earlier
        // Rejected outcome that clearRejected never cleared.
        w.outcome = null
        publish()
        return Submit.Ok(p.requestId)
    }

    /** The request's one-time key, while its window is live (debug render redacts it). */
    @Synchronized
    internal fun keyFor(requestId: String): ByteArray? =
        live()?.pending?.takeIf { it.requestId == requestId }?.key

    /**
     * Wait (bounded) for the owner's decision on [requestId] — the `/pair/answer`
     * long-poll.  Outcome null → timeout, or the window/session died mid-wait.
     */
    suspend fun await(requestId: String, timeoutMs: Long): Outcome? {
        // await() can't be @Synchronized because it suspends, so each check takes the monitor
        // separately; keyFor's own @Synchronized simply re-enters it.
        val immediate = synchronized(this) { outcomeFor(requestId) }
        if (immediate != null || synchronized(this) { keyFor(requestId) } == null) {
            // Outcome already decided, OR the request is gone entirely (window
            // expired/closed) — either way stop waiting NOW.
            return immediate
        }
        // tick is a StateFlow, so first{} tests its current value straight away; a decision made
        // between the checks above and this collection is still seen, not missed.
        return withTimeoutOrNull(timeoutMs) {
            tick.first {
                synchronized(this@HubPairing) { outcomeFor(requestId) != null || keyFor(requestId) == null }
            }
            // Re-read under the monitor: null here means the request vanished (expiry, close, or
            // replacement) rather than being decided.
            synchronized(this@HubPairing) { outcomeFor(requestId) }
        }
    }

    /** The decided outcome for [requestId], or null when still pending / gone.
     *  Callers hold the monitor. */
    private fun outcomeFor(requestId: String): Outcome? {
        val w = live() ?: return null
        val p = w.pending ?: return null
        return if (p.requestId == requestId) w.outcome else null
    }

    /** True while [requestId]'s handshake is still alive (window open, request
     *  still parked) — the /pair/answer poll's liveness check. */
    @Synchronized
    fun alive(requestId: String): Boolean = keyFor(requestId) != null

    /** The un-decided submit, for the owner approval dialog. */
    @Synchronized
    fun waiting(): Pending? {
        val w = live() ?: return null
        val p = w.pending ?: return null
        return if (w.outcome == null) p else null
    }

    /**
     * Record the owner's decision for [requestId].  Approve → [Outcome.Approved];
     * reject → [Outcome.Rejected].  Returns false when the request is no
     * longer pending (window closed/expired meanwhile, or already decided).
     */
    @Synchronized
    fun decide(requestId: String, outcome: Outcome): Boolean {
        val w = live() ?: return false
        val p = w.pending ?: return false
        if (p.requestId != requestId || w.outcome != null) return false
        w.outcome = outcome
        if (outcome is Outcome.Rejected) {
            // Drop the phone from the "waiting" slot so the owner can go again.
            publish()
            // publish() already leaves the waiting fields empty once an outcome is set; its main
            // effect here is bumping tick so a parked await() wakes and returns the Rejected
            // outcome.
            _view.value = _view.value.copy(waiting = null, waitingVia = null, waitingIp = "")
        } else publish()
        return true
    }

    /** After a rejection, clear the slot so the window is reusable. */
    @Synchronized
    internal fun clearRejected() {
        val w = live() ?: return
        // Only a rejection frees the slot; an approved window keeps refusing new submits.
        if (w.outcome is Outcome.Rejected) {
            w.pending = null
            w.outcome = null
            publish()
        }
    }

    companion object {
        /** Closed reason shown once the 10-minute window has expired. */
        const val EXPIRED = "ده دقیقه گذشت و پنجرهٔ «افزودنِ گوشی» بسته شد."
        // Wording for the anti-brute-force rule — ten wrong manual codes burn the
        // code path, and that must be understandable, not look like a bug.
        const val TOO_MANY =
            "چند رمزِ دستیِ نادرست پشتِ سرِ هم آمد و رمزِ دستیِ این پنجره " +
                "برای امنیت خاموش شد. اگر خودتان نبودید، کسی روی همین وای‌فای " +
                "حدس می‌زد. QR هنوز کار می‌کند؛ برای رمزِ تازه پنجره را دوباره " +
                "باز کنید."
    }
}
