package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.AppVersion
import com.brarirex.lan.DebtLine
import com.brarirex.lan.HubClientState
import com.brarirex.lan.HubCommand
import com.brarirex.lan.HubRole
import com.brarirex.lan.HubSession
import com.brarirex.lan.PhoneInfo
import com.brarirex.lan.DeviceName
import com.brarirex.lan.RequestLine
import com.brarirex.lan.WorkLine
import com.brarirex.licence.LicenceGate
import com.brarirex.prefs.DeviceMode
import com.brarirex.prefs.LanPrefs
import com.brarirex.prefs.Settings
import com.brarirex.ui.format.fa
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * A phone's view of the workshop computer. It wraps the [HubSession] that owns
 * the connection and gives the screens short actions. Every action queues a
 * command and the session ships it.
 */
class HubClientViewModel(
    private val session: HubSession,
    /** The phone's own preferences, so the ledger choice can persist. */
    private val settings: Settings,
    /** Whether this phone already keeps its own ledger. Defaults to false. */
    private val hasLocalData: suspend () -> Boolean = { false },
    /** Fired once pairing succeeded and the choice has been saved. */
    private val onPaired: (LedgerChoice) -> Unit = {},
) : ViewModel() {

    /** The whole link state, straight from the session — the screen just renders it. */
    val state: StateFlow<HubClientState> = session.state

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /** A short note after an action — a confirmation, or what went wrong. */
    private val _message = MutableStateFlow<Pair<String, Boolean>?>(null) // text to isError
    val message: StateFlow<Pair<String, Boolean>?> = _message.asStateFlow()

    /** Whether this phone keeps its own ledger; null until it has been checked. */
    private val _localData = MutableStateFlow<Boolean?>(null)
    val localData: StateFlow<Boolean?> = _localData.asStateFlow()

    fun clearMessage() { _message.value = null }
    private fun say(text: String, error: Boolean = false) { _message.value = text to error }

    /** Check once for a local ledger; a failed check counts as none. */
    init {
        viewModelScope.launch {
            // A check that throws counts as no ledger, so localData does not stay null.
            _localData.value = runCatching { hasLocalData() }.getOrDefault(false)
        }
    }

    /** Poll the office: retry the link now, then sync every 15 seconds. */
    suspend fun poll() {
        // This never returns by itself; it stops only when the calling coroutine is cancelled.
        session.retryNow()
        while (true) {
            delay(15_000)
            session.sync()
        }
    }

    /** A one-shot pull, for when the user comes back to the screen. */
    fun refresh() = viewModelScope.launch { session.retryNow() }

    /** Who this phone says it is when it pairs. */
    private fun info(role: HubRole) = PhoneInfo(
        DeviceName.current,
        "",
        AppVersion.current,
        role,
    )

    fun pairWithLink(raw: String, role: HubRole, choice: LedgerChoice) =
        pair(choice) { session.pairWithLink(raw, info(role)) }

    fun pairWithCode(host: String, code: String, role: HubRole, choice: LedgerChoice) =
        pair(choice) { session.pairWithCode(host, code, info(role)) }

    private fun pair(choice: LedgerChoice, run: suspend () -> String?) = viewModelScope.launch {
        // Both checks run on viewModelScope's main dispatcher with no suspension before the flag
        // is set, so a second tap while a pairing runs is dropped rather than starting a parallel
        // pairing.
        if (_busy.value) return@launch
        // The earlier note is cleared so a stale error is not shown during the new attempt.
        _busy.value = true; _message.value = null
        try {
            val err = run()
            if (err != null) say(err, error = true)
            else {
                // The choice is saved before onPaired fires, so the callback always sees the new
                // mode in prefs and in LicenceGate.
                applyLedgerChoice(choice)
                onPaired(choice)
                say(PAIRED)
            }
        } finally {
            // In finally, so a thrown or cancelled pairing still frees the busy flag and later
            // attempts are not blocked.
            _busy.value = false
        }
    }

    /** Persist and apply what the answer actually was. */
    private fun applyLedgerChoice(choice: LedgerChoice) {
        // MOVE gives WORKER with the ledger moved, SEPARATE gives STANDALONE without it, and any
        // other choice gives WORKER without it.
        val moved = choice == LedgerChoice.MOVE
        val mode = if (choice == LedgerChoice.SEPARATE) DeviceMode.STANDALONE else DeviceMode.WORKER
        LanPrefs.setLedgerMoved(settings, moved)
        LanPrefs.setMode(settings, mode)
        // The prefs and LicenceGate are written with the same pair, so the running gate and the
        // saved settings agree.
        LicenceGate.update { it.copy(mode = mode, ledgerMoved = moved) }
    }

    /** Abandon a pairing that is still in progress. */
    fun cancelPairing() = session.cancelPairing()

    /** Cut the link from this phone's side — it stops reaching the office. */
    fun forget() {
        session.forget()
        // Resets the same three places as applyLedgerChoice does for SEPARATE, so the phone falls
        // back to standalone with no moved ledger.
        LanPrefs.setLedgerMoved(settings, false)
        LanPrefs.setMode(settings, DeviceMode.STANDALONE)
        LicenceGate.update { it.copy(mode = DeviceMode.STANDALONE, ledgerMoved = false) }
        say(FORGOTTEN)
    }

    // ---- actions: each queues a command, the session ships it ----

    private fun queue(cmd: HubCommand, payload: Map<String, Any?>, shown: String, done: String) {
        // enqueue returns an error text or null. On an error the user sees it, and neither the
        // confirmation nor the sync happens.
        session.enqueue(cmd, payload, shown)?.let { say(it, error = true); return }
        say(done)
        viewModelScope.launch { session.sync() }   // send it promptly, not on the next poll
    }

    /** "I am in". */
    fun checkIn() = queue(
        HubCommand.ATTENDANCE_IN, emptyMap(), "ورود",
        done = "«ورود» در صف نشست و فرستاده می‌شود.",
    )

    /** "I am out". */
    fun checkOut() = queue(
        HubCommand.ATTENDANCE_OUT, emptyMap(), "خروج",
        done = "«خروج» در صف نشست و فرستاده می‌شود.",
    )

    /** Report how many of an assigned task are finished. It counts towards pay
     *  only once the employer confirms the delivery. The quantity must be from 1
     *  up to what was assigned. */
    fun reportDone(w: WorkLine, qty: Int) {
        // If the assignment's qty is below 1 the range is empty and every report is refused.
        if (qty !in 1..w.qty) {
            say("شمار باید از ۱ تا ${w.qty.fa()} باشد.", error = true); return
        }
        queue(
            HubCommand.SEWING_DONE,
            mapOf("assignmentId" to w.id, "qty" to qty.toLong()),
            "${w.orderCode} — ${qty.fa()} عدد",
            done = "اعلامِ تحویل در صف نشست؛ تا کارفرما تأیید نکند در کارمزد نمی‌نشیند."
        )
    }

    /** A short text note to the office, cut to 300 characters. */
    fun sendNote(text: String) {
        val t = text.trim()
        // A blank or whitespace-only note is dropped without any message.
        if (t.isEmpty()) return
        // The office gets at most 300 characters while the queue shows 40. A 500-character note
        // sends its first 300.
        queue(
            HubCommand.NOTE, mapOf("text" to t.take(300)),
            shown = "پیام: ${t.take(40)}",
            done = "پیام در صف نشست.",
        )
    }

    /** Approve a worker's request, optionally with a time. */
    fun approve(r: RequestLine, time: String? = null) = queue(
        HubCommand.APPROVE_REQUEST,
        buildMap { put("requestId", r.id); if (time != null) put("time", time) },
        shown = "تأیید: ${r.worker} — ${r.summary}",
        done = "تأیید فرستاده شد.",
    )

    /** Reject a worker's request with a note. */
    fun reject(r: RequestLine) = queue(
        HubCommand.REJECT_REQUEST, mapOf("requestId" to r.id, "note" to "رد از گوشیِ صاحبِ کار"),
        shown = "رد: ${r.worker} — ${r.summary}",
        done = "رد فرستاده شد.",
    )

    /** A collection-follow-up outcome for a customer who owes. */
    fun followUp(d: DebtLine, outcome: String, days: Int = 0) = queue(
        HubCommand.DEBT_FOLLOW_UP, mapOf(
            "customer" to d.customer, "outcome" to outcome, "untilDays" to days.toLong(),
        ),
        shown = "پیگیری: ${d.customer}",
        done = "نتیجهٔ پیگیری فرستاده شد.",
    )

    /** Clear answered work off the phone's view. */
    fun clearFinished() = session.clearFinished()

    private companion object {
        const val PAIRED = "جفت شد. از این پس کارهای این گوشی به کامپیوترِ کارگاه می‌رود."
        const val FORGOTTEN = "این گوشی از کامپیوترِ کارگاه جدا شد."
    }
}
