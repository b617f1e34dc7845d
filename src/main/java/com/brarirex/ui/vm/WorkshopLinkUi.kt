/*
 * Holds the immutable state of the workshop-link screen: device kind and mode, hub status,
 * addresses, code and host, remote work items, and a feedback message.
 */
package com.brarirex.ui.vm

import com.brarirex.lan.DeviceKind
import com.brarirex.lan.HubOff
import com.brarirex.lan.RemoteWork
import com.brarirex.prefs.DeviceMode

/**
 * Its defaults describe a standalone phone that is not serving, with no address, work, message or
 * error.
 */
data class WorkshopLinkUi(
    val kind: DeviceKind = DeviceKind.PHONE,
    val mode: DeviceMode = DeviceMode.STANDALONE,
    val serving: Boolean = false,
    val hubOff: HubOff? = null,
    val ip: String? = null,
    val alternatives: List<String> = emptyList(),
    val code: String = "",
    val host: String = "",
    val deviceName: String = "",
    val myWork: List<RemoteWork> = emptyList(),
    val message: String? = null,
    val isError: Boolean = false,
    val checking: Boolean = false,
    val offerUpgrade: Boolean = false,
)
