package com.brarirex.lan

import com.brarirex.prefs.DeviceMode

/**
 * Why the Main hub does not open on its own, or null when it may.
 */
object AutoStartRule {
    /**
     * Checks run in order and the first failure wins, so a Main with no code reports NO_CODE even
     * with no network.
     */
    fun decide(mode: DeviceMode, code: String, remembered: LanNetwork?, current: Collection<LanNetwork>) = when {
        // Only a device in Main mode becomes a hub.
        mode != DeviceMode.MAIN -> HubOff.NOT_MAIN
        // No hub without a code.
        code.isBlank() -> HubOff.NO_CODE
        // No network has been remembered yet.
        remembered == null -> HubOff.NEW_NETWORK
        // Not connected to any network.
        current.isEmpty() -> HubOff.NO_NETWORK
        // Open only on the remembered network.
        current.any { remembered.sameAs(it) } -> null
        else -> HubOff.OTHER_NETWORK
    }
}
