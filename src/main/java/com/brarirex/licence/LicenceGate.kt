package com.brarirex.licence

import com.brarirex.prefs.DeviceMode
import com.brarirex.prefs.LanPrefs
import com.brarirex.prefs.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.Base64

/**
 * The licence check. A fresh install runs a trial; documents carry the trial watermark; when the
 * trial is over the main device is read-only. A key binds to this machine's code and must carry the
 * vendor's signature; no vendor public key ships with this build, so every key is refused.
 */
object LicenceGate {
    const val TRIAL_DAYS = 30
    private const val DAY_MS = 24 * 60 * 60_000L
    private const val FILE = "licence"

    /** What the status is computed from. */
    data class Inputs(
        val mode: DeviceMode = DeviceMode.STANDALONE,
        val ledgerMoved: Boolean = false,
        val trialStart: Long = 0L,
        val now: Long = 0L,
        val main: MainLicence? = null,
    )

    private var inputs = Inputs()
    private val _status = MutableStateFlow<LicenceStatus?>(null)

    /** Null until [load] has run. */
    val status: StateFlow<LicenceStatus?> = _status

    /** A linked device whose ledger moved follows the main device's report. */
    var onMainReport: ((MainLicence) -> Unit)? = { main -> update { it.copy(main = main) } }

    fun current(): LicenceStatus? = _status.value

    fun watermark(): Boolean = current()?.watermark ?: true

    /** Loads the licence at start-up; the first start begins the trial. */
    fun load(settings: Settings, now: Long = System.currentTimeMillis()) {
        val start = settings.getLong(FILE, "trial_start").takeIf { it > 0 }
            ?: now.also { settings.putLong(FILE, "trial_start", it) }
        update { Inputs(LanPrefs.mode(settings), LanPrefs.ledgerMoved(settings), start, now, it.main) }
    }

    @Synchronized
    fun update(change: (Inputs) -> Inputs) {
        inputs = change(inputs)
        _status.value = statusOf(inputs)
    }

    fun statusOf(i: Inputs): LicenceStatus {
        val main = i.main
        if (i.mode == DeviceMode.WORKER && i.ledgerMoved && main != null) {
            return LicenceStatus(main.state, main.writable, main.state != LicenceState.LICENSED,
                i.mode, true, null, null, fromMain = true)
        }
        val used = i.now - i.trialStart
        // A clock set back before the trial's start does not give the trial back.
        val left = if (used < 0) 0 else TRIAL_DAYS - (used / DAY_MS).toInt()
        val state = if (left > 0) LicenceState.TRIAL else LicenceState.EXPIRED
        return LicenceStatus(state, canWrite = state == LicenceState.TRIAL, watermark = true,
            mode = i.mode, ledgerMoved = i.ledgerMoved, trialDaysLeft = left.coerceAtLeast(0), licensee = null, fromMain = false)
    }

    /**
     * Checks an entered key against [machineCode]; returns why it is refused. A key is
     * base64 of "machine code|licensee|signature"; the signature needs the vendor's public key.
     */
    fun check(key: String, machineCode: String): String {
        val parts = runCatching { String(Base64.getDecoder().decode(key.trim().replace("-", ""))) }
            .getOrNull()?.split('|')
        return when {
            parts == null || parts.size != 3 || parts.any { it.isBlank() } -> "این کلید درست نیست."
            parts[0] != machineCode -> "این کلید برای دستگاهِ دیگری است."
            else -> "امضای این کلید را نمی‌توان بررسی کرد؛ این نسخه کلیدِ عمومیِ فروشنده را ندارد."
        }
    }
}
