package com.brarirex.lan

import com.brarirex.data.Db

interface LanHost {
    /**
     * Defaults to a phone; other device kinds must override this.
     */
    val kind: DeviceKind get() = DeviceKind.PHONE
    val deviceName: String
    fun localIp(): String?
    fun localIps(): List<String> = listOfNotNull(localIp())
    /** Local addresses mapped to the network each one belongs to. */
    fun networks(): Map<String, LanNetwork> = Lan.links().associate { it.address to it.network }
    fun ledger(): Db
}
