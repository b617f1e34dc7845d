package com.brarirex.ui.vm

import com.brarirex.data.entities.RequestTime
import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.repo.Repo

/**
 * The single decision gate for resolving a sync request: only someone allowed
 * by [WorkshopLinkAccess.canDecide] may approve or reject it.
 *
 * Returns a human error (in Persian) when not allowed, otherwise the outcome of applying it.
 */
object RequestDecisions {

    /** Approve [r] on behalf of [access]; [time] defaults to AUTO. */
    suspend fun approve(
        repo: Repo, access: Access, r: SyncRequest, time: RequestTime = RequestTime.AUTO,
    ): String? {
        // Checked before touching repo, so a refused request is left unchanged.
        if (!WorkshopLinkAccess.canDecide(access, r.type)) {
            return "این کار با مدیر است، یا با کسی که مدیر اجازه‌اش را داده."
        }
        // Whatever repo.approveRequest returns is handed back as the outcome.
        return repo.approveRequest(r.id, time = time)
    }

    /** Reject [r] on behalf of [access]. No reason is captured here. */
    suspend fun reject(repo: Repo, access: Access, r: SyncRequest): String? {
        if (!WorkshopLinkAccess.canDecide(access, r.type)) {
            return "این کار با مدیر است، یا با کسی که مدیر اجازه‌اش را داده."
        }
        repo.rejectRequest(r.id)
        // Reject reports no outcome of its own: once permitted, the result is always null.
        return null
    }
}
