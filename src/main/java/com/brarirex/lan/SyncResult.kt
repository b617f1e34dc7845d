package com.brarirex.lan

/** Outcome of a worker-phone sync. */
sealed interface SyncResult {
    /**
     * Every sync outcome is one of these six cases, so a when over SyncResult needs no else
     * branch.
     */
    data class Ok(val reply: SyncReply, val offsetMs: Long) : SyncResult
    data class Unreachable(val message: String) : SyncResult
    data class Unpaired(val message: String) : SyncResult
    /** Carries the server's time when the clocks disagree. */
    data class Clock(val serverTime: Long) : SyncResult
    data class Blocked(val message: String) : SyncResult
    data class Failed(val message: String) : SyncResult
}
