package com.brarirex.lan

/** Client-side state of the hub connection. */
data class HubClientState(
    val paired: Boolean = false,
    val role: HubRole? = null,
    val person: String = "",
    val hubName: String = "",
    val hubVersion: String = "",
    val host: String = "",
    val snapshot: HubSnapshot? = null,
    val lastSyncAt: Long? = null,
    val connected: Boolean = false,
    val syncing: Boolean = false,
    val outbox: List<OutboxItem> = emptyList(),
    val problem: String? = null,
    val needsPairing: Boolean = false,
    val waitingApproval: Boolean = false,
    val hubReadOnly: Boolean = false,
) {
    /** Number of outbox items still pending. */
    val pending: Int get() = Outbox.pendingCount(outbox)
}
