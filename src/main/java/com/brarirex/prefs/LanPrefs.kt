package com.brarirex.prefs

/** The workshop link's settings on this device. */
object LanPrefs {
    private const val FILE = "lan_prefs"

    fun mode(s: Settings): DeviceMode =
        DeviceMode.entries.find { it.name == s.getString(FILE, "mode") } ?: DeviceMode.STANDALONE
    fun setMode(s: Settings, mode: DeviceMode) = s.putString(FILE, "mode", mode.name)

    /** The LAN code; blank keeps the hub off. */
    fun code(s: Settings): String = s.getString(FILE, "code")
    fun setCode(s: Settings, code: String) = s.putString(FILE, "code", code)

    /** The remembered home network, encoded by LanNetwork; "" when none. */
    fun network(s: Settings): String = s.getString(FILE, "network")
    fun setNetwork(s: Settings, network: String) = s.putString(FILE, "network", network)

    /** Whether this device's ledger moved to the main device when it was linked. */
    fun ledgerMoved(s: Settings): Boolean = s.getBoolean(FILE, "ledger_moved")
    fun setLedgerMoved(s: Settings, moved: Boolean) = s.putBoolean(FILE, "ledger_moved", moved)
}
