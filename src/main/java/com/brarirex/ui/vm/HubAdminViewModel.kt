package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarirex.AppVersion
import com.brarirex.data.entities.LanDevice
import com.brarirex.data.entities.LanHubRow
import com.brarirex.data.entities.LegacyMode
import com.brarirex.data.entities.RequestTime
import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.entities.clockSuspect
import com.brarirex.data.repo.Repo
import com.brarirex.lan.HubPairing
import com.brarirex.lan.HubRole
import com.brarirex.lan.LanHub
import com.brarirex.lan.LanPeers
import com.brarirex.ui.format.fa
import com.brarirex.util.nowMillis

import kotlin.comparisons.compareBy

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * ناظر کارگاه. ایستگاهِ کاریِ مدیر/مسئول — تصمیم‌ها + مدیریتِ همگام‌سازی.
 */
class HubAdminViewModel(
    private val repo: Repo,
    private val hub: LanHub = LanHub.shared,
    private val access: () -> Access = { CurrentAccess.value },
    private val clock: () -> Long = { nowMillis() },
) : ViewModel() {

    // آیا نسخهٔ گوشی از نسخهٔ این دستگاه عقب است؟
    companion object {
        fun outdated(phone: String, here: String = AppVersion.current): Boolean = AppVersion.isBehind(phone, here)
    }

    // ——— وضعیت‌های کارگاه ———
    val hubState: StateFlow<LanHub.State> = hub.state
    val pairing: StateFlow<HubPairing.View> = hub.pairing
    /** گوشی‌های این کارگاه + وضعیت زندۀ دیده‌شدن (LanPeers). */
    val seen: StateFlow<LanPeers.Seen> = hub.seen
    /** دستگاه‌های این کارگاه (LanDevice). */
    val devices: StateFlow<List<LanDevice>> = repo.observeLanDevices()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val pending: StateFlow<List<SyncRequest>> = repo.observePendingRequests()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /** ردیفِ کارگاهِ همین دستگاه (از جمله سیاستِ نسخهٔ قدیم). */
    val hubRow: StateFlow<LanHubRow?> = repo.observeHubRow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)
    /** نام‌های شناختهٔ کارگاه (خیاط‌ها، بازرس‌ها، کارکنان)، بی‌تکرار و بی‌خالی. */
    val people: StateFlow<List<String>> = combine(
        repo.observeTailors(), repo.observeInspectors(), repo.observeStaff(),
    ) { t, i, s ->
        val names = t.map { "[${it.code}] ${it.name}" } + i.map { "[${it.code}] ${it.name}" } + s.map { it.name.trim() }
        // Tailor and inspector entries carry a bracketed code and so are never blank; only trimmed
        // staff names can be dropped as blank. distinct keeps the first occurrence in tailor,
        // inspector, staff order.
        names.filter { it.isNotBlank() }.distinct()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /** ساعتِ این دستگاه، هر ثانیه. */
    val now: StateFlow<Long> = flow { while (true) { emit(clock()); delay(1000) } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), clock())

    // آخرین پیامِ نتیجهٔ یک کار (متن، خطا بودن).
    private val _message = MutableStateFlow<Pair<String, Boolean>?>(null)
    val message: StateFlow<Pair<String, Boolean>?> = _message.asStateFlow()
    fun clearMessage() { _message.value = null }
    // A newer message replaces the previous one; the Boolean marks an error.
    private fun say(text: String, error: Boolean = false) { _message.value = text to error }

    // قفل: تا یک کار تمام نشده، کارِ دیگری شروع نمی‌شود.
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    /** مدیریتِ کارگاه مجاز است؟ اگر نه، پیامِ خطا می‌دهد. */
    private fun manager(): Boolean = WorkshopLinkAccess.canRunHub(access()).also {
        // On refusal the error message is already set here, so callers only need to return.
        if (!it) say("این کار با مدیر است، یا با کسی که مدیر اجازه‌اش را داده.", error = true)
    }

    // A second call while another task is running is dropped without any message. The check and
    // the set have no suspension point between them, so two tasks cannot both pass. The flag is
    // cleared in finally, so a failing task does not leave the screen locked.
    private fun work(block: suspend () -> Unit): Job = viewModelScope.launch {
        if (_busy.value) return@launch
        _busy.value = true
        try { block() } finally { _busy.value = false }
    }

    // ——— جفت‌سازی ———

    fun openPairing(allowCode: Boolean = true) {
        if (manager()) {
            // A null result is reported as the hub being off or off the network.
            if (hub.openPairing(allowCode) == null)
                say("اول «کارگاهِ وصل» باید روشن باشد (و این دستگاه به وای‌فای یا شبکهٔ کارگاه وصل).", error = true)
        }
    }
    fun closePairing() { if (manager()) hub.closePairing() }

    fun approvePairing(role: HubRole, person: String) = work {
        if (!manager()) return@work
        hub.approvePairing(role, person)?.let { say(it, error = true) }
            ?: say("جفت شد. گوشی همین حالا کلیدش را می‌گیرد.")
    }
    fun rejectPairing() { if (manager()) { if (hub.rejectPairing()) say("درخواستِ جفت شدن رد شد.") } }

    // ——— مدیریتِ دستگاه‌ها ———

    /** دسترسیِ یک گوشی را برمی‌دارد. */
    fun revoke(d: LanDevice) = work {
        if (!manager()) return@work
        if (hub.revokeDevice(d.deviceId))
            say("دسترسیِ «${d.name}» برداشته شد؛ همگام‌سازیِ بعدی‌اش رد می‌شود.")
        else say("دسترسیِ «${d.name}» برداشته نشد (شاید پیش‌تر برداشته شده).", error = true)
    }

    /**
     * نقشِ یک گوشی عوض می‌شود. نقشِ «صاحب» از اینجا به گوشیِ دیگری داده نمی‌شود — فقط با جفت‌کردنِ دوباره با QR.
     */
    fun changeRole(d: LanDevice, role: HubRole, person: String) = work {
        if (!manager()) return@work
        // A phone that is already owner may keep that role, but no other phone can be raised to
        // owner here.
        if (role == HubRole.OWNER && HubRole.of(d.role) != HubRole.OWNER) {
            say("گوشیِ صاحبِ کار را از نو با QR جفت کنید؛ نقشِ گوشیِ دیگر صاحب‌کار نمی‌شود.", error = true)
            return@work
        }
        if (repo.changeLanDeviceRole(d.deviceId, role, person))
            say("نقشِ «${d.name}» عوض شد.")
        else say("نقش عوض نشد — برای گوشیِ کارگر، کارگرش را انتخاب کنید.", error = true)
    }

    /**
     * سیاستِ پذیرشِ گوشی‌های نسخهٔ قدیم را عوض می‌کند؛ اگر سرویسِ کارگاه روشن است از راهِ آن، وگرنه مستقیم در ردیفِ کارگاه.
     */
    fun setLegacy(mode: LegacyMode) = work {
        if (!manager()) return@work
        val svc = hub.hubService()
        if (svc != null) svc.updateIdentity { it.copy(legacyV1 = mode.name) }
        else repo.updateHubRow { it.copy(legacyV1 = mode.name) }
        say(
            when (mode) {
                LegacyMode.ON -> "گوشی‌های نسخهٔ قدیم پذیرفته می‌شوند."
                LegacyMode.OFF -> "گوشی‌های نسخهٔ قدیم دیگر پذیرفته نمی‌شوند و پیامِ «به‌روز کنید» می‌گیرند."
                LegacyMode.AUTO -> "خودکار: تا ۳۰ روز پس از آخرین گوشیِ نسخهٔ قدیم."
            }
        )
    }

    fun confirmHere() = work {
        if (!manager()) return@work
        hub.confirmHere()?.let { twin ->
            say("دستگاهِ دیگری در نشانیِ $twin هنوز با همین دفتر جواب می‌دهد؛ اول آن را خاموش کنید.", error = true)
        } ?: say("این دستگاه حالا مرکزِ کارگاه است؛ گوشی‌ها خودشان دوباره پیدایش می‌کنند.")
    }

    // ——— تصمیم‌گیری ———

    fun approve(r: SyncRequest, time: RequestTime = RequestTime.AUTO) = work {
        // Permission is not checked here; access() is passed on and any refusal comes back as the
        // error text.
        RequestDecisions.approve(repo, access(), r, time)?.let { say(it, error = true) }
            ?: say("تأیید و ثبت شد.")
    }

    fun reject(r: SyncRequest) = work {
        RequestDecisions.reject(repo, access(), r)?.let { say(it, error = true) }
            ?: say("درخواست رد شد.")
    }

    /**
     * همهٔ درخواست‌های حضورِ در صف را (جز آن‌هایی که ساعتشان مشکوک است) به ترتیبِ زمان تأیید می‌کند؛
     * اگر worker داده شود، فقط برای همان کارگر.
     */
    fun approveAllAttendance(worker: String?) = work {
        if (!WorkshopLinkAccess.canDecide(access(), "ATTENDANCE_IN")) {
            say("این کار با مدیر است، یا با کسی که مدیر اجازه‌اش را داده.", error = true)
            return@work
        }
        // Requests are approved oldest first by the phone's own time, falling back to creation
        // time when it is missing, with id breaking ties. For example, two requests with equal
        // clientAt go in id order. Requests flagged by clockSuspect are left for a manual
        // decision.
        val targets = repo.observePendingRequests().first()
            .filter { it.type == "ATTENDANCE_IN" || it.type == "ATTENDANCE_OUT" }
            .filter { !clockSuspect(it) }
            .filter { worker == null || it.worker == worker }
            .sortedWith(compareBy({ (it.clientAt ?: it.createdAt) }, { it.id }))
        var ok = 0
        var deferred = 0
        for (r in targets) {
            // شاید در این فاصله جای دیگری به آن رسیدگی شده باشد.
            if (repo.observePendingRequests().first().none { it.id == r.id }) continue
            // A non-null result means the request could not be recorded and stays in the queue; it
            // is counted as deferred, not lost.
            if (repo.approveRequest(r.id) == null) ok++ else deferred++
        }
        say(
            if (deferred == 0) "${ok.fa()} حضور تأیید شد."
            else "${ok.fa()} حضور تأیید شد؛ ${deferred.fa()} تا ثبت‌شدنی نبود و در صندوق ماند (دلیل روی کارتش).",
            // اگر همه ثبت نشدند، پیام به‌صورتِ خطا نشان داده می‌شود.
            error = deferred > 0,
        )
    }
}
