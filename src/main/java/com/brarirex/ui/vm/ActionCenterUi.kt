/*
 * Holds the alert list and recounts on every read; URGENT and WARN get their own counts, while
 * INFO shows only in total.
 */
package com.brarirex.ui.vm

/** UI-ready state. Empty list == everything is fine. */
data class ActionCenterUi(val alerts: List<Alert> = emptyList()) {
    val urgent: Int get() = alerts.count { it.severity == AlertSeverity.URGENT }
    val warn: Int get() = alerts.count { it.severity == AlertSeverity.WARN }
    val total: Int get() = alerts.size
    val allClear: Boolean get() = alerts.isEmpty()
}
