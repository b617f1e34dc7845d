package com.brarirex.ui.vm

import com.brarirex.lan.PairingV2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One-shot holder for a pairing deep link, kept until a screen takes it.
 */
object HubDeepLink {
    /**
     * Only one link is held; a later accepted offer replaces an untaken one.
     */
    private val _pending = MutableStateFlow<String?>(null)

    /** The held link, if any; cleared by [take]. */
    val pending: StateFlow<String?> = _pending.asStateFlow()

    /** Store [raw] if it looks like this app's own pairing link; ignore otherwise. */
    fun offer(raw: String) {
        // The check runs on the untrimmed text, and a rejected link leaves any held one in place.
        if (PairingV2.looksLikeOurs(raw)) _pending.value = raw.trim()
    }

    /** Read and clear the held link. */
    fun take(): String? = _pending.value.also { _pending.value = null }
}
