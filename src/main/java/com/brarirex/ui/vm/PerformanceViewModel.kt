/*
 * Merges live assignment and QC streams into one UI state: tailor scores, per-inspector counts and
 * a shared-judged-order count. It recomputes on each emission and stays active 5 seconds after the
 * last subscriber.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Performance rating view-model (read-only).
 * Combines live assignments + QC records and derives the per-tailor scorecard and
 * per-inspector counts.
 */
class PerformanceViewModel(private val repo: Repo) : ViewModel() {
    /**
     * Holds an empty PerformanceUi until both flows have emitted at least once, because combine
     * waits for a first value from each.
     */
    val ui: StateFlow<PerformanceUi> = combine(
        repo.observeAllAssignments(),
        repo.observeAllQc(),
    ) { assigns, qc ->
        val scores = buildTailorScores(assigns, qc)
        // Blank inspectors are dropped, and results other than APPROVED or REJECTED count only
        // toward total.
        val inspectors = qc.groupBy { it.inspector }
            .filterKeys { it.isNotBlank() }
            .map { (name, recs) ->
                InspectorStat(
                    name = name,
                    total = recs.size,
                    approved = recs.count { it.result == "APPROVED" },
                    rejected = recs.count { it.result == "REJECTED" },
                )
            }
            .sortedByDescending { it.total }
        PerformanceUi(scores, inspectors, countSharedJudgedOrders(assigns, qc))
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), PerformanceUi())
}
