package com.brarirex.ui.vm

import com.brarirex.prefs.Settings

/**
 * Persisted login lockout — PIN brute-force defence:
 * 5 free tries, then escalating waits (30s → 1m → 2m → 4m … capped 15m).
 * Only delays further attempts; nothing is wiped. State is persisted in settings;
 * a lock further than 15 min ahead (e.g. after a clock jump) is clamped to 15 min.
 */
object PinLockout {
    const val FREE_TRIES = 5
    const val FIRST_LOCK_MS = 30_000L
    const val MAX_LOCK_MS = 15 * MINUTE_MS

    private const val FILE = "auth_prefs"
    private fun key(id: String) = "fails_$id"

    data class State(val fails: Int, val until: Long)

    fun state(settings: Settings, id: String): State {
        val raw = settings.getString(FILE, key(id)) // "fails|until"
        val parts = raw.split('|')
        /**
         * Missing or malformed stored text reads as 0 fails, unlocked; negative parts become 0.
         */
        return State(parts.getOrNull(0)?.toIntOrNull()?.coerceAtLeast(0) ?: 0,
                     parts.getOrNull(1)?.toLongOrNull()?.coerceAtLeast(0) ?: 0)
    }

    /** Absolute epoch-ms the account is locked until, or 0 when open. */
    fun lockedUntil(settings: Settings, id: String, now: Long): Long {
        val s = state(settings, id)
        if (s.until <= now) return 0L
        if (s.until - now > MAX_LOCK_MS) { // clock jumped back — clamp the wait
            val capped = now + MAX_LOCK_MS
            // The clamp is written back so later reads agree.
            settings.putString(FILE, key(id), "${s.fails}|$capped")
            return capped
        }
        return s.until
    }

    /** Records one wrong PIN; returns the new lock-until (0 while still in free tries). */
    fun fail(settings: Settings, id: String, now: Long): Long {
        val fails = state(settings, id).fails + 1
        // Fails 1–4 leave the account open; the fifth wrong PIN sets the first 30 s lock.
        val until = if (fails < FREE_TRIES) 0L else now + lockFor(fails)
        settings.putString(FILE, key(id), "$fails|$until")
        return until
    }

    fun clear(settings: Settings, id: String) {
        settings.remove(FILE, key(id))
    }

    fun lockFor(fails: Int): Long {
        if (fails < FREE_TRIES) return 0L
        var m = FIRST_LOCK_MS
        // Doubles once per fail past the free tries: 5 → 30 s, 6 → 1 m, 7 → 2 m; 10 would give 16
        // m, so the cap returns 15 m.
        repeat(fails - FREE_TRIES) { m *= 2; if (m >= MAX_LOCK_MS) return MAX_LOCK_MS }
        return m.coerceAtMost(MAX_LOCK_MS)
    }
}
