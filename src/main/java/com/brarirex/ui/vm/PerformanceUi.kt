package com.brarirex.ui.vm

import com.brarirex.data.entities.QcRecord
import com.brarirex.data.entities.SewingAssignment

/** The performance scorecard: tailors, inspectors, and shared orders no verdict could be laid on. */
data class PerformanceUi(
    val scores: List<TailorScore> = emptyList(),
    val inspectors: List<InspectorStat> = emptyList(),
    val sharedJudged: Int = 0,
)

data class InspectorStat(val name: String, val total: Int, val approved: Int, val rejected: Int)

/** A tailor's pieces sewn and the verdicts laid on their work; [stars] 1..5 from the verdicts, 0 before any. */
data class TailorScore(val label: String, val pieces: Int, val approved: Int, val rejected: Int, val stars: Int)

private fun tailorsByOrder(assigns: List<SewingAssignment>) =
    assigns.groupBy { it.orderCode }.mapValues { (_, l) -> l.map { it.tailorLabel }.toSet() }

/** The tailor a verdict judges: the one it names, else the order's only tailor; null when that cannot be told. */
private fun judged(r: QcRecord, tailors: Map<String, Set<String>>): String? =
    r.tailor.ifBlank { tailors[r.orderCode]?.singleOrNull().orEmpty() }.ifBlank { null }

fun buildTailorScores(assigns: List<SewingAssignment>, qc: List<QcRecord>): List<TailorScore> {
    val tailors = tailorsByOrder(assigns)
    val verdicts = qc.groupBy { judged(it, tailors) }
    return assigns.groupBy { it.tailorLabel }.map { (label, mine) ->
        val v = verdicts[label].orEmpty()
        val ok = v.count { it.result == "APPROVED" }
        val judgedCount = ok + v.count { it.result == "REJECTED" }
        // All passed gives 5 stars, all sent back 1: 3 of 4 passed gives 1 + 3 = 4.
        val stars = if (judgedCount == 0) 0 else 1 + (ok * 4 + judgedCount / 2) / judgedCount
        TailorScore(label, mine.sumOf { it.doneQty }, ok, judgedCount - ok, stars)
    }.sortedByDescending { it.pieces }
}

/** Judged orders sewn by more than one tailor whose verdicts name none of them. */
fun countSharedJudgedOrders(assigns: List<SewingAssignment>, qc: List<QcRecord>): Int {
    val tailors = tailorsByOrder(assigns)
    return qc.filter { judged(it, tailors) == null && (tailors[it.orderCode]?.size ?: 0) > 1 }.map { it.orderCode }.distinct().size
}
