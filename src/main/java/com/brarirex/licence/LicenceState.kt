package com.brarirex.licence

import com.brarirex.prefs.DeviceMode

/** Where the licence stands; the names travel to linked devices. */
enum class LicenceState { TRIAL, LICENSED, EXPIRED }

/** What the licence allows now, and what the licence screen shows of it. */
data class LicenceStatus(
    val state: LicenceState,
    val canWrite: Boolean,
    val watermark: Boolean,
    val mode: DeviceMode,
    val ledgerMoved: Boolean,
    val trialDaysLeft: Int?,
    val licensee: String?,
    /** True when this device follows the main device's licence. */
    val fromMain: Boolean,
)

/** The main device's licence as a linked device last heard it. */
data class MainLicence(val state: LicenceState, val writable: Boolean, val at: Long)

/** A write refused because the licence allows none. */
class LicenceRefused(message: String = READ_ONLY) : RuntimeException(message) {
    companion object {
        const val READ_ONLY = "دورهٔ آزمایشی تمام شده و دستگاهِ اصلی فقط‌خواندنی است؛ کلیدِ لایسنس را در تنظیمات ← لایسنس وارد کنید."
    }
}
