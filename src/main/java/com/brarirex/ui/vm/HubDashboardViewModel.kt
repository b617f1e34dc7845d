package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.HubDigest
import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.repo.Repo
import com.brarirex.prefs.Settings
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The Hub's front-page state: the live digest built by [hubDigestFlow], plus a one-shot banner
 * reporting the outcome of approving or rejecting a request through [RequestDecisions].
 */
class HubDashboardViewModel(
    private val repo: Repo,
    settings: Settings,
    private val access: () -> Access = { CurrentAccess.value },
    hubServing: Flow<Boolean?> = flowOf(null),
    now: Flow<Long> = clockTicks(),
    /** Timestamp handed to the loading shell shown before the first digest arrives. */
    startAt: Long = nowMillis(),
) : ViewModel() {
    // WhileSubscribed(5_000) keeps the upstream flows running for five seconds after the last
    // collector leaves, so a quick resubscribe such as a rotation reuses the digest.
    val digest: StateFlow<HubDigest.Digest> =
        hubDigestFlow(repo, settings, access, hubServing, now).stateIn(
            viewModelScope, SharingStarted.WhileSubscribed(5_000),
            // Loading shell until the first emission lands.
            HubDigest.loading(startAt),
        )

    /** A last-decision confirmation/error banner; the flag is true for errors. */
    private val _message = MutableStateFlow<Pair<String, Boolean>?>(null)
    // StateFlow keeps only the latest value, so a second decision before display replaces the
    // first banner.
    val message: StateFlow<Pair<String, Boolean>?> = _message
    // Clear after showing, because StateFlow skips a value equal to the current one and the same
    // banner would not emit again.
    fun clearMessage() { _message.value = null }

    /** Whether the current access may decide requests of this type. */
    fun canDecide(r: SyncRequest): Boolean =
        WorkshopLinkAccess.canDecide(access(), r.type)

    /** Decide the request and surface a confirmation or error banner. */
    fun approve(r: SyncRequest) = viewModelScope.launch {
        // access() is read at decision time, so a change of access after construction applies.
        val err = RequestDecisions.approve(repo, access(), r)
        // A null result means success; any other string is shown as the error text.
        _message.value = if (err == null) "تأیید و ثبت شد." to false else err to true
    }
    fun reject(r: SyncRequest) = viewModelScope.launch {
        val err = RequestDecisions.reject(repo, access(), r)
        _message.value = if (err == null) "درخواست رد شد." to false else err to true
    }
}
