package com.brarirex.lan

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * آخرین زمانِ پذیرفته‌شدنِ هر همتا. وقتی تعداد از [cap] بیشتر شود، قدیمی‌ترین
 * همتاها کنار گذاشته می‌شوند.
 */
class LanPeers(
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val cap: Int = MAX_PEERS,
) {
    private val _seen = MutableStateFlow(Seen())
    val seen: StateFlow<Seen> = _seen.asStateFlow()

    data class Seen(val lastOk: Map<String, Long> = emptyMap()) {
        /** شمار همتاهایی که از لحظهٔ [since] به بعد پذیرفته شده‌اند. */
        fun countSince(since: Long): Int = lastOk.values.count { it >= since }

        val lastAt: Long?
            get() = lastOk.values.maxOrNull()
    }

    fun accepted(peer: String) {
        // The clock is read before taking the lock.
        val now = clock()
        // Read-copy-publish must not interleave, or a concurrent accept is lost.
        synchronized(this) {
            // حذف و درجِ دوباره، همتا را به انتهای ترتیبِ درج می‌برد
            val next = LinkedHashMap(_seen.value.lastOk)
            next.remove(peer)
            next[peer] = now
            // Evicts the least recently accepted peer first.
            while (next.size > cap) next.remove(next.keys.first())
            _seen.value = Seen(next)
        }
    }

    companion object {
        const val MAX_PEERS = 256
    }
}
