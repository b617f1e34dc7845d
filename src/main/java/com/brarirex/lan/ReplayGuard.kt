package com.brarirex.lan

import kotlin.math.abs

/**
 * نگهبان در برابر «پخش مجدد» (replay): جلوگیری از آن‌که همان درخواستِ
 * رمزگذاری‌شده — که رمزگشایی‌اش هم موفق است — دوباره پذیرفته شود.
 *
 * منطق: هر پیام دارای nonce و t (ms) است.
 *  - تازگی: |سرورTime − t| باید ≤ فاصلهٔ زمانی باشد؛ پیام قدیمی ضبط‌شده رد می‌شود.
 *  - یکتایی: همان nonce برای یک دستگاه دوبار پذیرفته نمی‌شود.
 *
 * nonceهای «تازه‌دیده» در حافظه‌اند با TTL ≥ 2×پنجرهٔ تازگی؛ پیامی که
 * از پنجرهٔ تازگی بیرون افتاده به هر حال رد می‌شود، پس نیازی به نگه‌داشتن
 * بیشتر نیست و حافظه کران‌دار می‌ماند.
 */
class ReplayGuard(
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val windowMs: Long = HubProtocol.TIME_WINDOW_MS,      // ±۱۰ دقیقه
    private val keepMs: Long = HubProtocol.NONCE_KEEP_MS,        // دست‌کم ۲× پنجرهٔ تازگی
    private val maxPerDevice: Int = MAX_PER_DEVICE,
) {
    init {
        // A nonce accepted at server time `now` may carry t up to now+window, and a replay of it
        // stays fresh until about now+2×window. The entry must outlive that, e.g. 2×10 min = 20
        // min ≤ 25 min.
        require(keepMs >= 2 * windowMs) {
            "nonce \u0628\u0627\u06cc\u062f \u062f\u0633\u062a\u200c\u06a9\u0645 \u0628\u0647 \u067e\u0647\u0646\u0627\u06cc \u0628\u0627\u0632\u0647\u0654 \u0632\u0645\u0627\u0646 \u0628\u0647 \u06cc\u0627\u062f \u0628\u0645\u0627\u0646\u062f"
        }
    }

    sealed interface Verdict {
        data object Ok : Verdict
        data class Stale(val serverTime: Long) : Verdict
        data object Replay : Verdict
        /** جدول nonceهای این دستگاه پر است. */
        data object Full : Verdict
    }

    /** nonceهای دیده‌شده به‌ازای هر دستگاه ← زمان انقضا. */
    private val seen = HashMap<String, LinkedHashMap<String, Long>>()

    /** بررسی فقط تازگی (بدون ثبت nonce). */
    fun timeOk(time: Long): Verdict {
        val now = clock()
        return if (abs(time - now) <= windowMs) Verdict.Ok else Verdict.Stale(now)
    }

    @Synchronized
    fun admit(deviceId: String, nonce: ByteArray, time: Long): Verdict {
        val now = clock()
        // Stale messages are rejected before the table is touched, so they never record a nonce.
        if (abs(time - now) > windowMs) return Verdict.Stale(now)
        val mine = seen.getOrPut(deviceId) { LinkedHashMap() }
        // پاکسازی منقضی‌ها
        val it = mine.entries.iterator()
        // Stopping at the first live entry relies on expiries being inserted in nondecreasing
        // order, which holds while clock() does not go backwards.
        while (it.hasNext() && it.next().value <= now) it.remove()
        // ByteArray compares by identity, so the nonce is turned into a string key.
        val key = LanCrypto.b64(nonce)
        if (mine.containsKey(key)) return Verdict.Replay
        // prune منقضی‌ها کافی نبود → انصراف، نه برکناری یک nonceِ هنوز تازه.
        if (mine.size >= maxPerDevice) return Verdict.Full
        mine[key] = now + keepMs
        return Verdict.Ok
    }

    /** پاک‌سازی nonceهای یک دستگاه. */
    @Synchronized
    fun forget(deviceId: String) { seen.remove(deviceId) }

    companion object { const val MAX_PER_DEVICE = 4096 }
}
