/*
 * Drives the workshop computer's link screen. ui combines the hub's state, the last message and a
 * prefs counter, and rebuilds WorkshopLinkUi on the IO dispatcher because it reads local addresses
 * and stored prefs. Every command first passes manager(), which posts a refusal when the current
 * access may not run the hub. turnOn, approve and reject go through work, which drops a call while
 * another is running and exposes this as busy. A message stays until clearMessage or the next say
 * replaces it.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.repo.Repo
import com.brarirex.lan.LanHost
import com.brarirex.lan.LanHub
import com.brarirex.lan.PairingV2
import com.brarirex.licence.LicenceGate
import com.brarirex.prefs.DeviceMode
import com.brarirex.prefs.LanPrefs
import com.brarirex.prefs.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The workshop computer's side of the link: sharing on and off, the LAN code, and the workers'
 * requests decided through [RequestDecisions].
 */
class WorkshopLinkViewModel(
    private val settings: Settings,
    private val repo: Repo,
    private val host: LanHost,
    private val hub: LanHub = LanHub.shared,
    private val access: () -> Access = { CurrentAccess.value },
) : ViewModel() {
    // Text paired with whether it is an error; null shows no message.
    private val message = MutableStateFlow<Pair<String, Boolean>?>(null)
    /** Bumped when the prefs change, so [ui] reads them again. */
    private val prefs = MutableStateFlow(0)

    val ui: StateFlow<WorkshopLinkUi> = combine(hub.state, message, prefs) { st, msg, _ ->
        val ip = host.localIp()
        WorkshopLinkUi(
            kind = host.kind, mode = LanPrefs.mode(settings), serving = st.serving, hubOff = st.off,
            ip = ip, alternatives = host.localIps() - listOfNotNull(ip).toSet(),
            code = LanPrefs.code(settings), deviceName = host.deviceName,
            message = msg?.first, isError = msg?.second == true,
        )
    }.flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), WorkshopLinkUi(kind = host.kind))

    // Requests from workers that still wait for a decision, empty until the Repo's first emission.
    val pending: StateFlow<List<SyncRequest>> = repo.observePendingRequests()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // True while a work block runs; turnOff and newCode neither set it nor wait for it.
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    fun clearMessage() { message.value = null }
    private fun say(text: String, error: Boolean = false) { message.value = text to error }

    // A call made while busy returns at once and its block never runs. The finally clears busy
    // even when the block throws.
    private fun work(block: suspend () -> Unit) = viewModelScope.launch {
        if (_busy.value) return@launch
        _busy.value = true
        try { block() } finally { _busy.value = false }
    }

    // On refusal this posts NOT_YOURS as an error, so callers only need to return.
    private fun manager(): Boolean = WorkshopLinkAccess.canRunHub(access()).also {
        if (!it) say(WorkshopLinkAccess.NOT_YOURS, error = true)
    }

    // Saves the mode, hands it to LicenceGate, then bumps prefs so ui re-reads the stored prefs.
    // The counter's value is ignored; only its change makes combine emit again.
    private fun setMode(mode: DeviceMode) {
        LanPrefs.setMode(settings, mode)
        LicenceGate.update { it.copy(mode = mode) }
        prefs.value++
    }

    /** Makes this computer the workshop's hub and starts sharing; a missing code is made first. */
    fun turnOn() = work {
        if (!manager()) return@work
        // A blank code is replaced before the mode changes and the hub starts, so the hub never
        // starts without one.
        if (LanPrefs.code(settings).isBlank()) LanPrefs.setCode(settings, newLanCode())
        setMode(DeviceMode.MAIN)
        // On failure the hub state's off reason is turned into text by hubOffText; when that gives
        // null, a general failure message is shown.
        val ok = withContext(Dispatchers.IO) { hub.start(settings, host) }
        if (ok) say("اشتراک روشن شد؛ گوشی‌ها حالا می‌توانند وصل شوند.")
        else say(hubOffText(hub.state.value.off) ?: "اشتراک روشن نشد.", error = true)
    }

    /** Stops sharing and returns this computer to single-device use. */
    fun turnOff() {
        // Runs at once even while busy.
        if (!manager()) return
        hub.stop()
        setMode(DeviceMode.STANDALONE)
        say("اشتراک خاموش شد.")
    }

    /** A fresh LAN code, applied to the running hub. */
    fun newCode() {
        if (!manager()) return
        // The new code is saved, given to the running hub, and shown both in ui and in the
        // message.
        val code = newLanCode()
        LanPrefs.setCode(settings, code)
        hub.changeCode(code)
        prefs.value++
        say("رمزِ تازه: $code")
    }

    // At most the first six characters of PairingV2's manual code.
    private fun newLanCode() = PairingV2.newManualCode().take(6)

    // RequestDecisions returns null when the decision went through, or the refusal text otherwise.
    fun approve(r: SyncRequest) = work {
        RequestDecisions.approve(repo, access(), r)?.let { say(it, error = true) } ?: say("تأیید و ثبت شد.")
    }

    fun reject(r: SyncRequest) = work {
        RequestDecisions.reject(repo, access(), r)?.let { say(it, error = true) } ?: say("درخواست رد شد.")
    }
}
